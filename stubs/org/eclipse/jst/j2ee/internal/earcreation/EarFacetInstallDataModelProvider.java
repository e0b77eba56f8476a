/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.internal.earcreation.EarFacetInstallDataModelProvider (not
 * served by any registry): the install config of the jst.ear facet, also its config factory;
 * CONTENT_DIR is the EAR's content folder.
 */
package org.eclipse.jst.j2ee.internal.earcreation;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

public class EarFacetInstallDataModelProvider extends AbstractDataModelProvider implements IActionConfigFactory {

    public static final String CONTENT_DIR = "IEarFacetInstallDataModelProperties.CONTENT_DIR";

    public static final String DEFAULT_CONTENT_DIR = "EarContent";

    /**
     * Declares only the content-folder property, whereas WTP's EAR provider declares more, such as
     * its lists of module projects.
     */
    public Set getPropertyNames() {
        Set names = new HashSet(super.getPropertyNames());
        names.add(CONTENT_DIR);
        return names;
    }

    public Object getDefaultProperty(String name) {
        return CONTENT_DIR.equals(name) ? DEFAULT_CONTENT_DIR : super.getDefaultProperty(name);
    }

    /** A fresh install config (an IDataModel) for the jst.ear facet. */
    public Object create() {
        return DataModelFactory.createDataModel(new EarFacetInstallDataModelProvider());
    }
}
