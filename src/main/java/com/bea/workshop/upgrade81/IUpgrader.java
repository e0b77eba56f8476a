package com.bea.workshop.upgrade81;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * Upgrade action extension interface. Implementations check a target resource for required upgrades and perform
 * them.
 * </p>
 * 
 */
public interface IUpgrader {

    /**
     * <p>
     * This enumeration is passed to <code>IUpgrader</code> implementations on <code>check()</code>.
     * </p>
     */
    public enum CheckType {
        /**
         * Passed to check(). EarUpgrader forwards the same value unchanged to its delegate
         * upgraders.
         */
        INSERT_UI, // The upgrader should insert its upgrade request into the UI.
        REPORT; // The upgrader should simply indicate whether it will upgrade something
    }

    /**
     * <p>
     * Property key for the value indicating whether files are to be saved after performing an upgrade.
     * </p>
     */
    public static String PROP_SaveAfterUpgrade = IUpgrader.class.getName() + "SaveAfterUpgrade.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the preference store that holds the preferences for this action extension.
     * </p>
     */
    public static String PROP_PreferenceStore = IUpgrader.class.getName() + "PreferenceStore.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the application node being upgraded.
     * </p>
     */
    public static String PROP_ApplicationNode = IUpgrader.class.getName() + "ApplicationNode.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the source destination folder of the project.
     * </p>
     */
    public static String PROP_ProjectSrcDestinationFolder = IUpgrader.class.getName() + "ProjectSrcDestinationFolder.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the folder of the source 8.1 application.
     * </p>
     * <p>
     * Type: String.
     * </p>
     */
    public static String PROP_SourceApplicationFolder = IUpgrader.class.getName() + "SourceApplicationFolder.PROP"; //$NON-NLS-1$

    /**
     * Property key for the name of the EAR project.
     */
    public static String PROP_EarProjectName = IUpgrader.class.getName() + "EarProjectName.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * A String property holding the prefix added to the names of duplicate projects.
     * </p>
     */
    public static String PROP_ProjectPrefix = IUpgrader.class.getName() + "ProjectPrefix.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the target runtime of the modules being upgraded.
     * </p>
     */
    public static String PROP_TargetRuntime = IUpgrader.class.getName() + "TargetRuntime.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the Java source folder of the web project.
     * </p>
     */
    public static String PROP_WebProjectJavaSrcFolder = IUpgrader.class.getName() + "WebProjectJavaSrcFolder.PROP"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the list of projects to import.
     * </p>
     */
    public static String PROP_ProjectImportList = IUpgrader.class.getName() + "ProjectImportList"; //$NON-NLS-1$

    /**
     * <p>
     * Property key for the context path of a project.
     * </p>
     */
    public static String PROP_ContextPath = IUpgrader.class.getName() + "ContextPath.PROP"; //$NON-NLS-1$
    
    
    /**
     * Action value for a migration run.
     */
    public static String ACTION_Migrate = "MIGRATE";

    /**
     * <p>
     * Checks whether the target requires an upgrade by this upgrader.
     * </p>
     * 
     * @param target Target of the upgrade check.
     * 
     * @param context Provides upgrade context information for the current run.
     * 
     * @param type CheckType of the check.
     * 
     * @return Returns true if the upgrader requires an upgrade of the target.
     */
    public boolean check(IResource target, IUpgradeContext context, CheckType type);

    /**
     * <p>
     * Performs the upgrade of the target.
     * </p>
     * 
     * @param target Target of the upgrade.
     * 
     * @param context Provides IUpgradeContext information for the current run.
     * 
     * @param firstUpdate boolean value that indicates whether this is the first time this upgrader is being asked to
     *            update or not.
     */
    public void upgrade(IResource target, IUpgradeContext context, boolean firstUpdate);

    /**
     * <p>
     * Used to determine the name of the upgrader.
     * </p>
     * 
     * @return Returns the name of the upgrader, String.
     */
    public String getName();

