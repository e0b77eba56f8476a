package com.bea.workshop.upgrade81;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;

import workshop9.upgrade.UpgradeSvcImpl;
import workshop9.util.PreferencesNode;

/**
 * Reads upgrade properties from whichever context it was built with. Each constructor sets exactly
 * one of the two fields.
 */
public class UpgradeInfoHelper {
    private IUpgrader.IUpgradeContext _upgradeContext;
    private IUpgradeWizardContext _upgradeWizardContext;

    /**
     * Instantiate with an upgrader
     * @param context
     */
    public UpgradeInfoHelper(IUpgrader.IUpgradeContext context) {
        // The parameter already has this type, so this check fails only for null. A null context
        // is rejected here.
        if (!(context instanceof IUpgrader.IUpgradeContext)) {
            throw new IllegalArgumentException("invalid IUpgradeContext");
        }
        this._upgradeContext = context;
    }

    /**
     * Instantiate with a wizard context.  
     * @param context
     */
    public UpgradeInfoHelper(IUpgradeWizardContext context) {
        // As above, this rejects only a null wizard context.
        if (!(context instanceof IUpgradeWizardContext)) {
            throw new IllegalArgumentException("invalid IUpgradeWizardContext");
        }
        this._upgradeWizardContext = context;
    }

    /**
     * Get property from appropriate context object.  Dispatches to upgrader context
     * or wizard context appropriately. 
     * @param propName
     * @return property, or null if not found.
     */
    private Object getProperty(String propName) {
        // The upgrader context is checked first, although the constructors never set both.
        if (_upgradeContext != null) {
            return _upgradeContext.getProperty(propName);
        } else if (_upgradeWizardContext != null) {
            return _upgradeWizardContext.getProperty(propName);
        }
        // Not reached through the constructors, since each one stores a non-null context.
        return null;
    }

    /**
     * @return Eclipse preference store
     */
    public IPreferenceStore getPreferenceStore() {
        // Absent properties come back as null. A property of another type makes this cast throw
        // ClassCastException.
        return (IPreferenceStore) getProperty(IUpgrader.PROP_PreferenceStore);
    }

    /**
     * @return application node
     */
    public PreferencesNode getWorkFile() {
        return (PreferencesNode) getProperty(IUpgrader.PROP_ApplicationNode);
    }
    
    /**
     * @return upgrade source application folder, or null if unset
     */
    public String getSourceRoot() {
        return (String) getProperty(IUpgrader.PROP_SourceApplicationFolder);
    }
    
    /**
     * @return the destination EAR project name
     */
    public String getEARProjectName() {
        return (String) getProperty(IUpgrader.PROP_EarProjectName);
    }
    
    /**
     * Return the component name recorded as a session property on the resource's project.
     * @param resource
     * @return the component name, or null if the resource has no project.
     */
    public String getSourceDestinationFolder(IResource resource) {
        IProject project = resource.getProject();
        if (project != null) {
            // Session properties last only for the current Eclipse session. The result is null if
            // the property was never set on this project.
            return (String) UpgradeSvc.get().getSessionProperty(project, UpgradeSvcImpl.WLW_81_COMPONENT_NAME);
        }
        return null;
    }
    
    /**
     * Get the directory for placing upgraded Java code for the resource's web project.  
     * @param resource
     * @return the source folder recorded on the project, or null if the resource has no project.
     */
    public String getWebProjectJavaSourceFolder(IResource resource) {
        IProject project = resource.getProject();
        if (project != null) {
            return (String) UpgradeSvc.get().getSessionProperty(project, UpgradeSvcImpl.WLW_81_WEB_PROJECT_SRC_FOLDER);
        }
        return null;
    }
    
    /**
     * @return the list of projects that we've been given to import.
     */
    public List<IProject> getProjectImportList() {
        // Unchecked cast: the element types of the stored list are not verified here.
        return (List<IProject>) getProperty(IUpgrader.PROP_ProjectImportList);
    }
    
}
