/*
 * Stand-in for WTP's jst.java facet install data model (not served by any registry): the source and
 * output folder of a Java project, with the property names the importers set. It is also the
 * facet's config factory.
 */
package org.eclipse.jst.common.project.facet;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

public class JavaFacetInstallDataModelProvider extends AbstractDataModelProvider implements IActionConfigFactory {

    public static final String SOURCE_FOLDER_NAME = "IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME";

    public static final String DEFAULT_OUTPUT_FOLDER_NAME = "IJavaFacetInstallDataModelProperties.DEFAULT_OUTPUT_FOLDER_NAME";

    public Set getPropertyNames() {
        Set names = new HashSet(super.getPropertyNames());
        names.add(SOURCE_FOLDER_NAME);
        names.add(DEFAULT_OUTPUT_FOLDER_NAME);
        return names;
    }

    public Object getDefaultProperty(String name) {
        if (SOURCE_FOLDER_NAME.equals(name)) {
            return "src";
        }
        return DEFAULT_OUTPUT_FOLDER_NAME.equals(name) ? "build/classes" : super.getDefaultProperty(name);
    }

    public Object create() {
        return DataModelFactory.createDataModel(new JavaFacetInstallDataModelProvider());
    }
}
