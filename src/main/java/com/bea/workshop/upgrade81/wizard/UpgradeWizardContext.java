package com.bea.workshop.upgrade81.wizard;

import com.bea.compiler.IAst;
import com.bea.compiler.ILocator;
import com.bea.compiler.ISourceFile;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.IWlwStatus;
import com.bea.workshop.upgrade81.ICompilerInitializer;
import com.bea.workshop.upgrade81.IUpgradeStatus;
import com.bea.workshop.upgrade81.IUpgradeWizardContext;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.upgrade81.appimport.operations.IProjectImportContext;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider;
import com.bea.workshop.upgrade81.cmdline.UpgradeStarter;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.upgrade.UpgradeHelper;
import workshop9.upgrade.UpgradeSvcImpl;
import workshop9.util.PreferencesNode;

/**
 * <p>
 * Implements the upgrade wizard context. Manages the set of upgrade
 * requests and compile helper for each upgrade.
 */
public class UpgradeWizardContext
    implements IUpgradeWizardContext
{

    /**
     * The resource loader for this class.
     */
    private final static ResourceLoader _resourceLoader =
        new ResourceLoader(UpgradeWizardContext.class);

    /**
     * Preference name - run only a report upgrade (don't convert sources).
     */
    public static final String PREFS_REPORT_ONLY = "upgradeHarnessReportOnly";


    /**
     * The list of tasks that have been enqueued for upgrade.
     */
    private List<IUpgradeWizardContext.IUpgradeRequest> _upgrades =
        new ArrayList<IUpgradeWizardContext.IUpgradeRequest>();


    /**
     * The list of projects imported for upgrade.
     */
    private List<ProjectImportDataModelProvider.Project> _projects;

    /**
     * Indicates whether upgrade report has been performed.
     */
    private boolean _upgradeReportPerformed;

    /**
     * Indicates whether the upgrade has been initialized.
     */
    private boolean _initialized;

    /**
     * The map of properties for this wizard.
     */
    private Map _props = new HashMap();

    /**
     * The compile helper.
     */
    private UpgradeCompileHelper _compileHelper = new UpgradeCompileHelper();

    /**
     * The upgrade log message types to accept and process - @see IStatus.
     * Used for performance.  This value is computed as required.
     */
    private int _statusMask = -1;

    /**
     * Suppress message logging.
     */
    private boolean _suppressLog;

    /**
     * Wizard action name (command line string).
     */
    private String _action;

    /*
     * The overall status collected during the entire upgrade.
     */
    private IStatus _status;

    /**
     * The data model used by this upgrade.
     */
    private IDataModel _model;

    /**
     * Default constructor.
     */
    public UpgradeWizardContext()
    {
        this(null);
    }

    /**
     * Constructor.
     */
    public UpgradeWizardContext(IDataModel model)
    {
        _model = model;
        // Upgraders reach the plugin's preference store as a context property.
        _props.put(IUpgrader.PROP_PreferenceStore, getPreferences());

        // The context starts with a non-error status, so the ERROR check in performSourceUpgrade
        // passes until a stage sets its own.
        _status = new Status(Status.OK, "com.bea.workshop.upgrade81",
            IStatus.INFO,
            _resourceLoader.resource("statusInitialized"), null);
   }

    /**
     * {@inheritDoc}
     */
    public Map getProperties()
    {
        return _props;
    }

    /**
     * {@inheritDoc}
     */
    public Object getProperty(String key)
    {
        return _props.get(key);
    }

    /**
     * {@inheritDoc}
     */
    public void setProperty(String key, Object value)
    {
        _props.put(key, value);
    }

    /**
     * {@inheritDoc}
     */
    public IStatus performUpgradeReport(IProgressMonitor monitor)
    {
        ensureInitialized();
        // Selected projects are only a fallback when nothing was queued before.
        if (_upgrades.isEmpty())
        {
            addSelectedProjects();
        }
        if (!_upgrades.isEmpty())
        {
            // The shared AST map is published under IAst's class name, so upgraders reach the ASTs
            // through getProperty.
            _props.put(IAst.class.getName(), _compileHelper.getAstMap());
            BaseUpgradeTask task = new UpgradeReportTask(monitor);
            _status = task.run();
        }
        else
        {
            // No requests gives WARNING, not ERROR, so a following source upgrade still runs, over
            // an empty list.
            _status = new Status(IStatus.WARNING, "com.bea.workshop.upgrade81", IStatus.INFO,
                _resourceLoader.resource("statusNoUpgrades"), null);
        }
        return getStatus();
    }

    /**
     * {@inheritDoc}
     */
    public IStatus performSourceUpgrade(IProgressMonitor monitor)
    {
        //refresh the imported projects of the import context
        IProjectImportContext context = null;
        // The import context's projects are refreshed before initialization queues them as
        // requests.
        if (_model != null && _model.isProperty(
            "IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT"))
        {
            context =
                (IProjectImportContext) _model.
                    getProperty(
                        "IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
            if (context != null)
            {
                context.refreshProjects(monitor);
            }
        }

        ensureInitialized();

        // Progress is sized only when the caller passes a SubProgressMonitor whose wrapped monitor
        // is not itself nested. The report and the source upgrade each take 100 units through
        // their own SubProgressMonitor. With the report still pending the total is 200, so each
        // stage fills half; once the report has run the total is 100 and the upgrade fills all of
        // it.
        if (monitor instanceof SubProgressMonitor)
        {
            IProgressMonitor wrapped = ((SubProgressMonitor)monitor).
                getWrappedProgressMonitor();

            //the total source upgrade = 1/2 (report) + 1/2 (upgrade)
            //if the upgrade report has run, only the upgrade half remains
            int size = (_upgradeReportPerformed) ? 100 : 200;

            if (!(wrapped instanceof SubProgressMonitor))
            {
                wrapped.beginTask("", size);
                monitor.beginTask("", size);
            }
        }

        //run the upgrade report first if it has not been run yet;
        //in report-only mode stop after the report
        if (!_upgradeReportPerformed)
        {
            boolean reportOnly = getPreferences().getBoolean(PREFS_REPORT_ONLY);
            // In the full flow, report messages below ERROR are kept out of the plugin log,
            // because flushLog drops them while _suppressLog is set. Report-only mode keeps them.
            // The flag is cleared right after the report so the source upgrade logs normally.
            if (!reportOnly)
            {
                _suppressLog = true;
            }

            performUpgradeReport(new SubProgressMonitor(monitor, 100));

            _suppressLog = false;

            if (reportOnly)
            {
                if (context != null)
                {
                    context.deleteImportedProjects(monitor);
                }
                return getStatus();
            }
        }

        // An ERROR status from the report skips the source upgrade. That status comes from a
        // cancelled report, or from an aborted one, where run() returns the failing request's
        // status. The WARNING for an empty request list does not stop it, so the source task then
        // runs over zero requests.
        if (_status.getSeverity() != IStatus.ERROR)
        {
            BaseUpgradeTask task = new SourceUpgradeTask(new SubProgressMonitor(monitor, 100));
            _status = task.run();
        }
        return getStatus();
    }

    /**
     * Finish the upgrade.
     */
    public void finishUpgrade()
    {
        CompilerSvc.get().closeJavelin();
    }

    /**
     * {@inheritDoc}
     */
    public IStatus getStatus()
    {
        if (UpgradeSvc.get().isCommandLine())
        {
            return _status;
        }
        return _status;
    }

    /**
     * {@inheritDoc}
     */
    public IDataModel getDataModel()
    {
        return _model;
    }

    /**
     * Initialize the upgrade context. This method should be called prior to
     * invoking performUpgradeReport or performSourceUpgrade.
     * Adds default resources to the context.
     */
    public void ensureInitialized()
    {
        if (!is_initialized())
        {
            // The flag is set before any work, so a failure below is not retried on a later call.
            set_initialized(true);

            if (_model != null)
            {
                //look for an application file path
                String workspaceFile = _model.getStringProperty(
                    "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
                File file = new File(workspaceFile);
                boolean earCreated = true;
                // Without an application file the projects come from the data model. With one, its
                // settings are loaded and the import context's projects are queued.
                if (file == null || !file.exists())
                {
                    //if there is no application file, then get projects from the data model
                    for (IProject project : ProjectImportDataModelProvider.getImportedProjects(_model, earCreated))
                    {
                        UpgradeHelper.addResourceToContext(this, project);
                    }
                }
                else
                {
                    //get the properties that the upgraders need for handling the application source
                    PreferencesNode root = new PreferencesNode(null, "application");
                    root.setBackingStore(file, false);
                    // Any failure while loading drops all the properties collected here, but
                    // projects already queued stay queued.
                    try
                    {
                        root.load(file);
                        Map properties = new HashMap();
                        properties.put(IUpgrader.PROP_ApplicationNode, root);
                        properties.put(IUpgrader.PROP_SourceApplicationFolder, file.getParent());
                        properties.put(IUpgrader.PROP_EarProjectName,
                                _model.getStringProperty("IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME"));
                        properties.put(IUpgrader.PROP_ProjectPrefix,
                                _model.getStringProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX"));
                        properties.put(IUpgrader.PROP_TargetRuntime,
                                _model.getProperty("IProjectImportDataModelProperties.TARGET_RUNTIME"));

                        if (_model.isProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT"))
                        {
                            IProjectImportContext context =
                                (IProjectImportContext)_model.getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
                            if (context != null)
                            {
                                List<IProject> importedProjects = context.getProjectImportList(true);
                                properties.put(IUpgrader.PROP_ProjectImportList, importedProjects);
                                earCreated = context.earCreated();
                                for (IProject project : importedProjects)
                                {
                                    UpgradeHelper.addResourceToContext(this, project);
                                }
                            }
                        }

                        _props.putAll(properties);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    /**
     * Set the selected projects in this context.
     *
     * @param projects  the selected projects
     */
    public void setProjects(List<ProjectImportDataModelProvider.Project> projects)
    {
        _projects = projects;
    }

    /**
     * Add the selected projects to the context.
     */
    private void addSelectedProjects()
    {
        if (_projects == null || _projects.isEmpty())
        {
            return;
        }

        IWorkspaceRoot ws  = ResourcesPlugin.getWorkspace().getRoot();
        for (ProjectImportDataModelProvider.Project project : _projects)
        {
            IProject p = ws.getProject(project.getName());
            if (p == null || !p.exists())
            {
                continue;
            }
            UpgradeHelper.addResourceToContext(this, p);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addResource(IResource resource)
    {
        addResource(resource, false);
    }

    /**
     * {@inheritDoc}
     */
    public void addResource(IResource resource, boolean runFirst)
    {
        // Only files and projects become requests; folders and the root are ignored. runFirst
        // applies to projects only.
        switch (resource.getType())
        {
            case IResource.FILE:
                addFile((IFile)resource);
                break;
            case IResource.PROJECT:
                IUpgradeWizardContext.IUpgradeRequest request = new ProjectUpgradeRequest((IProject)resource, runFirst);
                _upgrades.add(request);
                break;
            case IResource.FOLDER:
            case IResource.ROOT:
                break;
        }
    }

    /**
     * Add a file to the context.
     *
     * @param file  the file to add
     */
    protected void addFile(IFile file)
    {
        IUpgradeWizardContext.IUpgradeRequest request = new FileUpgradeRequest(file);
        if (!_upgrades.contains(request))
        {
            _upgrades.add(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<IUpgradeWizardContext.IUpgradeRequest> getUpgradeRequests()
    {
        return _upgrades;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasSCMOperation(IResource resource, IUpgrader.IUpgradeContext.SCMOperation operation)
    {
        // The SCM queues of all requests are searched, not just the caller's. A queue is still
        // null before its request's init().
        for (IUpgradeWizardContext.IUpgradeRequest request : _upgrades)
        {
            List<IUpgradeWizardContext.ISCMRequest> scmRequests =
                    request.getSCMRequests();
            if (scmRequests != null && !scmRequests.isEmpty())
            {
                for (IUpgradeWizardContext.ISCMRequest scm : scmRequests)
                {
                    if (scm.getResource().equals(resource))
                    {
                        if (scm.getOperation() == operation)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Return the upgrade log message types to accept and process - @see IStatus.
     * Used for performance and timing, caches the value.
     *
     * @return the status message types, @see IStatus
     */
    protected int getStatusMask()
    {
        // -1 means not yet computed. A level other than INFO, WARNING or ERROR leaves it at -1, so
        // the lookup repeats on every call. The mask -1 has all bits set and lets every non-OK
        // severity through IStatus.matches. An OK severity is 0 and never matches any mask.
        if (_statusMask == -1)
        {
            String pref = null;
            if (UpgradeSvc.get().isCommandLine())
            {
                pref = UpgradeStarter.getCmdLineUpgradeProperty("upgradeHarnessMessageLevel");
            }

            // If command line pref is not set, then use the eclipse pref
            if (pref == null)
            {
                IPreferenceStore store = getPreferences();
                pref = store.getString("upgradeHarnessMessageLevel");
            }

            // mask for INFO
            if ("INFO".equals(pref))
            {
                // INFO passes ERROR, WARNING and INFO; WARNING drops INFO; ERROR keeps only
                // errors.
                _statusMask = IStatus.WARNING|IStatus.INFO|IStatus.ERROR;
            }

            // mask for WARNING
            if ("WARNING".equals(pref))
            {
                _statusMask = IStatus.WARNING|IStatus.ERROR;
            }

            // mask for ERROR
            if ("ERROR".equals(pref))
            {
                _statusMask = IStatus.ERROR;
            }
        }
        return _statusMask;

    }

    /**
     * Return the preference store for this plugin.  Clients must be aware
     * of the duration the preference store is held in order to refresh its
     * state.
     *
     * @return the preference store for this plugin
     */
    protected static IPreferenceStore getPreferences()
    {
        return UpgradePlugin.getDefault().getPreferenceStore();
    }

    /**
     * {@inheritDoc}
     */
    public void setAction(String action)
    {
        _action = action;
    }

    /**
     * Flush a status object to the plugin log.
     *
     * @param status    the status object to log
     */
    protected void flushLog(IStatus status)
    {
        if (!_suppressLog || status.getSeverity() == IStatus.ERROR)
        {
            UpgradePlugin.getDefault().getLog().log(status);
        }
    }

    /**
     * Create a status object appropriate for the message type and throwable
     * object.
     *
     * @param message   the status message
     * @param type      the status message type
     * @param t         The exception associated with the status message or null
     * @return          the IUpgradeStatus object corresponding to the message
     *
     * @see IUpgrader.IUpgradeContext.MessageType
     */
    protected static IUpgradeStatus createStatus(String message, IUpgrader.IUpgradeContext.MessageType type, Throwable t)
    {
        // The status code is the MessageType ordinal, which logMessage and showAbortDialog rely
        // on. Unlisted types give an OK status with a blank message, which the level filter never
        // passes.
        if ( (IUpgrader.IUpgradeContext.MessageType.ERROR == type) ||
             (IUpgrader.IUpgradeContext.MessageType.PLUGIN_FATAL == type) ||
             (IUpgrader.IUpgradeContext.MessageType.UPGRADE_FATAL == type) )
        {
            return new UpgradeStatus(Status.ERROR, type.ordinal(), message, t);
        }
        if ( (IUpgrader.IUpgradeContext.MessageType.INFO == type) ||
             (IUpgrader.IUpgradeContext.MessageType.HARNESS_INTERNAL == type) )
        {
            return new UpgradeStatus(Status.INFO, type.ordinal(), message, t);
        }
        if (IUpgrader.IUpgradeContext.MessageType.WARNING == type)
        {
            return new UpgradeStatus(Status.WARNING, type.ordinal(), message, t);
        }
        //any other message type
        return new UpgradeStatus(Status.OK, type.ordinal(), " ", t);
    }

    /**
     * Save a resource if necessary. This method only applies to files.
     *
     * @param resource  the resource to save
     */
    protected static void saveResource(IResource resource)
    {
        // Folders and projects are ignored. Read-only documents and files without a document are
        // not saved.
        if (resource.getType() == IResource.FILE)
        {
            IFile file = (IFile)resource;
            com.bea.wlw.filesystem.IFile f = FileSvc.get().getIFile(file);
            IDocument document = DocumentSvc.get().getDocument(f.getURI());
            if (document != null)
            {
                if (document.isReadOnly())
                {
                    return;
                }

                Boolean save = (Boolean)document.getProperty(IUpgrader.PROP_SaveAfterUpgrade);
                // A false flag skips this one save and clears the flag; null or true saves.
                if (save != null && !save.booleanValue())
                {
                    document.setProperty(IUpgrader.PROP_SaveAfterUpgrade, null);
                }
                else
                {
                    DocumentSvc.get().saveDocument(document);
                }
            }
        }
    }

    /**
     * Base class for resource upgrade request.
     */
    private abstract class BaseUpgradeRequest
        implements IUpgrader.IUpgradeContext, IUpgradeWizardContext.IUpgradeRequest
    {
        /**
         * The Eclipse resource to upgrade.
         */
        protected IResource _resource;

        /**
         * The SCM requests for all upgradeable resources. The requests are queued
         * as upgrades are performed.
         */
        protected List<IUpgradeWizardContext.ISCMRequest> _scmRequests;


        /**
         * The applicable upgrades for this upgrade request.
         */
        protected List<IUpgrader> _upgraders;

        /**
         * The status object for this upgrade request.
         */
        protected UpgradeStatus _status;

        /**
         * Map of properties to be transferred to the upgrader when opeations are
         * run over the file.
         */
        protected Map _properties;

        /**
         * Indicates whether upgrade is needed for this file.
         */
        protected Boolean _upgradeNeeded;

        /**
         * The number of times this resource has been upgraded.
         */
        protected int _upgradeCount;

        /**
         * The progress monitor to use for this upgrade step.
         */
        protected IProgressMonitor _monitor;

        /**
         * Constructor.
         */
        public BaseUpgradeRequest(IResource resource)
        {
            _resource = resource;
        }

        /**
         * Initializes this request prior to running the report and source upgrades.
         */
        public void init()
        {
            // Everything gathered by an earlier report is reset. Then the project's session
            // properties are copied in, each only when it is non-null.
            _scmRequests = new ArrayList<IUpgradeWizardContext.ISCMRequest>();
            _upgraders = null;
            _upgradeNeeded = null;
            _properties = null;

            //apply the project session properties to context properties
            IProject project = _resource.getProject();
            if (project != null)
            {
                String component = (String)UpgradeSvc.get().getSessionProperty(
                    project, UpgradeSvcImpl.WLW_81_COMPONENT_NAME);
                if (component != null)
                {
                    setProperty(IUpgrader.PROP_ProjectSrcDestinationFolder, component);
                }

                String webProjectSrcFolder = (String)UpgradeSvc.get().getSessionProperty(
                    project, UpgradeSvcImpl.WLW_81_WEB_PROJECT_SRC_FOLDER);
                if (webProjectSrcFolder != null)
                {
                    setProperty(IUpgrader.PROP_WebProjectJavaSrcFolder, webProjectSrcFolder);
                }

                String contextPath = (String)UpgradeSvc.get().getSessionProperty(
                    project, UpgradeSvcImpl.WLW_81_CONTEXT_PATH);
                if (contextPath != null)
                {
                    setProperty(IUpgrader.PROP_ContextPath, contextPath);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public IResource getTarget()
        {
            return _resource;
        }

        /**
         * {@inheritDoc}
         */
        public List<IUpgradeWizardContext.ISCMRequest> getSCMRequests()
        {
            return _scmRequests;
        }

        /**
         * Add an SCM request to the queue for this file.
         *
         * @param request   the SCM request
         */
        public void addSCMRequest(IUpgradeWizardContext.ISCMRequest request)
        {
            _scmRequests.add(request);
        }

        /**
         * {@inheritDoc}
         */
        public List<IUpgrader> getUpgraders()
        {
            // The list is looked up once per init(). The report later prunes this cached list in
            // place.
            if (_upgraders == null)
            {
                _upgraders = UpgradeSvc.get().getUpgraders(_resource, _action);
            }
            return _upgraders;
        }

        /**
         * Remove upgraders that do not apply.
         *
         * @param upgraders the list of upgraders to remove for this resource
         */
        protected void removeUpgraders(List<IUpgrader> upgraders)
        {
            for (IUpgrader upgrader : upgraders)
            {
                getUpgraders().remove(upgrader);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void requestSCMOperation(IResource resource, SCMOperation operation)
        {
            requestSCMOperation(resource, operation, null);
        }

        /**
         * {@inheritDoc}
         */
        public void requestSCMOperation(IResource resource, SCMOperation operation, Object[] params)
        {
            // A rename is preceded by an EDIT on the same resource, so the resource is made
            // writable in the EDIT pass that runs before the upgrade.
            if (operation == SCMOperation.RENAME)
            {
                addSCMRequest(new UpgradeSCMRequest(resource, IUpgrader.IUpgradeContext.SCMOperation.EDIT, null));
            }
            addSCMRequest(new UpgradeSCMRequest(resource, operation, params));
        }

        /**
         * {@inheritDoc}
         */
        public void requestSCMOperations(List<IResource> resources, SCMOperation operation, Object[] params)
        {
            assert(resources != null): "Illegal parameter : files";

            for (IResource resource : resources)
            {
                requestSCMOperation(resource, operation, params);
            }
        }

        /**
         * {@inheritDoc}
         */
        public Object getProperty(String prop)
        {
            // Context-wide properties win. A key present in the context map cannot be overridden
            // per request, since setProperty only writes the request map.
            if (_props.containsKey(prop))
            {
                return _props.get(prop);
            }

            if (_properties != null)
            {
                return _properties.get(prop);
            }

            return null;
        }

        /**
         * {@inheritDoc}
         */
        public void setProperty(String prop, Object value)
        {
            if (_properties == null)
            {
                _properties = new HashMap();
            }
            _properties.put(prop, value);
        }

        /**
         * {@inheritDoc}
         */
        public void logMessage(String message, MessageType type)
        {
            logMessage(message, type, null);
        }

        /**
         * {@inheritDoc}
         */
        public void logMessage(String message, MessageType type, Throwable t)
        {
            IStatus msg = createStatus(message, type, t);
            // HARNESS_INTERNAL messages bypass the message-level filter; every other type must
            // match getStatusMask().
            if (type != MessageType.HARNESS_INTERNAL &&
                !msg.matches(getStatusMask()))
            {
                return;
            }
            logMessage(msg);
        }

        /**
         * Log a message.
         *
         * @param msg   the message to log
         */
        private void logMessage(IStatus msg)
        {
           // The request's header status is raised to the highest severity and the highest code
           // seen. Codes are MessageType ordinals and the header starts at -1, so any logged
           // message lifts the code. showAbortDialog compares this code against the fatal
           // ordinals.
           _status.add(msg);
           if (msg.getSeverity() > _status.getSeverity())
           {
               _status.setSeverity(msg.getSeverity());
           }
           if (msg.getCode() > _status.getCode())
           {
               _status.setCode(msg.getCode());
           }
        }

        /**
         * {@inheritDoc}
         */
        public void logGenericMessage(String message, MessageType type, IFile file)
        {
            // message is a resource key, formatted with the file name.
            String msg = _resourceLoader.resource(message, new Object [] {file.getName()});
            logMessage(msg, type);
        }

        /**
         * {@inheritDoc}
         */
        public void logException(Throwable t)
        {
            handleException(t, getTarget().getName());
        }

        /**
         * Flush the upgrade harness file log.
         */
        protected void flushLog()
        {
            UpgradeWizardContext.this.flushLog(_status);
        }

        /**
         * {@inheritDoc}
         */
        public IStatus getStatus()
        {
            return _status;
        }

        /**
         * Handle an exception that occurred while performing the specified operation.
         *
         * @param t       the throwable that occurred
         * @param arg     the argument to pass to the interpolated string
         * @return IStatus    status of the exception
         */
        protected IStatus handleException(Throwable t, Object arg)
        {
            IStatus status = createStatus(_resourceLoader.resource("upgradeExceptionMessage",
                    new Object[] { arg }), MessageType.ERROR, t);
            logMessage(status);
            return status;
        }

        /**
         * {@inheritDoc}
         */
        public boolean getUpgradeNeeded()
        {
            // An explicit setUpgradeNeeded wins. Otherwise any upgrader left after the report
            // means an upgrade is needed. init() clears the explicit value.
            if (_upgradeNeeded != null)
            {
                return _upgradeNeeded;
            }
            return getUpgraders().size() > 0;
        }

        /**
         * {@inheritDoc}
         */
        public void setUpgradeNeeded(boolean upgradeNeeded)
        {
            _upgradeNeeded = new Boolean(upgradeNeeded);
        }

        /**
         * {@inheritDoc}
         */
        public IProgressMonitor getProgressMonitor()
        {
            return _monitor;
        }

        /**
         * {@inheritDoc}
         */
        public void setProgressMonitor(IProgressMonitor monitor)
        {
            _monitor = monitor;
        }

        /**
         * {@inheritDoc}
         */
        public String getAction()
        {
            return _action;
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasSCMOperation(IResource resource, SCMOperation operation)
        {
            return UpgradeWizardContext.this.hasSCMOperation(resource, operation);
        }
    }

    /**
     * FileUpgradeRequest implements a request to upgrade a WLW file.
     */
    private class FileUpgradeRequest extends BaseUpgradeRequest
    {
        /**
         * Constructor.
         */
        public FileUpgradeRequest(IFile file)
        {
            super(file);
        }

        /**
         * {@inheritDoc}
         */
        public IStatus performUpgradeReport(IProgressMonitor monitor)
        {
            // init() clears the cached upgraders, SCM requests and properties, so a rerun of the
            // report starts over.
            init();
            String msg = _resourceLoader.resource("upgradeReportFile", new Object [] { _resource.getName() });
            _status = new UpgradeStatus(this, msg);
            if (!checkValid())
            {
                return Status.CANCEL_STATUS;
            }

            IStatus status = Status.OK_STATUS;
            _monitor = monitor;

            // Without upgraders the report ends here with OK and nothing is flushed to the log.
            if (!getUpgradeNeeded())
            {
                return status;
            }

            List<IUpgrader> upgradersToRemove = new ArrayList<IUpgrader>();
            // Upgraders whose check returns false are removed after the loop, so the list being
            // iterated is not modified. An upgrader that throws is kept, and its error becomes the
            // returned status.
            for (IUpgrader upgrader : getUpgraders())
            {
                try
                {
                    if (!upgrader.check(_resource, this, IUpgrader.CheckType.REPORT))
                    {
                        upgradersToRemove.add(upgrader);
                    }
                }
                catch (Throwable t)
                {
                    status = handleException(t, _resource.getName());
                }
            }

            // remove all upgraders that do not apply
            removeUpgraders(upgradersToRemove);

            // flush the log
            flushLog();

            return status;
        }

        /**
         * {@inheritDoc}
         */
        public IStatus performSourceUpgrade(IProgressMonitor monitor)
        {
            // init() is not called here. The upgrader list, SCM queue and properties left by the
            // report are reused, so only upgraders whose check passed during the report run.
            String msg = _resourceLoader.resource("upgradingFile", new Object [] { _resource.getName() });
            _status = new UpgradeStatus(this, msg);
            if (!checkValid())
            {
                return Status.CANCEL_STATUS;
            }

            IStatus status = Status.OK_STATUS;
            _monitor = monitor;

            if (!getUpgradeNeeded())
            {
                return status;
            }

            try
            {
                IFile file = (IFile)_resource;
                com.bea.wlw.filesystem.IFile f = FileSvc.get().getIFile(file);
                ISourceDocument doc = (ISourceDocument)DocumentSvc.get().getDocument(f.getURI());

                // All upgraders for this file run inside one reformat batch on its document.
                CompilerSvc.get().startReformatBatch(doc);
                try
                {
                    for (IUpgrader upgrader : getUpgraders())
                    {
                        // Only the very first upgrader call on this request gets true. With three
                        // upgraders the flags are true, false, false, and a repeated upgrade gets
                        // false throughout.
                        upgrader.upgrade(_resource, this, _upgradeCount++ == 0);
                    }
                }
                finally
                {
                    CompilerSvc.get().endReformatBatch(doc);
                }
            }
            catch (Throwable t)
            {
                status = handleException(t, _resource.getName());
            }

            flushLog();
            return status;
        }

        /**
         * {@inheritDoc}
         */
        public IStatus save()
        {
            // the original source resource may have been renamed, so iterate
            // over the SCM requests to determine which files need to be saved
            List<IUpgradeWizardContext.ISCMRequest> requests = getSCMRequests();
            // Resources with an EDIT request are saved unless their name equals the target's; the
            // target itself is saved below.
            for (IUpgradeWizardContext.ISCMRequest op : requests)
            {
                if (op.getOperation() == SCMOperation.EDIT)
                {
                    if (!_resource.getName().equals(op.getResource().getName()))
                    {
                        saveResource(op.getResource());
                    }
                }
            }

            // save the changed resource
            saveResource(_resource);

            // refresh Eclipse to show the new file system entries
            try
            {
                // Depth zero refreshes only the target itself.
                _resource.refreshLocal(IResource.DEPTH_ZERO, null);
                return Status.OK_STATUS;
            }
            catch (CoreException ce)
            {
                return handleException(ce, _resource.getName());
            }
        }

        /**
         * {@inheritDoc}
         */
        public boolean equals(Object obj)
        {
            // Equality by resource lets addFile drop a file that is already queued.
            if (!(obj instanceof FileUpgradeRequest))
            {
                return false;
            }
            return _resource.equals(((FileUpgradeRequest)obj)._resource);
        }

        /**
         * {@inheritDoc}
         */
        public int hashCode()
        {
            return _resource.hashCode();
        }

        /**
         * Verify that the file still exists.
         *
         * @return boolean  true if the file still exists. Message is logged if
         * the file does not exist.
         */
        private boolean checkValid()
        {
            // A missing file logs a warning, and both stages then return CANCEL_STATUS without
            // running upgraders.
            if (_resource == null || !_resource.exists())
            {
                logMessage(
                    _resourceLoader.resource("fileNotExist", new Object[] { _resource.getName() }),
                        MessageType.WARNING);
                return false;
            }
            return true;
        }
    }

    /**
     * ProjectUpgradeRequest implementation.
     */
    private class ProjectUpgradeRequest extends BaseUpgradeRequest
    {

        /**
         * Indicates whether upgrade report operations should run before all
         * other upgrades, or in order.
         */
        private boolean _runFirst;

        /**
         * Constructor.
         */
        public ProjectUpgradeRequest(IProject project, boolean runFirst)
        {
            super(project);
            _runFirst = runFirst;
        }

        /**
         * {@inheritDoc}
         */
        public List<IUpgrader> getUpgraders()
        {
            if (_upgraders == null)
            {
                // The cast requires UpgradeSvc.get() to be an UpgradeSvcImpl; runFirst is
                // forwarded to the lookup.
                _upgraders = ((UpgradeSvcImpl)UpgradeSvc.get()).getUpgraders(_resource, _runFirst, _action);
            }
            return _upgraders;
        }

        /**
         * {@inheritDoc}
         */
        public IStatus performUpgradeReport(IProgressMonitor monitor)
        {
            init();
            String msg = _resourceLoader.resource("upgradeReportProject", new Object [] { _resource.getName() });
            _status = new UpgradeStatus(this, msg);
            List<IUpgrader> upgradersToRemove = new ArrayList<IUpgrader>();
            IStatus status = Status.OK_STATUS;
            _monitor = monitor;

            // Unlike file requests there is no existence or upgrade-needed check; every upgrader
            // is checked. Exceptions are reported under the upgrader's name.
            for (IUpgrader upgrader : getUpgraders())
            {
                try
                {
                    if (!upgrader.check(_resource, this, IUpgrader.CheckType.REPORT))
                    {
                        upgradersToRemove.add(upgrader);
                    }
                }
                catch (Throwable t)
                {
                    status = handleException(t, upgrader.getName());
                }
            }

            // remove all upgraders that do not apply
            removeUpgraders(upgradersToRemove);

            // flush the log
            flushLog();

            return status;
        }

        /**
         * {@inheritDoc}
         */
        public IStatus save()
        {
            // no saves are necessary since this is a project upgrade
            return Status.OK_STATUS;
        }

        /**
         * {@inheritDoc}
         */
        public IStatus performSourceUpgrade(IProgressMonitor monitor)
        {
            String msg = _resourceLoader.resource("upgradingProject", new Object [] { _resource.getName() });
            _status = new UpgradeStatus(this, msg);
            IStatus status = Status.OK_STATUS;
            _monitor = monitor;

            for (IUpgrader upgrader : getUpgraders())
            {
                try
                {
                    // _upgradeCount is never incremented for project requests, so this flag is
                    // false.
                    upgrader.upgrade(_resource, this, _upgradeCount > 0);
                }
                catch (Throwable t)
                {
                    status = handleException(t, upgrader.getName());
                }
                // The request status is flushed after each upgrader rather than once at the end.
                flushLog();
            }
            return status;
        }

        /**
         * {@inheritDoc}
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ProjectUpgradeRequest))
            {
                return false;
            }
            // Projects compare by name. hashCode uses the resource, which agrees, because
            // workspace projects with the same name are equal resources.
            return _resource.getName().equals(((ProjectUpgradeRequest)obj)._resource.getName());
        }

        /**
         * {@inheritDoc}
         */
        public int hashCode()
        {
            return _resource.hashCode();
        }
    }

    /**
     * Base class for an upgrade task.
     */
    private abstract class BaseUpgradeTask
    {
        /**
         * Each task has it's own progress monitor do adjust size of the task
         * in the overall upgrade progress.
         */
        protected IProgressMonitor _monitor;

        /**
         * Execute the upgrade report or source upgrade stage.
         *
         * @return IStatus  the status of running the task
         */
        public abstract IStatus run();

        /**
         * Constructor.
         *
         * @param monitor
         */
        public BaseUpgradeTask(IProgressMonitor monitor)
        {
            _monitor = monitor;
        }

        /**
         * Perform the SCM requests in the list as the user.
         *
         * @param requests      the list of SCM requests to perform
         * @param operation     the SCM operation to perform
         * @return boolean      true if the all SCM requests were performed
         * successfully, false otherwise
         */
        protected boolean performSCMRequest(
                List<IUpgradeWizardContext.ISCMRequest> requests,
                IUpgrader.IUpgradeContext.SCMOperation operation, IUpgrader.IUpgradeContext context)
        {
            return performSCMRequest(requests, operation, context, null);
        }

        /**
         * Perform the SCM requests in the list as the user. If a resource
         * visitor is provided, the visitor is called with the
         * target resource of each SCM request to determine if the SCM request
         * should be performed.
         *
         * @param requests  the list of SCM requests to perform
         * @param operation the SCM operation to perform
         * @param visitor   the resource visitor, can be null
         * @return boolean  true if the all SCM requests that were visited were
         * performed successfully, false otherwise
         */
        protected boolean performSCMRequest(
            List<IUpgradeWizardContext.ISCMRequest> requests,
            IUpgrader.IUpgradeContext.SCMOperation operation, IUpgrader.IUpgradeContext context,
            IResourceVisitor visitor)
        {
            // Requests for other operations are skipped, so the same list is passed once per
            // operation. A visitor returning false skips a request. A CoreException from a visitor
            // or a request is logged, and the loop goes on to the next request.
            boolean ret = true;
            for (IUpgradeWizardContext.ISCMRequest req : requests)
            {
                try
                {
                    if (operation == req.getOperation())
                    {
                        if (visitor == null || visitor.visit(req.getResource()))
                        {
                            IStatus status = performSCMRequest(req, operation, context);
                            ret = status.isOK();
                        }
                    }
                }
                catch (CoreException ce)
                {
                    context.logMessage(
                        _resourceLoader.resource("upgradeExceptionMessage",
                            new Object[] { req.getResource().getName() }),
                            IUpgrader.IUpgradeContext.MessageType.ERROR, ce);
                }
            }
            return ret;
        }

        /**
         * Perform the SCM request.
         *
         * @param request   the request to perform
         * @return IStatus  the status of running the SCM request
         */
        protected IStatus performSCMRequest(IUpgradeWizardContext.ISCMRequest request,
            IUpgrader.IUpgradeContext.SCMOperation operation, IUpgrader.IUpgradeContext context)
        {
            IStatus status = Status.OK_STATUS;
            IResource resource = request.getResource();
            IContainer folder = null;
            // Only files record a parent folder. DELETE and RENAME therefore prune an emptied
            // parent only for files, and only one level up.
            if (resource.getType() == IResource.FILE)
            {
                folder = resource.getParent();
            }

            try
            {
                if (operation == IUpgrader.IUpgradeContext.SCMOperation.EDIT)
                {
                    // EDIT only clears the read-only attribute; resources without attributes are
                    // left as they are.
                    ResourceAttributes attrib = request.getResource().getResourceAttributes();
                    if (attrib != null)
                    {
                        attrib.setReadOnly(false);
                        resource.setResourceAttributes(attrib);
                    }
                }
                else if (operation == IUpgrader.IUpgradeContext.SCMOperation.DELETE)
                {
                    if (resource.exists())
                    {
                        resource.delete(true, _monitor);
                    }
                    deleteEmptyFolders(folder);
                }
                else if (operation == IUpgrader.IUpgradeContext.SCMOperation.RENAME)
                {
                    moveOrCopyFile(request, true, context);
                    deleteEmptyFolders(folder);
                }
                else if (operation == IUpgrader.IUpgradeContext.SCMOperation.COPY)
                {
                    moveOrCopyFile(request, false, context);
                }
            }
            catch (CoreException ce)
            {
                // Failures are logged through the request's context; the returned status is not
                // changed by them.
                context.logMessage(
                    _resourceLoader.resource("upgradeExceptionMessage",
                        new Object[] { request.getResource().getName() }),
                        IUpgrader.IUpgradeContext.MessageType.ERROR, ce);
            }
            return status;
        }

        /**
         * Delete the specified existing containers if they are empty.
         *
         * @param folder    the folder to delete if empty
         * @throws CoreException
         */
        private void deleteEmptyFolders(IContainer folder)
            throws CoreException
        {
            if (folder != null && folder.members().length == 0)
            {
                folder.delete(true, _monitor);
            }
        }

        /**
         * Return the absolute path of the destination resource of the rename operation.
         * This method throws an IllegalArgumentException if the first parameter of
         * the SCM request is neither a String nor an IPath.
         *
         * @param request   SCM request of type SCMOperation.RENAME
         * @return the destination path of the rename resource SCM request, or
         * the path of the resource in the request if the request has no parameters
         */
        protected IPath getRenamePath(IUpgradeWizardContext.ISCMRequest request)
        {
            // Only the first parameter is used. When the destination has more than one segment,
            // its parent folders are created here as a side effect. The result joins the project's
            // full path with the project-relative destination, e.g. /P and /src/Foo.java give
            // /P/src/Foo.java.
            IPath path;
            IPath newPath;
            if (request.getResource() != null && request.getParams() != null &&
                    request.getParams().length > 0)
            {
                Object param = request.getParams()[0];
                if (param instanceof String)
                {
                    path = new Path((String)param);
                }
                else if (param instanceof IPath)
                {
                    path = (IPath)param;
                }
                else
                {
                    throw new IllegalArgumentException("The parameter in a rename " +
                            "resource request must be a String object");
                }
                newPath = normalizePath(request.getResource(), path);
                if (request.getResource().getType() == IResource.FILE &&
                    newPath.lastSegment().indexOf('*') != -1)
                {
                    //rename the last portion of the path name
                    String nameSegment = newPath.lastSegment();
                    IPath relPath = request.getResource().getProjectRelativePath();

                    //resolve '*' path pattern
                    String [] replace = nameSegment.split("\\.");
                    String [] parts = relPath.lastSegment().split("\\.");
                    // The pattern is resolved only when both names have exactly one dot. If the
                    // new base name is "*", the source base name is kept: Foo.abc renamed to
                    // "*.java" gives Foo.java. Otherwise the source extension is kept: "Bar.*"
                    // gives Bar.abc. Any other shape leaves the '*' in the name as given.
                    if (parts.length == replace.length && parts.length == 2)
                    {
                        if (replace[0].equals("*"))
                        {
                            nameSegment = parts[0] + "." + replace[1];
                        }
                        else
                        {
                            nameSegment = replace[0] + "." + parts[1];
                        }
                    }
                    newPath = newPath.removeLastSegments(1).append(nameSegment);
                }

                //make sure the destination folder exists
                if (newPath.segmentCount() > 1)
                {
                    ensureFolderExists(newPath, request.getResource());
                }
            }
            else
            {
                // With no parameters the resource keeps its own path, which moveOrCopyFile treats
                // as a move onto itself and skips.
                return request.getResource().getFullPath();
            }
            return request.getResource().getProject().getFullPath().append(newPath);
        }

        /**
         * Make sure the given path is a full path relative to the project of the resource.
         *
         * @param resource  the resource to move or copy
         * @param path      the destination path
         * @return the destination path relative to the project
         */
        private IPath normalizePath(IResource resource, IPath path)
        {
            // Take a resource /P/src/a/X.abc. An absolute path whose first segment names a
            // workspace project must name this project and loses that segment: /P/web/Y.java gives
            // /web/Y.java. Naming another project throws IllegalArgumentException. An absolute
            // path naming no project is used as project relative.
            if (path.isAbsolute())
            {
                // check Eclipse formatted resource path, e.g. /MyProject/src/com/org/my.java
                // or project relative path, e.g. src/com/org/my.java
                String[] segments = path.segments();
                IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().
                    getProjects();
                for (IProject project : projects)
                {
                    IPath projPath = project.getFullPath();
                    // The last segment of a project's full path is the project name.
                    if (segments[0].equals(
                        projPath.segment(projPath.segmentCount() - 1)))
                    {
                        if (resource.getProject().equals(project))
                        {
                            return path.removeFirstSegments(1).makeAbsolute();
                        }
                        throw new IllegalArgumentException(
                            "SCM move or copy operations can only occur within the " +
                                "same project");
                    }
                }
                return path;
            }
            // A relative path is resolved against the resource's folder: Y.java gives
            // /src/a/Y.java.
            return resource.getParent().
                getProjectRelativePath().append(path).makeAbsolute();
        }

        /**
         * Move or copy a file or folder to a new location. If a resource
         * with the same path as the new path exists in the same project of the
         * source request's resource, the resource is first deleted.
         *
         * @param request   the SCM request
         * @param move      true to move file, false to copy
         * @return boolean  true if successful, false if the operation failed
         * @throws IllegalArgumentException if the specified parameter is neither
         * a String nor an IPath, or if the requested resource is not one of type
         * file or folder.
         */
        private boolean moveOrCopyFile(
            IUpgradeWizardContext.ISCMRequest request, boolean move,
            IUpgrader.IUpgradeContext context)
        {
            // get the new path
            IPath newPath = getRenamePath(request);
            IResource resource;
            // getRenamePath runs before this check and may throw IllegalArgumentException as well.
            // Neither is a CoreException, so both leave this method and performSCMRequest. The
            // task's Throwable handler logs them.
            int type = request.getResource().getType();
            if (type != IResource.FILE && type != IResource.FOLDER)
            {
                throw new IllegalArgumentException("Only resource types of " +
                    "file or folder can be moved or copied");
            }

            try
            {
                //save the source file now and suppress its save after the upgrade
                if (request.getResource().getType() == IResource.FILE)
                {
                    saveResource(request.getResource());
                    com.bea.wlw.filesystem.IFile file =
                        FileSvc.get().getIFile((IFile)request.getResource());
                    IDocument document = DocumentSvc.get().getDocument(file.getURI());
                    // Without a document the request is dropped: nothing is moved or copied and
                    // false is returned.
                    if (document == null)
                    {
                        return false;
                    }
                    // saveResource treats false as a one-shot skip. It clears this property and
                    // does not save, so the source is not saved again at its old location after
                    // the move. The next save of this document goes through normally.
                    document.setProperty(IUpgrader.PROP_SaveAfterUpgrade, new Boolean(false));
                }

                //don't move a file to itself
                resource = request.getResource();
                if (!resource.getFullPath().equals(newPath))
                {
                    // rename or move might fail on "dst" is a resource variant
                    // e.g. "dst" is "a" but underlying resource is "A" on windows

                    // check the resource variant
                    IResource previous = null;
                    switch (resource.getType())
                    {
                        case IResource.FILE:
                            previous =
                                ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
                            break;
                        // An existing destination folder is never replaced; the request returns
                        // false without logging anything.
                        case IResource.FOLDER:
                            previous =
                                ResourcesPlugin.getWorkspace().getRoot().getFolder(newPath);
                            // do not replace an existing folder
                            if (previous != null && previous.exists())
                            {
                                return false;
                            }
                            break;
                    }

                    // delete an existing resource if necessary
                    if (previous != null && previous.exists())
                    {
                        // An existing destination file is replaced. A warning naming the path is
                        // logged first, then the file is deleted.
                        if (move)
                        {
                            context.logMessage(
                                _resourceLoader.resource("resourceExistsMove",
                                    new Object[] { newPath.toString() }),
                                    IUpgrader.IUpgradeContext.MessageType.WARNING);
                        }
                        else
                        {
                            context.logMessage(
                                _resourceLoader.resource("resourceExistsCopy",
                                    new Object[] { newPath.toString() }),
                                    IUpgrader.IUpgradeContext.MessageType.WARNING);
                        }
                        previous.delete(true, _monitor);
                    }

                    if (move)
                    {
                        // check resource variant
                        IResource variant = findExistingResourceVariant(resource);
                        // On a case-insensitive workspace the source may exist under different
                        // case. Moving that variant lets a rename that only changes case succeed.
                        if (variant != null)
                        {
                            // use the variant to perform the move operation,
                            // this solves the problem on systems that do not
                            // allow case changing of an existing resource
                            variant.move(newPath, true, _monitor);
                            return true;
                        }

                        resource.move(newPath, true, _monitor);
                    }
                    else
                    {
                        resource.copy(newPath, true, _monitor);
                    }
                }
                return true;
            }
            catch (CoreException ce)
            {
                UpgradePlugin.logException(ce);
                return false;
           }
        }

        /**
         * Create folders along the specified path if they do not alrady exist.
         *
         * @param destination the full path name of the folder to create
         * @param resource  the resource being moved or copied
         */
        private void ensureFolderExists(IPath destination, IResource resource)
        {
           // The last segment is always dropped, so a destination that names a folder creates only
           // that folder's parents. Failures are logged and swallowed. The move or copy still runs
           // and logs its own failure.
           try
           {
                //remove the last segment in case it is a file name being
                //copied/renamed to a folder
                IPath parentPath = destination.removeLastSegments(1);

                IProject project = resource.getProject();
                String [] segments = parentPath.segments();
                IPath path;

                //if the path is absolute, use the project relative path
                if (destination.isAbsolute())
                {
                    // A project's own project-relative path is empty, so absolute destinations are
                    // built from the project root and relative ones from the source's folder.
                    path = project.getProjectRelativePath();
                }
                else
                {
                    //otherwise, use the parent path relative to the source resource
                    path = resource.getProjectRelativePath();
                    path = path.removeLastSegments(1);
                }

                // If the whole parent path already exists, no segment is walked.
                if (project.getFolder(path.append(parentPath)).exists())
                {
                    return;
                }

                for (int i =0; i < segments.length; i++)
                {
                    path = path.append(segments[i]);
                    IFolder folder = project.getFolder(path);

                    // check Windows variants
                    IResource variant = findExistingResourceVariant(folder);
                    // A folder existing in different case is moved to the requested case instead
                    // of creating a second folder, which a case-insensitive file system would
                    // refuse.
                    if (variant != null)
                    {
                        // use variant to avoid case insensitive conflict
                        variant.move(folder.getFullPath(), true, null);
                    }
                    else if (!folder.exists())
                    {
                        folder.create(false, true, null);
                    }
                }
           }
           catch (Exception ce)
           {
               UpgradePlugin.logException(ce);
           }
        }

        /**
         * Finds any resource variant that exists where the given element
         * does not exist. Returns the existing variant found,
         * or null if no variants exist, or if resource variants are
         * not supported by this platform, regardless of whether or not the
         * specified resource exists.
         * <p>
         * On Windows, it is possible to have two or more resources with names
         * that have the same letters, but with different case.  On a case-sensitive
         * platform, each of these names refers to a different resource.  On Windows,
         * which is a case-preserving, but case-insensitive platform, this leads to
         * an apparent conflict when trying to create multiple resources with these names.
         *
         * @param element the resource for which to find variants
         * @return the existing variant, or <code>null</code> if none
         * @exception CoreException if the API was unable to determine
         *   whether resource variants were allowed; insufficient information
         *   may have been available; or non-existence check failed, or
         *   some other problem occurred
         */
        protected IResource findExistingResourceVariant(IResource element) throws CoreException
        {
            // Always null on case-sensitive workspaces. A variant with the same full path is the
            // element itself and also gives null.
            if (Workspace.caseSensitive)
            {
                return null;
            }
            // The cast requires the workspace's internal Resource implementation.
            Resource resource = (Resource)element;
            IResource variant = resource.findExistingResourceVariant(element.getFullPath());
            if (variant == null || variant.getFullPath().equals(element.getFullPath()))
            {
                return null;
            }
            return variant;
        }

        /**
         * Update the progress of this task by the specified amount.
         *
         * @param amount    the specified by the amount to progress the task
         */
        protected void updateProgress(int amount)
        {
            if (_monitor != null)
            {
                _monitor.worked(amount);
            }
        }

        /**
         * Set the first line of message text to the specifified string.
         *
         * @param text  the first line of text to display on the client
         */
        protected void setText1(String text)
        {
            if (_monitor != null)
            {
                _monitor.setTaskName(text);
            }
        }

        /**
         * Set the second line of message text to the specifified string.
         *
         * @param text  the second line of text to display on the client
         */
        protected void setText2(String text)
        {
            if (_monitor != null)
            {
                _monitor.subTask(text);
            }
        }

        /**
         * Display a dialog allowing the user to abort the upgrade.
         *
         * @param request                  the upgrade request that caused the alert
         * @return boolean     true if the upgrade is to be aborted: always for fatal
         * errors, otherwise as chosen in the dialog or, if the dialog is not shown,
         * as set by the abort on error preference
         */
        protected boolean showAbortDialog(final IUpgradeWizardContext.IUpgradeRequest request)
        {
            // code is the highest MessageType ordinal logged for this request (see logMessage),
            // not necessarily the latest one.
            int code = request.getStatus().getCode();
            if ((code == IUpgrader.IUpgradeContext.MessageType.PLUGIN_FATAL.ordinal()) ||
                (code == IUpgrader.IUpgradeContext.MessageType.UPGRADE_FATAL.ordinal()))
            {
                // Fatal codes always abort. The dialog is shown only in the UI and only informs
                // the user; syncExec blocks until it is closed.
                if (!UpgradeSvc.get().isCommandLine())
                {
                    final IStatus status = request.getStatus();
                    final Display display = PlatformUI.getWorkbench().getDisplay();
                    if (display != null)
                    {
                        display.syncExec(new Runnable() {
                            public void run()
                            {
                                UpgradeAbortDialog dialog = new
                                    UpgradeAbortDialog(
                                        display.getActiveShell(),
                                        _resourceLoader.resource("upgradeErrorTitle"),
                                        _resourceLoader.resource("pluginFatalError",
                                            new Object[] { request.getTarget().getName() }),
                                        status, true);
                                dialog.open();
                            }
                        });
                    }
                }

                IStatus msg = null;
                if (code == IUpgrader.IUpgradeContext.MessageType.PLUGIN_FATAL.ordinal())
                {
                    msg = createStatus(
                            _resourceLoader.resource("pluginFatalError",
                                new Object[] { request.getTarget().getName() }),
                                IUpgrader.IUpgradeContext.MessageType.ERROR, null);
                }
                else // code == MessageType.UPGRADE_FATAL.ordinal())
                {
                    msg = createStatus(
                            _resourceLoader.resource("upgradeFatalError"),
                            IUpgrader.IUpgradeContext.MessageType.ERROR, null);
                }
                UpgradePlugin.getDefault().getLog().log(msg);
                return true;
            }

            // ret starts true, so without a display the upgrade aborts.
            boolean ret = true;
            if (getPreferences().getBoolean("upgradeHarnessShowAbortDialog") &&
                !UpgradeSvc.get().isCommandLine())
            {
                final IStatus status = request.getStatus();
                final Display display = PlatformUI.getWorkbench().getDisplay();
                final int[] results = new int[1];
                if (display != null)
                {
                    display.syncExec(new Runnable() {
                        public void run()
                        {
                            UpgradeAbortDialog dialog = new
                                UpgradeAbortDialog(
                                    display.getActiveShell(),
                                    _resourceLoader.resource("upgradeErrorTitle"),
                                    createMessage(request), status, false);
                            results[0] = dialog.open();
                        }
                    });

                    // Yes aborts.
                    ret = (results[0] == IDialogConstants.YES_ID);
                    IPreferenceStore store = getPreferences();
                    // If the show-dialog preference is off once the dialog has closed, the choice
                    // just made becomes the abort-on-error value for later errors.
                    if (!store.getBoolean("upgradeHarnessShowAbortDialog"))
                    {
                        store.setValue("upgradeHarnessAbortOnError", ret);
                    }
                }
            }
            else
            {
                // Without a dialog the abort-on-error preference decides. On the command line a
                // property of the same name overrides it.
                ret = getPreferences().getBoolean("upgradeHarnessAbortOnError");
                if (UpgradeSvc.get().isCommandLine())
                {
                    String value = UpgradeStarter.getCmdLineUpgradeProperty(
                            "upgradeHarnessAbortOnError");
                    if (value != null)
                    {
                        ret = Boolean.valueOf(value).booleanValue();
                    }
                }
            }

            // Non-fatal aborts are logged here; the fatal path logs its own message above.
            if (ret)
            {
                IStatus status = createStatus(
                    _resourceLoader.resource("cancelingUpgrade"), IUpgrader.IUpgradeContext.MessageType.ERROR, null);
                UpgradePlugin.getDefault().getLog().log(status);
            }
            return ret;
        }

        /**
         * Create the message string for the upgrade failure dialog.
         *
         * @param request   the upgrade request that generated the failure
         * @return the message for the upgrade failure dialog
         */
        private String createMessage(final IUpgradeWizardContext.IUpgradeRequest request)
        {
            return _resourceLoader.resource("upgradeErrorMessage",
                new Object[] { request.getTarget().getName() });
        }

        /**
         * Cancel the upgrade and clean up the import data model.
         */
        protected void cancelUpgrade()
        {
            // The monitor is marked cancelled so later checks stop, and the imported projects are
            // deleted.
            setText1(_resourceLoader.resource("cancelingUpgrade"));
            _monitor.setCanceled(true);
            if (_model != null &&
                _model.isProperty(
                    "IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT"))
            {
                IProjectImportContext context =
                    (IProjectImportContext)_model.getProperty(
                        "IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
                if (context != null)
                {
                    context.deleteImportedProjects(null);
                }
            }
        }
    }

    /**
     * The UpgradeReportTask implements an upgrade report task.
     */
    private class UpgradeReportTask extends BaseUpgradeTask
    {
        /**
         * Constructor.
         */
        public UpgradeReportTask(IProgressMonitor monitor)
        {
            super(monitor);
        }

        /**
         * {@inheritDoc}
         */
        public IStatus run()
        {
            // _statusMask is reset at the start of the run, so a message level changed since the
            // last run is read again.
            boolean isAborted = false;
            IStatus ret = new Status(Status.OK, "com.bea.workshop.upgrade81", -1,
                _resourceLoader.resource("statusUpgradeReport"), null);
            try
            {
                // update the global status object and get the logging preference
                _statusMask = -1;

                // initialize the progress monitor
                if (_monitor != null)
                {
                    // One unit per request plus one; each request adds one unit after it is
                    // compiled, and done() fills the rest.
                    _monitor.beginTask("", getUpgradeRequests().size() + 1);
                    setText1(_resourceLoader.resource("performingReport"));
                }

                // Compiler initializers run once per report, before any request is compiled.
                for (ICompilerInitializer initializer :
                    UpgradeSvc.get().getCompilerInitializers())
                {
                    initializer.initialize(CompilerSvc.get());
                }

                int index = 0;
                for (IUpgradeWizardContext.IUpgradeRequest request : getUpgradeRequests())
                {
                    if (_monitor != null && _monitor.isCanceled())
                    {
                        ret = new Status(Status.ERROR, "com.bea.workshop.upgrade81", -1,
                            _resourceLoader.resource("statusUpgradeCancelled"), null);
                        UpgradePlugin.getDefault().getLog().log(ret);

                        // reset the import needed flag in the data model
                        // so that the projects are fetched again
                        if (_model != null)
                        {
                            _model.setBooleanProperty(
                                "IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED",
                                true);
                        }
                        // A cancel undoes initialization so the next run rebuilds everything. The
                        // initialized flag, the queued requests and the report flag are cleared,
                        // and cancelUpgrade deletes the imported projects.
                        set_initialized(false);
                        getUpgradeRequests().clear();
                        _upgradeReportPerformed = false;
                        cancelUpgrade();
                        return ret;
                    }

                    try
                    {
                        // Each request is compiled just before its report and released in finally.
                        // Its AST is therefore in the shared AST map only while that request runs.
                        _compileHelper.compileResource(request.getTarget(), _monitor);

                        // update the progress monitor
                        updateProgress(1);

                        setText1(_resourceLoader.resource("preUpgradingFile",
                            new Object[] { request.getTarget().getName() }));

                        //execute the upgrade report
                        request.performUpgradeReport(_monitor);
                        // An ERROR severity alone stops the report only when showAbortDialog says
                        // so; otherwise the next request runs.
                        if (request.getStatus().getSeverity() == IStatus.ERROR &&
                            showAbortDialog(request))
                        {
                            isAborted = true;
                            return request.getStatus();
                        }
                    }
                    catch (OperationCanceledException ce)
                    {
                        // do nothing
                    }
                    catch (Throwable t)
                   {
                        IStatus status = createStatus(
                            _resourceLoader.resource("unexpectedException", new Object[] { t }),
                                IUpgrader.IUpgradeContext.MessageType.ERROR, t);
                        UpgradePlugin.getDefault().getLog().log(status);
                    }
                    finally
                    {
                        _compileHelper.releaseResource(request.getTarget());
                        if (isAborted)
                        {
                            cancelUpgrade();
                        }
                    }
                }
                return ret;
            }
            finally
            {
                // only log the completion if the upgrade was not cancelled and
                // a fatal error did not occur
                if (!isAborted && (_monitor == null || !_monitor.isCanceled()))
                {
                    IStatus msg = createStatus(_resourceLoader.resource("upgradeReportComplete"),
                            IUpgrader.IUpgradeContext.MessageType.HARNESS_INTERNAL, null);
                    flushLog(msg);
                    setText1(_resourceLoader.resource("upgradeReportComplete"));
                }

                // This flag is set even when a request aborted the report; only a cancel leaves it
                // false. performSourceUpgrade then stops on the ERROR status instead.
                if (_monitor == null || !_monitor.isCanceled())
                {
                    _upgradeReportPerformed = true;
                }

                // inform the monitor that this task is done
                if (_monitor != null)
                {
                    _monitor.done();
                }

                System.gc();
            }
        }
    }

    /**
     * The SourceUpgradeTask implements a source upgrade task.
     */
    private class SourceUpgradeTask extends BaseUpgradeTask
    {
        /**
         * The folder rename requests to handle after other resource SCM requests.
         */
        private List<IUpgradeWizardContext.ISCMRequest> _folderRenameRequests =
            new ArrayList<IUpgradeWizardContext.ISCMRequest>();

        /**
         * The upgrade context used to run the folder renames.
         */
        private IUpgrader.IUpgradeContext _folderRenameContext;

        /**
         * Constructor.
         */
        public SourceUpgradeTask(IProgressMonitor monitor)
        {
            super(monitor);
        }

        /**
         * {@inheritDoc}
         */
        public IStatus run()
        {
            boolean isAborted = false;
            IStatus ret = new Status(Status.OK, "com.bea.workshop.upgrade81", -1,
                _resourceLoader.resource("statusUpgradeCompleted"), null);
            try
            {
                //log a warning about the features the command line upgrade does not perform
                if (UpgradeSvc.get().isCommandLine())
                {
                    IStatus msg = createStatus(
                              _resourceLoader.resource("cmdlineUpgradeFeatureOutages"),
                              IUpgrader.IUpgradeContext.MessageType.WARNING, null);
                      flushLog(msg);
                }

                //reset the logging mask
                _statusMask = -1;

                // initialize the progress monitor
                if (_monitor != null)
                {
                    _monitor.beginTask("", getUpgradeRequests().size() + 1);
                    setText1(_resourceLoader.resource("performingUpgrade"));
                }

                for (IUpgradeWizardContext.IUpgradeRequest request : getUpgradeRequests())
                {
                    if (_monitor != null && _monitor.isCanceled())
                    {
                        ret = new Status(Status.ERROR, "com.bea.workshop.upgrade81", -1,
                            _resourceLoader.resource("statusUpgradeCancelled"), null);
                        UpgradePlugin.getDefault().getLog().log(ret);
                        // A cancel stops the loop, but the folder renames deferred so far still
                        // run in performPostUpgrade. An abort returns earlier and skips them.
                        break;
                    }
                    updateProgress(1);
                    // A request whose report left no upgrader, and that has no explicit flag, only
                    // gets its progress tick.
                    if (request.getUpgradeNeeded())
                    {
                        try
                        {
                            _compileHelper.compileResource(request.getTarget(), _monitor);

                            setText1(_resourceLoader.resource("upgradingFile",
                                new Object [] { request.getTarget().getName() }));

                            // EDIT runs first, making the request's resources writable. The
                            // upgrade and the remaining SCM passes run only when that pass returns
                            // true.
                            if (performSCMRequest(request.getSCMRequests(),
                                IUpgrader.IUpgradeContext.SCMOperation.EDIT, (IUpgrader.IUpgradeContext)request))
                            {
                                request.performSourceUpgrade(_monitor);
                                performSCMRequest(request.getSCMRequests(),
                                    IUpgrader.IUpgradeContext.SCMOperation.DELETE, (IUpgrader.IUpgradeContext)request);
                                performSCMRequest(request.getSCMRequests(),
                                    IUpgrader.IUpgradeContext.SCMOperation.ADD, (IUpgrader.IUpgradeContext)request);

                                //copy files first
                                performSCMRequest(request.getSCMRequests(),
                                    IUpgrader.IUpgradeContext.SCMOperation.COPY, (IUpgrader.IUpgradeContext)request);

                                //now move files so that the source of the copy is
                                //not in new location (in case the request copies
                                //one source file to multiple destinations)
                                IResourceVisitor visitor = new IResourceVisitor()
                                {
                                    public boolean visit(IResource resource)
                                    {
                                        return (resource.getType() == IResource.FILE);
                                    }
                                };
                                // The visitor limits this pass to files. Folder renames are
                                // collected by deferFolderRenames and run only after every request
                                // has been processed.
                                performSCMRequest(request.getSCMRequests(),
                                    IUpgrader.IUpgradeContext.SCMOperation.RENAME, (IUpgrader.IUpgradeContext)request,
                                    visitor);
                                deferFolderRenames(request.getSCMRequests(),
                                    (IUpgrader.IUpgradeContext)request);
                            }

                            // This check comes before save(), so an aborted request is not saved
                            // and its Java upgrade does not run.
                            if (request.getStatus().getSeverity() == IStatus.ERROR &&
                                showAbortDialog(request))
                            {
                                isAborted = true;
                                return request.getStatus();
                            }
                            request.save();
                        }
                        catch (OperationCanceledException ce)
                        {
                            // do nothing
                        }
                        catch (Throwable t)
                       {
                            IStatus status = createStatus(
                                _resourceLoader.resource("unexpectedException", new Object[] { t }),
                                    IUpgrader.IUpgradeContext.MessageType.ERROR, t);
                            UpgradePlugin.getDefault().getLog().log(status);
                        }
                        finally
                        {
                            _compileHelper.releaseResource(request.getTarget());
                            if (isAborted)
                            {
                                cancelUpgrade();
                            }
                        }

                        // only execute the java upgrade if the primary upgrade
                        // completed without a fatal exception
                        if (!isAborted)
                        {
                            performJavaUpgrade(request);
                        }
                    }
                }

                // handle the folder rename operations
                performPostUpgrade(_monitor);

                return ret;
            }
            finally
            {
                // only log the completion if the upgrade was not cancelled and
                // a fatal error did not occur
                if (!isAborted && (_monitor == null ||!_monitor.isCanceled()))
                {
                    IStatus msg = createStatus(_resourceLoader.resource("sourceUpgradeComplete"),
                        IUpgrader.IUpgradeContext.MessageType.HARNESS_INTERNAL, null);
                    flushLog(msg);
                    setText1(_resourceLoader.resource("sourceUpgradeComplete"));
                }

                if (_monitor != null)
                {
                    // inform the monitor that this task is done
                    _monitor.done();
                }

                System.gc();
            }
        }

        /**
         * Perform a source upgrade operation on java Eclipse files if the current
         * resource is either a java file or will be renamed to java file extension.
         * This is not done by the command line upgrade.
         *
         * @param request   the current upgrade request
         */
        private void performJavaUpgrade(IUpgradeWizardContext.IUpgradeRequest request)
        {
            // do not run java upgrade from the command line harness
            if (UpgradeSvc.get().isCommandLine())
            {
                return;
            }

            IResource resource = request.getTarget();
            if (resource instanceof IFile)
            {
                // A non-Java file counts as Java when one of its file renames has the single
                // parameter "*.java". Resolving the renamed path also creates its parent folders.
                if (!"java".equals(resource.getFileExtension()))
                {
                    //check for the rename being applied to java files
                    for (IUpgradeWizardContext.ISCMRequest req : request.getSCMRequests())
                    {
                        if (IUpgrader.IUpgradeContext.SCMOperation.RENAME == req.getOperation() &&
                            req.getResource().getType() == IResource.FILE)
                        {
                            Object[] params = req.getParams();
                            if (params != null)
                            {
                                if (params.length == 1 && params[0].equals("*.java"))
                                {
                                    //resolve '*' path pattern
                                    IPath newPath = getRenamePath(req);
                                    resource =
                                        ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
                                }
                            }
                        }
                    }
                }

                if("java".equals(resource.getFileExtension()))
                {
                    List<IUpgrader> upgraders = UpgradeSvc.get().getJavaUpgraders();
                    for (IUpgrader upgrader : upgraders)
                    {
                        // The cast relies on the target being a file, since addResource queues
                        // files as FileUpgradeRequest.
                        upgrader.upgrade(resource, (FileUpgradeRequest)request, false);
                    }
                }
            }
        }

        /**
         * Iterate through the SCM requests and collect folder rename requests so
         * that they can be executed after the other resource requests have been
         * executed.
         *
         * @param requests  list of SCM requests for a single target resource
         * @param context   the upgrade context being used by the upgrader
         */
        private void deferFolderRenames(List<IUpgradeWizardContext.ISCMRequest> requests,
            IUpgrader.IUpgradeContext context)
        {
            // Each call replaces the context, so all deferred renames run and log through the
            // context of the last request passed in.
            _folderRenameContext = context;
            for (IUpgradeWizardContext.ISCMRequest request : requests)
            {
                if (request.getOperation() == IUpgrader.IUpgradeContext.SCMOperation.RENAME &&
                    request.getResource().getType() == IResource.FOLDER)
                {
                    _folderRenameRequests.add(request);
                }
            }
        }

        /**
         * Process the folder rename requests. The requests are sorted in order
         * of level to ensure the folders are renamed in the correct order.
         *
         * @param monitor   the progress monitor
         */
        private void performPostUpgrade(IProgressMonitor monitor)
        {
            if (!_folderRenameRequests.isEmpty())
            {
                // sort the requests using the count of the path segments
                // so that child folders are handled before parent folders
                Collections.sort(_folderRenameRequests,
                        new Comparator<IUpgradeWizardContext.ISCMRequest> ()
                {
                    // Sorting is by descending segment count. /P/a/b (3 segments) is renamed
                    // before /P/a (2), so the child's path is still valid when it is reached.
                    // Collections.sort is stable, so equal depths keep the order they were
                    // collected in.
                    public int compare(IUpgradeWizardContext.ISCMRequest r1, IUpgradeWizardContext.ISCMRequest r2)
                    {
                        return r2.getResource().getFullPath().segmentCount() -
                            r1.getResource().getFullPath().segmentCount();
                    }
                });

                for (IUpgradeWizardContext.ISCMRequest request : _folderRenameRequests)
                {
                    performSCMRequest(request, IUpgrader.IUpgradeContext.SCMOperation.RENAME, _folderRenameContext);
                }
            }
        }
    }

    /**
     * Upgrade status object implementation.  This status can be parented.
     */
    private static class UpgradeStatus
        extends MultiStatus
        implements IUpgradeStatus, IWlwStatus
    {
        /**
         * The request associated with this status.
         */
        private IUpgradeWizardContext.IUpgradeRequest _request;

        /**
         * The parent status, if any. If no parent status exists, this status
         * object is a top-level status. Note that a MultiStatus cannot use
         * its parent status object since they all end up being children.
         */
        private IStatus _parent;

        /**
         * The date this status was created.
         */
        private Date _date;

        /**
         * Constructor.
         *
         * @param request       the associated request
         * @param message       the parent-level header-like message
         */
        public UpgradeStatus(IUpgradeWizardContext.IUpgradeRequest request, String message)
        {
            // Header statuses start with OK severity and code -1; logMessage raises both.
            this(IStatus.OK, -1, message, null);
            _request = request;
        }

        /**
         * Constructor.
         *
         * @param severity      the severity of the status, @see IStatus
         * @param code          the return code of this upgrade status
         * @param message       the message associated with this status
         * @param exception     the exception associated with the status or null
         */
        public UpgradeStatus(int severity, int code, String message, Throwable exception)
        {
            super("com.bea.workshop.upgrade81", code, message, exception);
            setSeverity(severity);
            _date = new Date(System.currentTimeMillis());
        }

        /**
         * {@inheritDoc}
         */
        public void setMessage(String message)
        {
            // These setters are overridden only to make them public; Status declares them
            // protected.
            super.setMessage(message);
        }

        /**
         * {@inheritDoc}
         */
        public void setSeverity(int severity)
        {
            super.setSeverity(severity);
        }

        /**
         * {@inheritDoc}
         */
        public void setException(Throwable exception)
        {
            super.setException(exception);
        }

        /**
         * {@inheritDoc}
         */
        public void setCode(int code)
        {
            super.setCode(code);
        }

        /**
         * {@inheritDoc}
         */
        public void add(IStatus child)
        {
            // Children that are UpgradeStatus get a back link, which getRequest follows;
            // MultiStatus keeps no parent of its own.
            super.add(child);
            if (child instanceof UpgradeStatus)
            {
                ((UpgradeStatus)child)._parent = this;
            }
        }

        /**
         * {@inheritDoc}
         */
        public IStatus getParent()
        {
            return _parent;
        }

        /**
         * {@inheritDoc}
         */
        public IResource getResource()
        {
            IUpgradeWizardContext.IUpgradeRequest request = getRequest();
            return (request != null) ? request.getTarget() : null;
        }

        /**
         * Return the time stamp for this status.
         *
         * @return  the message time stamp
         */
        public String getTimeStamp()
        {
            // SS prints milliseconds with at least two digits: 5 ms as 05, 123 ms as 123.
            DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SS");
            return formatter.format(_date);
        }

        /**
         * Return the request associated with this status. Search parents if no
         * request is associated with this status object.
         *
         * @return the request associated with this status
         */
        private IUpgradeWizardContext.IUpgradeRequest getRequest()
        {
            if (_request != null)
            {
                return _request;
            }

            // A child without its own request takes the nearest ancestor's. The walk stops at the
            // first parent that is not an UpgradeStatus.
            IStatus status = getParent();
            while (status != null)
            {
                if (!(status instanceof UpgradeStatus))
                {
                    return null;
                }

                IUpgradeWizardContext.IUpgradeRequest request =
                    ((UpgradeStatus)status)._request;
                if (request != null)
                {
                    return request;
                }
                status = ((UpgradeStatus)status).getParent();
            }
            return null;
        }

        /* (non-Javadoc)
         * @see com.bea.workshop.common.util.logging.IWlwStatus#isFatal()
         */
        public boolean isFatal()
        {
            return false;
        }
    }

    /**
     * The UpgradeCompileHelper compiles files when needed for the upgrade.
     */
    protected class UpgradeCompileHelper
    {
        /**
         * The set of files to compile.
         */
        private List<com.bea.wlw.filesystem.IFile> _files;

        /**
         * The AST map of currently compiled resources.
         */
        private Map<String, IAst> astMap = new HashMap<String, IAst>();

        /**
         * Add a file to the list of compilable resources.
         *
         * @param file  the file to add
         */
        public void addFile(IFile file)
        {
            if (_files == null)
            {
                _files = new ArrayList<com.bea.wlw.filesystem.IFile>();
            }
            _files.add(FileSvc.get().getIFile(file));
        }

        /**
         * Prepare to compile the specified set of files.
         *
         * @param monitor   the progress monitor
         */
        public void beginCompile(IProgressMonitor monitor)
        {
            // addFile must have been called first, since _files is null until then.
            monitor.beginTask(
                _resourceLoader.resource("initializingCompilerSvc"), _files.size() + 1);
            monitor.worked(1); // arbitrarily assume time to initialize is 1 part
            for (com.bea.wlw.filesystem.IFile file : _files)
            {
                monitor.setTaskName(
                    _resourceLoader.resource("compilingFile", new Object [] { file.getName() }));
                CompilerSvc.get().refreshFile(file.getURI());

                ISourceDocument doc = (ISourceDocument)DocumentSvc.get().getDocument(file.getURI());
                if (doc instanceof DefaultSourceDocument)
                {
                    ILocator locator = (ILocator)((DefaultSourceDocument)doc).getLocator();
                    if (locator != null)
                    {
                        IFile eclipseFile = FileSvc.get().getIFile(file);
                        // Keys are workspace full paths in OS form, e.g. /P/src/X.abc becomes
                        // \P\src\X.abc on Windows. releaseResource removes entries by the same
                        // key.
                        astMap.put(eclipseFile.getFullPath().toOSString(), locator.getAst());
                    }
                }
                monitor.worked(1);
            }
        }

        /**
         * Compile a single resource. Exceptions thrown while compiling are
         * logged.
         *
         * @param resource  the resource to compile
         * @param monitor   the progress monitor
         */
        public void compileResource(IResource resource, IProgressMonitor monitor)
        {
            // Errors are logged, not thrown, so the request still runs without an AST. Files the
            // compiler cannot handle get no AST either.
            try
            {
                if (resource.getType() == IResource.FILE)
                {
                    IFile file = (IFile)resource;
                    com.bea.wlw.filesystem.IFile f = FileSvc.get().getIFile(file);
                    if (CompilerSvc.get().canCompileFile(f))
                    {
                        CompilerSvc.get().refreshFile(f.getURI());
                        ISourceDocument doc = (ISourceDocument)DocumentSvc.get().
                            getDocument(f.getURI());
                        if (doc instanceof DefaultSourceDocument)
                        {
                            ILocator locator = (ILocator)((DefaultSourceDocument)doc).getLocator();
                            if (locator != null)
                            {
                                astMap.put(resource.getFullPath().toOSString(), locator.getAst());
                            }
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                IStatus status = createStatus(
                    _resourceLoader.resource("unexpectedException", new Object[] { t }),
                        IUpgrader.IUpgradeContext.MessageType.ERROR, t);
                UpgradePlugin.getDefault().getLog().log(status);
            }
        }

        /**
         * Release the compile resources associated with a single resource.
         *
         * @param resource  the resource to release from compiler cache.
         */
        public void releaseResource(IResource resource)
        {
            if (resource != null && resource.getType() == IResource.FILE)
            {
                IFile file = (IFile)resource;
                com.bea.wlw.filesystem.IFile f = FileSvc.get().getIFile(file);
                URI uri = f.getURI();
                ISourceDocument doc = (ISourceDocument)DocumentSvc.get().getDocument(uri);
                // Without a document nothing is released, not even the AST map entry.
                if (doc != null)
                {
                    astMap.remove((resource.getFullPath()).toOSString());
                    CompilerSvc.get().unregisterDocument(uri, doc);
                    CompilerSvc.IProjectCPL projectCPL =
                        CompilerSvc.get().getProjectCPL(doc.getIFile(), false);
                    if (projectCPL != null)
                    {
                        ISourceFile sourceFile = projectCPL.getInMemoryFile(doc.getIFile());
                        if (sourceFile != null)
                        {
                            sourceFile.unload();
                        }
                    }
                }
            }
        }

        /**
         * Finish the compilation.
         */
        public void endCompile()
        {
            // Like beginCompile, this requires addFile to have been called.
            for (com.bea.wlw.filesystem.IFile file : _files)
            {
                URI uri = file.getURI();
                ISourceDocument doc = (ISourceDocument)DocumentSvc.get().getDocument(uri);
                if (doc != null)
                {
                    CompilerSvc.get().unregisterDocument(uri, doc);
                }
            }
            CompilerSvc.get().closeJavelin();
        }

       /**
        * Return the AST map.
        *
        * @return the AST map
        */
       protected Map getAstMap()
       {
           return astMap;
       }
    }

    public boolean is_initialized() {
        return _initialized;
    }

    public void set_initialized(boolean _initialized) {
        this._initialized = _initialized;
    }

}
