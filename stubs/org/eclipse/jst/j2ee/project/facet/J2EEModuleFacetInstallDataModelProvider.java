/*
 * Stand-in for WTP's J2EE facet install data models (not served by any registry): the install config
 * of the jst.* module facets (jst.ear, jst.web, jst.ejb, jst.utility), with the property names the
 * importers set. It is also the facets' config factory.
 */
package org.eclipse.jst.j2ee.project.facet;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

public abstract class J2EEModuleFacetInstallDataModelProvider extends AbstractDataModelProvider implements
        IActionConfigFactory {

    public static final String FACET_RUNTIME = "IFacetProjectCreationDataModelProperties.FACET_RUNTIME";

    public static final String ADD_TO_EAR = "IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR";

    public static final String EAR_PROJECT_NAME = "IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME";

    public static final String CONFIG_FOLDER = "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER";

    public Set getPropertyNames() {
        Set names = new HashSet(super.getPropertyNames());
        names.add(FACET_RUNTIME);
        names.add(ADD_TO_EAR);
        names.add(EAR_PROJECT_NAME);
        return names;
    }

    public Object getDefaultProperty(String name) {
        return ADD_TO_EAR.equals(name) ? Boolean.FALSE : super.getDefaultProperty(name);
    }

    protected abstract J2EEModuleFacetInstallDataModelProvider newProvider();

    /** A fresh install config (an IDataModel) for the facet. */
    public Object create() {
        return DataModelFactory.createDataModel(newProvider());
    }

    /**
     * Nested here, whereas WTP declares the web, EJB and utility providers as separate top-level
     * classes in other packages.
     */
    public static class Web extends J2EEModuleFacetInstallDataModelProvider {

        public static final String CONTEXT_ROOT = "IWebFacetInstallDataModelProperties.CONTEXT_ROOT";

        public Set getPropertyNames() {
            Set names = super.getPropertyNames();
            names.add(CONFIG_FOLDER);
            names.add(CONTEXT_ROOT);
            return names;
        }

        /**
         * CONTEXT_ROOT gets no default here, unlike WTP's web provider, which defaults it to the
         * project name; the install delegate supplies that fallback itself.
         */
        public Object getDefaultProperty(String name) {
            return CONFIG_FOLDER.equals(name) ? "WebContent" : super.getDefaultProperty(name);
        }

        protected J2EEModuleFacetInstallDataModelProvider newProvider() {
            return new Web();
        }
    }

    public static class Ejb extends J2EEModuleFacetInstallDataModelProvider {

        public static final String CREATE_CLIENT = "IEjbFacetInstallDataModelProperties.CREATE_CLIENT";

        public Set getPropertyNames() {
            Set names = super.getPropertyNames();
            names.add(CONFIG_FOLDER);
            names.add(CREATE_CLIENT);
            return names;
        }

        public Object getDefaultProperty(String name) {
            if (CREATE_CLIENT.equals(name)) {
                return Boolean.FALSE;
            }
            return CONFIG_FOLDER.equals(name) ? "ejbModule" : super.getDefaultProperty(name);
        }

        protected J2EEModuleFacetInstallDataModelProvider newProvider() {
            return new Ejb();
        }
    }

    public static class Utility extends J2EEModuleFacetInstallDataModelProvider {

        protected J2EEModuleFacetInstallDataModelProvider newProvider() {
            return new Utility();
        }
    }
}