    /**
     * <p>
     * Upgrader implementations provide any implementation-specific preferences required.
     * </p>
     * 
     * @param parent Composite parent on which the preference controls should be injected.
     * @param preferenceStore IPreferenceStore passed by the caller to hold the preferences.
     * 
     * @return A list of FieldEditor implementations.
     */
    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore);

    /**
     * <p>
     * Shared context definition between the <code>IUpgrader</code> implementations and the extension scope execution
     * framework.
     * </p>
     */
    public interface IUpgradeContext {

        /**
         * Severity passed to logMessage and logGenericMessage. EarUpgrader logs progress as INFO
         * and a failed DDConverter run as ERROR.
         */
        public enum MessageType {
            INFO, WARNING, ERROR, PLUGIN_FATAL, UPGRADE_FATAL, HARNESS_INTERNAL
        }

        /**
         * Fields declared in an interface are implicitly public, static and final. Each of these
         * values equals its constant's name in camel case, and anything comparing against it
         * depends on that exact text.
         */
        String FILE_NOT_FOUND_FOR_EDIT = "fileNotFoundForEdit";

        String FILE_NOT_FOUND_FOR_REPLACEMENT = "fileNotFoundForReplacement";

        String FILE_READ_ONLY = "fileReadOnly";

        String FILE_ALREADY_EXISTS = "fileAlreadyExists";

        String FILE_UPGRADE_FAILED = "fileUpgradeFailed";

        /**
         * A nested enum in an interface is implicitly public and static. The same values are used
         * by requestSCMOperation, requestSCMOperations, hasSCMOperation and
         * ISCMRequest.getOperation, so adding or renaming one affects all of them.
         */
        enum SCMOperation {
            ADD, DELETE, EDIT, RENAME, COPY
        }

        /**
         * Entry point used to register SCM operations with the upgrade framework.
         * 
         * @param resource IResource target to perform the operation on.
         * @param operation SCMOperation specifying the type of operation to request.
         * @param params Object[] array of operation parameters.
         */
        public void requestSCMOperation(IResource resource, SCMOperation operation, Object[] params);

        /**
         * A shortcut method for requesting operations on a resource without parameters.
         * 
         * @param resource IResource target to perform the operation on.
         * @param operation SCMOperation specifying the type of operation to request.
         */
        public void requestSCMOperation(IResource resource, SCMOperation operation);

        /**
         * Used to request an operation on several resources.
         * 
         * @param resources List[IResource] containing resource operands for the operation.
         * @param operation SCMOperation enumeration describing the operation to perform.
         * @param param Object[] parameters for the operation.
         */
        public void requestSCMOperations(List<IResource> resources, SCMOperation operation, Object[] param);

        /**
         * <p>
         * Logs a message.
         * </p>
         * 
         * @param message the message to be logged.
         * @param type the MessageType of the message.
         */
        public void logMessage(String message, MessageType type);

        /**
         * <p>
         * Logs a message together with a Throwable.
         * </p>
         * 
         * @param message the message to be logged.
         * @param type the MessageType of the message.
         * @param t the Throwable to be logged.
         */
        public void logMessage(String message, MessageType type, Throwable t);

        /**
         * <p>
         * Logs a message about a file.
         * </p>
         * 
         * @param message the message to be logged.
         * @param type the MessageType of the message.
         * @param source the file the message is about.
         */
        public void logGenericMessage(String message, MessageType type, IFile source);

        /**
         * <p>
         * Logs an exception.
         * </p>
         * 
         * @param e the exception to be logged.
         */
        public void logException(Throwable e);

        /**
         * @return Returns the target resource of the upgrade.
         */
        public IResource getTarget();

        /**
         * <p>
         * Sets a property of the context.
         * </p>
         * 
         * @param key the property key.
         * @param value the property value.
         */
        public void setProperty(String key, Object value);

        /**
         * @param key the property key.
         * @return Returns the property associated with the key, or null if the value doesn't exist.
         */
        public Object getProperty(String key);

        /**
         * Get the progress monitor.
         * 
         * @return The progress monitor.
         */
        public IProgressMonitor getProgressMonitor();

        /**
         * @return Returns the current action.
         */
        public String getAction();

        /**
         * Query whether an operation has been requested on a resource.
         * 
         * @param resource IResource resource to query action operations for.
         * @param operation SCMOperation to query resource for.
         * @return boolean value indicating whether an operation has been requested on a resource.
         */
        public boolean hasSCMOperation(IResource resource, SCMOperation operation);

        /**
         * The value is the constant's own name; changing it changes the text any holder of the old
         * string relies on.
         */
        public static final String TARGET_MEMBER = "TARGET_MEMBER";
    }

}
