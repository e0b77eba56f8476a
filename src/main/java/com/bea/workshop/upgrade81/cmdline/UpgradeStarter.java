/*
 * Imports the projects of the application file named by the wlw.application system property into
 * the running workspace without user interaction, and reports the result as an exit code. run
 * first requires weblogic.home, turns auto-building off, finds or creates a server runtime at that
 * location, then executes UpgradeRunnable as one workspace operation. The runnable fills an import
 * data model from command-line overrides or plugin preferences, validates it and runs its default
 * operation. run then prints any errors, waits for background jobs, turns auto-building back on
 * and returns 1 for an ERROR status, else EXIT_OK. The found runtime and the lazily loaded
 * override properties live in static fields shared by these steps.
 */
package com.bea.workshop.upgrade81.cmdline;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.wtp.core.RuntimeBridgeUtil;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider;
import com.bea.workshop.upgrade81.operations.ImportUpgradeDataModelProvider;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.internal.emf.resource.RendererFactory;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public class UpgradeStarter implements IPlatformRunnable {
    /**
     * System property that carries the application file path; UpgradeTask passes it as
     * -Dwlw.application.
     */
    public static final String WORK_FILE_NAME = "wlw.application";

    public static final String PLUGIN_CUSTOMIZATION = "pluginCustomization";

    public static final String CMDLINE_UPGRADE_PROP_PREFIX =
        "com.bea.workshop.upgrade81/";

    /**
     * Loaded on first lookup and then reused; stays an empty Properties object when no
     * customization file is given or found.
     */
    private static Properties cmdLineUpgradeProperties = null;

    private static final ResourceLoader _resourceLoader =
        new ResourceLoader(UpgradeStarter.class);

    /**
     * Set by findRuntime; stays null if no runtime location matches weblogic.home, in which case
     * no target runtime is put on the model.
     */
    private static IRuntime runtime = null;

    public Object run(Object args) throws Exception {
        System.setProperty("cmdLineUpgrade", "true");
        
        // A missing weblogic.home ends the run with exit code 1 before the workspace or auto-build
        // setting is touched.
        String wlHome = System.getProperty("weblogic.home");
        
        if (wlHome == null) {
            IStatus status = new Status(
                IStatus.ERROR,
                "com.bea.workshop.upgrade81", 0,
                _resourceLoader.resource("weblogicHomeNotSet", new Object[0]),
                null);

            UpgradePlugin.getDefault().getLog().log(status);
            System.out.println(status.getMessage());
            return new Integer(1);
        }
        
        System.setProperty("wtp.autotest.noninteractive", "true");

        UpgradeRunnable runnable = new UpgradeRunnable();
        // Auto-building is suspended so imported projects are not built during the operation; it
        // is restored only after the job wait below.
        turnAutoBuildOff();
        initializeRuntime(wlHome);
        RendererFactory.getDefaultRendererFactory().setValidating(false);
        // The whole import runs as one workspace operation, and progress names go to standard
        // output through SystemOutProgressMonitor.
        ResourcesPlugin.getWorkspace().run(runnable, new SystemOutProgressMonitor());

        IStatus status = runnable.getStatus();

        // For a multi-status only the ERROR children are printed, each indented by three spaces;
        // warnings and infos are dropped.
        if (status.getSeverity() == IStatus.ERROR) {
            if (status.isMultiStatus()) {
                System.out.println(_resourceLoader.resource("upgradeFailedMulti", new Object[0]));

                for (IStatus child : status.getChildren()) {
                    if (child.getSeverity() == IStatus.ERROR) {
                        System.out.println("   " + child.getMessage());
                    }
                }
            }
            else {
                System.out.println(_resourceLoader.resource("upgradeFailed", new Object[] { status.getMessage() }));
            }
        }

        System.out.println(_resourceLoader.resource("waitingForJobs", new Object[0]));

        IJobManager manager = Platform.getJobManager();

        if (manager != null) {
            // The do-while checks before it sleeps, so an idle manager ends the wait at once;
            // otherwise the condition passes for count 0 through 24, giving at most 26 sleeps of 5
            // seconds, 130 seconds in all.
            int count = 0;

            // poll the job manager until it is idle or the wait limit is reached
            do {
                if (manager.isIdle()) {
                    break;
                }
                Thread.sleep(5 * 1000);
            } while (count++ <= 24);
        }

        turnAutoBuildOn();

        // The exit code depends only on the runnable's status, not on whether the job wait timed
        // out.
        return runnable.getReturnCode();
    }

    private void turnAutoBuildOff() {
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceDescription wd = workspace.getDescription();
            wd.setAutoBuilding(false);
            workspace.setDescription(wd);
        }
        catch (CoreException ce) {
            UpgradePlugin.logException(ce);
        }
    }

    private void turnAutoBuildOn() {
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceDescription wd = workspace.getDescription();
            wd.setAutoBuilding(true);
            workspace.setDescription(wd);
        }
        catch (CoreException ce) {
            UpgradePlugin.logException(ce);
        }
    }

    /**
     * Holds the outcome of one import in _status, which starts as OK and is replaced by each
     * failing or completed step, so getReturnCode reflects the last step reached.
     */
    private static class UpgradeRunnable implements IWorkspaceRunnable {
        private IStatus _status = Status.OK_STATUS;

        public IStatus getStatus() {
            return _status;
        }

        /**
         * Only ERROR severity maps to 1; WARNING, INFO and OK all give EXIT_OK.
         */
        public Integer getReturnCode() {
            return _status.getSeverity() == IStatus.ERROR ? new Integer(1) : IPlatformRunnable.EXIT_OK;
        }

        public void run(IProgressMonitor monitor) {
            String workfile = System.getProperty(WORK_FILE_NAME);

            if (workfile != null) {
                ProjectImportDataModelProvider.WorkspaceHelper helper =
                    new ProjectImportDataModelProvider.WorkspaceHelper(workfile);

                // A workfile that fails this check is neither imported nor modelled; its status
                // becomes the result and its message is printed through the monitor.
                IStatus status = helper.isValid81Application();

                if (status.getSeverity() != IStatus.ERROR) {
                    try {
                        IProgressMonitor progressMonitor = new SystemOutProgressMonitor();
                        IDataModelProvider provider = new ImportUpgradeDataModelProvider();
                        // The provider is bound to the model it created, so the operation it
                        // returns later acts on the properties set below.
                        IDataModel model = DataModelFactory.createDataModel(provider);
                        provider.setDataModel(model);
                        model.setStringProperty(
                            "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE", workfile);
                        // Every project found in the application file is selected for import.
                        List<ProjectImportDataModelProvider.Project> projects = helper.getProjects();
                        ProjectImportDataModelProvider.Project[] allProjects =
                            projects.toArray(new ProjectImportDataModelProvider.Project[projects.size()]);

                        model.setProperty(
                            "IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION", allProjects);

                        // A command-line override wins over the stored preference; Boolean.valueOf
                        // yields true only for "true" in any case, so any other text means no
                        // overwrite.
                        String propValue = getCmdLineUpgradeProperty("upgradeProjectImportOverwrite");

                        if (propValue == null) {
                            propValue = Boolean.toString(
                                UpgradePlugin.getPreferences().getBoolean(
                                    "upgradeProjectImportOverwrite"));
                        }

                        model.setBooleanProperty(
                            "IProjectImportDataModelProperties.PROJECT_RESOURCE_OVERWRITE",
                            Boolean.valueOf(propValue));

                        // The prefix follows the same rule: override first, preference second.
                        propValue = getCmdLineUpgradeProperty("upgradeProjectImportPrefix");

                        if (propValue == null) {
                            propValue = UpgradePlugin.getPreferences().getString(
                                "upgradeProjectImportPrefix");
                        }

                        model.setStringProperty(
                            "IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX", propValue);

                        if (runtime != null) {
                            org.eclipse.wst.common.project.facet.core.runtime.IRuntime r =
                                RuntimeBridgeUtil.bridge(runtime);

                            model.setProperty(
                                "IProjectImportDataModelProperties.TARGET_RUNTIME", r);
                        }

                        // Validation covers only the nested import model; a null nested model
                        // counts as valid, and an ERROR skips execution.
                        _status = validateModel(model);

                        if (_status.getSeverity() != IStatus.ERROR) {
                            _status = provider.getDefaultOperation().execute(progressMonitor, null);
                        }
                    }
                    catch (Exception e) {
                        // Any exception from building or running the model becomes an ERROR status
                        // with the exception as cause, so run still reaches its reporting and
                        // exit-code logic.
                        UpgradePlugin.logException(e);
                        
                        _status = new Status(
                            IStatus.ERROR,
                            "com.bea.workshop.upgrade81", -1,
                            _resourceLoader.resource("upgradeError", new Object[0]), e);
                    }
                }
                else {
                    _status = status;
                    monitor.subTask(status.getMessage());
                }
            }
            else {
                // No wlw.application property at all is reported as an invalid application.
                _status = new Status(
                    IStatus.ERROR,
                    "com.bea.workshop.upgrade81", -1,
                    _resourceLoader.resource("invalidApplication", new Object[0]),
                    null);

                monitor.subTask(_status.getMessage());
            }
        }

        private IStatus validateModel(IDataModel model) {
            IDataModel projModel = model.getNestedModel("ProjectImportDataModelProvider");

            if (projModel != null) {
                return projModel.validate();
            }

            return Status.OK_STATUS;
        }
    }

    /**
     * Takes the first runtime whose location, as a File, equals the weblogic.home path; the
     * comparison is by path name, so a differently written path to the same directory does not
     * match.
     */
    private static boolean findRuntime(String wlHome) {
        for (IRuntime r : ServerCore.getRuntimes()) {
            if (r.getLocation().toFile().equals(new File(wlHome))) {
                runtime = r;
                return true;
            }
        }

        return false;
    }

    private static void initializeRuntime(String wlHome) {
        if (wlHome == null) {
            wlHome = System.getProperty("weblogic.home");
        }

        // The decrement happens before each lookup, giving up to 30 attempts with a one-second
        // pause after each miss, so about 30 seconds before falling back.
        for (int counter = 30; counter-- > 0 && !findRuntime(wlHome);) {
            try {
                Thread.sleep(1 * 1000);
            }
            catch (InterruptedException ie) { /* ignore */ }
        }

        // When no runtime matched in time, a default one is created and the lookup runs once more;
        // if that also misses, runtime stays null.
        if (runtime == null) {
            WlsRuntimeUtil.createDefaultWlsRuntime();
            findRuntime(wlHome);
        }
    }

    /**
     * Looks up the given name with the plugin prefix in front, so "upgradeProjectImportPrefix" is
     * read from the key com.bea.workshop.upgrade81/upgradeProjectImportPrefix; returns null when
     * absent.
     */
    public static String getCmdLineUpgradeProperty(String property) {
        if (cmdLineUpgradeProperties == null) {
            loadCmdLineUpgradeProperties();
        }

        return cmdLineUpgradeProperties.getProperty(
            CMDLINE_UPGRADE_PROP_PREFIX + property, null);
    }

    /**
     * Reads the properties file named by the pluginCustomization system property; a missing
     * property, a missing file or a read error leaves the set empty, and read errors are only
     * logged.
     */
    private static void loadCmdLineUpgradeProperties() {
        cmdLineUpgradeProperties = new Properties();
        String customization = System.getProperty(PLUGIN_CUSTOMIZATION);

        if (customization == null) {
            return;
        }

        File customFile = new File(customization);

        if (!customFile.exists()) {
            return;
        }

        try {
            FileInputStream propStream = new FileInputStream(customFile);
            cmdLineUpgradeProperties.load(propStream);
        }
        catch (Throwable t) {
            UpgradePlugin.logException(t);
        }
    }

    /**
     * Prints each non-empty task and subtask name on its own line; worked units and cancellation
     * keep NullProgressMonitor's behaviour.
     */
    private static class SystemOutProgressMonitor extends NullProgressMonitor {
        public void beginTask(String name, int totalWork) {
            if (name != null && name.length() > 0) {
                System.out.println(name);
            }
        }

        public void subTask(String name) {
            if (name != null && name.length() > 0) {
                System.out.println(name);
            }
        }
    }
}
