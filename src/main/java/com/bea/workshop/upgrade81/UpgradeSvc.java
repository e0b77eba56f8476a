package com.bea.workshop.upgrade81;

import com.bea.workshop.upgrade81.appimport.operations.IProjectImportProvider;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Node;

import workshop9.upgrade.IControlUpgrader;
import workshop9.upgrade.UpgradeSvcImpl;

/**
 * This class provides access to the Upgrade service.
 */
public class UpgradeSvc {

    public static final String LEGACY_CONTROL_UPGRADER = "legacyControlUpgrader";

    // The single instance of this class.
    protected static I instance = null;

    /**
     * Get the instance of this service, creating it on first use.
     */
    public static I get() {
        // instance is protected, so a subclass or same-package code can assign it before the first
        // get(). get() then returns that instance instead of creating an UpgradeSvcImpl.
        if (instance == null)
            instance = new UpgradeSvcImpl();
        // Every later call returns this same instance until the field is reassigned.
        return instance;
    }

    /**
     * Carries out the behavior of the service.  The instance of this interface is what is returned
     * by calling get().  
     */
    public interface I {

        /**
         * Process upgraders that are defined in an XML configuration
         * @param upgradersNode The node with root tag "upgraders"
         */
        public void processConfiguration( Node upgradersNode );
        
        /**
         * Process upgraders defined as an extension.
         * @param upgrader The upgrader extension
         */
        public void processConfiguration( IExtension upgrader );

        /**
         * Check whether any upgraders exist that must be run to upgrade the given project.
         * @param resource Any resource.  The project which owns this resource will be upgraded.
         * @return true if there are upgraders to run, false otherwise.
         */
        public boolean upgraderExists(IResource resource);
        
        /**
         * Get upgraders to run for the given project.
         * @param resource
         * @return The list of upgraders to run.
         */
        public List<IUpgrader> getUpgraders(IResource resource);
        public List<IUpgrader> getUpgraders(IResource resource, String typeId);
        
        /**
         * Get the Controls upgrader registered to handle the given file type
         * @param filetype
         * @return the registered upgrader
         */
        public IControlUpgrader getControlUpgrader(String filetype);
        
        /**
         * Get all the registered controls upgraders
         * @return registered controls upgraders
         */
        public List<IControlUpgrader> getControlUpgraders();

        /**
         * Get the list of upgraders that are run for the "file" type.
         */
        public List<IUpgrader> getFileUpgraders();
        /**
         * Get the list of upgraders that are run for "project-wide" type.
         */
        public List<IUpgrader> getProjectUpgraders();
        public List<IUpgrader> getProjectUpgraders(String projectUpgraderId);
        
        /**
         * Get the list of upgraders that are run for "Java" type.
         */
        public List<IUpgrader> getJavaUpgraders();
        
        /**
         * Determine if workshop is running from the command line.
         */
        public boolean isCommandLine();
        
        /**
         * Set a session property on a project.  A session property is available only during the lifetime of the
         * current Eclipse session, and is not persisted in any manner.
         * @param project
         * @param name
         * @param value
         */
        public void setSessionProperty(IProject project, QualifiedName name, Object value);
        
        /**
         * Get a session property on a project.  A session property is available only during the lifetime of the
         * current Eclipse session, and is not persisted in any manner.
         * @param project
         * @param name
         * @return the session property value, or null if not found.
         */
        public Object getSessionProperty(IProject project, QualifiedName name);
        
        /**
         * Get the list of contributors for the upgrader wizard main page.
         */
        public List<IWizardPageContributor> getWizardContributors();

        /**
         * Get the list of wizard contributors needed to handle the given upgrade request
         * @param requests list of IUpgradeRequest's
         * @return the list of wizard contributors
         */
        public List<IWizardPageContributor> getWizardContributorsFromRequests(List<IUpgradeWizardContext.IUpgradeRequest> requests);
        
        /**
         * Get the list of upgraders required to handle the given upgrade requests.
         * @param requests list of IUpgradeRequest's
         * @return the list of upgraders
         */
        public List<IUpgrader> getUpgradersFromRequests(List<IUpgradeWizardContext.IUpgradeRequest> requests);

        /**
         * Get the list of compiler initializers that must be run to compile all the source
         * after upgrading is complete.
         * @return List of compiler initializers.
         */
        public List<ICompilerInitializer> getCompilerInitializers();
        
        /**
         * Get the importers of the given type
         * @param typeId Type of importer.
         * @return The importers registered for that type.
         */
        public List<IProjectImportProvider> getProjectImporters(String typeId);
        
        /**
         * Set an obsolete project mapping.  An obsolete project is a project that the user can <b>never</b> 
         * import directly, but is contained within an import they will perform.
         * @param projectNames
         * @param providerId The ID of the import provider that maps to this project
         */
        public void setObsoleteImportMappings(String projectNames, String providerId);
        
        /**
         * Get a mapping from obsolete projects to the providers that will be selected to import them.  
         * @return A map from project name to provider ID.
         */
        public HashMap<String, String> getObsoleteImportMappings();
        
    }
}
