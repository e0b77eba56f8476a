/*
 * Collects workspace resources into an upgrade wizard context and runs the upgrade. On the command
 * line it runs the upgrade directly and prints progress to standard output; otherwise it opens a
 * wizard dialog on a workbench shell. Resources enter through addResourceToContext, which recurses
 * through folders via addContainer and, for projects, picks which folders to walk from session
 * properties. Other static helpers build two preference combo editors that map display labels to
 * stored harness values, and run a workspace-modify operation under a progress dialog that holds
 * the workspace root rule. They also manage a per-upgrader scratch directory under the Java temp
 * dir, which getTempDir creates and deleteTempFiles removes.
 */
package workshop9.upgrade;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgradeWizardContext;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.upgrade81.UpgradeWizard;
import com.bea.workshop.upgrade81.wizard.ComboFieldEditor;
import com.bea.workshop.upgrade81.wizard.UpgradeWizardContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

@SuppressWarnings("restriction")
public class UpgradeHelper {
	/**
	 * Every add method and performUpgrade act on this one context, so resources must be added
	 * before performUpgrade runs, and performUpgrade finishes the context in its finally block.
	 */
	private UpgradeWizardContext _context = new UpgradeWizardContext();

	private static final ResourceLoader _resourceLoader = new ResourceLoader(
			UpgradeHelper.class);

	/**
	 * Display labels for the combo items; the selection listeners compare the chosen item against
	 * these same strings to decide which harness values to store.
	 */
	private static final String continueOnError = _resourceLoader.resource(
			"continueOnErrorLabel", new Object[] {});

	private static final String abortOnError = _resourceLoader.resource(
			"abortOnErrorLabel", new Object[] {});

	private static final String showDialogOnError = _resourceLoader.resource(
			"showDialogOnError", new Object[] {});

	private static final String msgInfoLevel = _resourceLoader.resource(
			"msgInfoLevel", new Object[] {});

	private static final String msgWarningLevel = _resourceLoader.resource(
			"msgWarningLevel", new Object[] {});

	private static final String msgErrorLevel = _resourceLoader.resource(
			"msgErrorLevel", new Object[] {});

	public UpgradeHelper() {
		super();
	}
	
	public void addResource(IResource resource) {
		addResourceToContext(_context, resource);
	}
	
	/**
	 * Each element is cast to IResource, so a non-resource element throws ClassCastException
	 * partway through and leaves the earlier elements already added.
	 */
	public void addResources(Collection resources) {
		for (Object resource : resources) {
			addResourceToContext(_context, (IResource) resource);
		}
	}

	public IUpgradeWizardContext getUpgradeWizardContext()
	{
		return _context;
	}
	
	public void setAction(String action)
	{
		_context.setAction(action);
	}
	
	public IStatus performUpgrade()
	{
		// nothing to upgrade
        if( _context.getUpgradeRequests().size() == 0 ) {            
        	// Returned before the try block, so finishUpgrade is not called when there are no
        	// requests.
        	return new Status(IStatus.WARNING, "com.bea.workshop.upgrade81", -1, "noUpgradeRequests", null);
        }

        try
		{
			// In command-line mode the source upgrade runs here with a monitor that echoes task
			// names; otherwise the wizard drives the upgrade on the same context.
			if( UpgradeSvc.get().isCommandLine() )
			{
				_context.performSourceUpgrade(new SystemOutProgressMonitor());
			}
			else
			{
	            UpgradeWizard wiz = new UpgradeWizard();
	            // Hands the shared context to the wizard's data model under this key, so the
	            // wizard works on the requests added earlier.
	            wiz.getDataModel().setProperty( "IUpgradeDataModelProperties.WIZARD_CONTEXT", _context );
	            
	            Shell shell = getWizardContainer();
	            
	            // With no usable shell no dialog opens, and the context status is still returned
	            // below.
	            if( shell != null )
	            {
	                WizardDialog wd = new WizardDialog( shell, wiz );
	                wd.open();
	            }
			}
			
			// The status is read from the context after either path; the finally block calls
			// finishUpgrade only after this value is computed.
			return _context.getStatus();
		}
		catch (Exception e) 
		{
			// Any exception from the source upgrade or the wizard becomes an ERROR status that
			// carries the exception.
			return new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", -1, "upgradeFailed", e);
		}
        finally
		{
			_context.finishUpgrade();
		}
	}
	
	/**
	 * Prefers the active window; when there is none, it falls back to the first window with a
	 * non-null shell, and returns null when no window qualifies.
	 */
	protected Shell getWizardContainer() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				if (w.getShell() != null) {
					window = w;
					break;
				}
			}
		}
		return (window != null) ? window.getShell() : null;
	}	
	
	public static void addResourceToContext(UpgradeWizardContext context, IResource resource)
	{
		((UpgradeSvcImpl) UpgradeSvc.get()).ensureInitialized();
		
        // Files are added directly, folders are expanded recursively, and projects get the special
        // handling below; any other resource type falls through the switch and is ignored.
        switch( resource.getType() ) {
        case IResource.FILE:
            context.addResource( resource);
            break;
        case IResource.FOLDER:
            addContainer(context,(IContainer) resource );
            break;
        case IResource.PROJECT:
            // The project is added first with the true flag, then its top-level files and
            // type-specific folders, and then it is added again without the flag at the end of
            // this case.
            context.addResource( resource, true );
            try {
                // A CoreException while listing members is swallowed, so the top-level files are
                // skipped but the folder handling below still runs.
                IResource[] members = ((IProject) resource).members();
                for (IResource child : members) {
                    if (child.getType() == IResource.FILE) {
                        context.addResource(child);
                    }
                }
            } catch (CoreException ce) {/**/}

            // add leaf folders
            IProject project = (IProject) resource;
            String type = (String) UpgradeSvc.get().getSessionProperty(project, UpgradeSvcImpl.WLW_81_PROJECT_TYPE);
            String component = (String) UpgradeSvc.get().getSessionProperty(project, UpgradeSvcImpl.WLW_81_COMPONENT_NAME);
            String webSrc = (String)UpgradeSvc.get().getSessionProperty(project, UpgradeSvcImpl.WLW_81_WEB_PROJECT_SRC_FOLDER);

            // When the project type property is absent, no folders are walked; only the project
            // and its top-level files are added.
            if( type != null ) {
                if( "urn:com-bea-ide:project.type:WebApp".equals(type) )
                {
                	addContainer(context,project.getFolder(component));
                	addContainer(context,project.getFolder(webSrc));
                }
                else if( "urn:com-bea-ide:project.type:LiquidData".equals(type) )
                {
                	// Walks every member of the project, including the top-level files already
                	// added above, and sends each subfolder back through this method.
                	addContainer(context,project);
                }
                else
                {
                	addContainer(context,project.getFolder(component));
                }
            }
            // project
            context.addResource( resource );            
            break;
        }     
	}
	
	/**
	 * Each member goes back through addResourceToContext, so nested folders are walked to any
	 * depth; a CoreException stops only this container's listing, silently.
	 */
	private static void addContainer(UpgradeWizardContext context, IContainer container)
	{
        try {
            IResource[] members = container.members();
            for( int i = 0; i < members.length; i++ ) {
            	addResourceToContext( context, members[i] );
            }
        } catch (CoreException ce) {/**/}    		
	}	
	
	/**
	 * Used only on the command-line path; it prints non-empty task and subtask names, and every
	 * other monitor call keeps the no-op behaviour of NullProgressMonitor.
	 */
	private static class SystemOutProgressMonitor extends NullProgressMonitor {
		@Override
		public void beginTask(String name, int totalWork) {
			if (name != null && name.length() > 0)
				System.out.println(name);
		}

		@Override
		public void subTask(String name) {
			if (name != null && name.length() > 0)
				System.out.println(name);
		}
	}	
	
    /**
     * Before each editor is created, the display key it edits is filled from the current harness
     * values so the combo shows the current setting; the selection listeners write harness values
     * back. The list holds the error-handling editor first, then the message-level editor.
     */
    public static List<FieldEditor> getUpgradePreferences(Composite parent) {
        List<FieldEditor> prefs = new ArrayList<FieldEditor>();
        // spacer labels
        new Label(parent, SWT.NONE);
        new Label(parent, SWT.NONE);
        IPreferenceStore store = UpgradePlugin.getDefault().getPreferenceStore();
        // The dialog flag is checked first, so when both flags are true the dialog label is shown.
        if (store.getBoolean("upgradeHarnessShowAbortDialog")) {
            store.setValue("ideErrorHandling", showDialogOnError);
        } else if (store.getBoolean("upgradeHarnessAbortOnError")) {
            store.setValue("ideErrorHandling", abortOnError);
        } else {
            store.setValue("ideErrorHandling", continueOnError);
        }
        ComboFieldEditor errorCombo = new ComboFieldEditor("ideErrorHandling",
                _resourceLoader.resource("errorHandlingLabel", new Object[0]), parent);
        errorCombo.setItems(new String[] {continueOnError, abortOnError, showDialogOnError});
        errorCombo.getComboControl().addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (e.widget instanceof Combo) {
                    Combo combo = (Combo) e.widget;
                    int idx = combo.getSelectionIndex();
                    if (idx != -1) {
                        String sel = combo.getItem(idx);
                        IPreferenceStore store = UpgradePlugin.getDefault().getPreferenceStore();
                        if (sel.equals(continueOnError)) {
                            store.setValue("upgradeHarnessAbortOnError", false);
                            store.setValue("upgradeHarnessShowAbortDialog", false);                            
                        }
                        else if (sel.equals(abortOnError)) {
                            store.setValue("upgradeHarnessAbortOnError", true);
                            store.setValue("upgradeHarnessShowAbortDialog", false);                            
                        }
                        else if (sel.equals(showDialogOnError)) {
                            store.setValue("upgradeHarnessAbortOnError", false);
                            store.setValue("upgradeHarnessShowAbortDialog", true);
                        }
                    }
                }
            }
        });
        prefs.add(errorCombo);

        String level = store.getString("upgradeHarnessMessageLevel");
        // Any stored level other than ERROR or WARNING, including an empty or missing value, maps
        // to the info label; for example, "WARNING" selects msgWarningLevel.
        store.setValue("ideMessageLevel", "ERROR".equals(level) ? msgErrorLevel : "WARNING".equals(level) ? msgWarningLevel : msgInfoLevel);
        ComboFieldEditor combo = new ComboFieldEditor("ideMessageLevel" ,_resourceLoader.resource("upgradeHarnessMessageLevel",new Object[]{}), parent );
        combo.setItems( new String[]{msgInfoLevel, msgWarningLevel, msgErrorLevel} );
        combo.getComboControl().addListener( SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if( e.widget instanceof Combo ) {
                    Combo combo = (Combo)e.widget;
                    int idx = combo.getSelectionIndex();
                    if( idx != -1 ) {
                        String sel = combo.getItem(idx);
                        IPreferenceStore store = UpgradePlugin.getDefault().getPreferenceStore();
                        if( sel.equals( msgInfoLevel ) ) {
                            store.setValue( "upgradeHarnessMessageLevel", "INFO" );
                        }
                        else if( sel.equals(msgWarningLevel) ) {
                            store.setValue( "upgradeHarnessMessageLevel", "WARNING" );
                        }
                        else if( sel.equals(msgErrorLevel) ) {
                            store.setValue( "upgradeHarnessMessageLevel", "ERROR" );                        
                        }
                    }
                }
            }
        });
        prefs.add(combo);
        
        return prefs;
    }
	
	/**
	 * Returns false only when the run is interrupted. It returns true on success and also when a
	 * CoreException is logged; any other failure is rethrown as a RuntimeException.
	 */
	public static boolean runOperationInWorkspaceRunnable( WorkspaceModifyOperation op,
	                                                       Shell activeShell )
	{
        // Adapts the operation to a workspace runnable, turning its checked exceptions into a
        // CoreException with ERROR status so that workspace.run can propagate them.
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run( IProgressMonitor monitor ) throws CoreException {
                try {
                    op.run( monitor );
                }
                catch( InterruptedException ie ) {
                    IStatus status =
                        new Status( IStatus.ERROR, "com.bea.workshop.upgrade81", 0, ie.getLocalizedMessage(), ie );
                    throw new CoreException( status );
                }
                catch( InvocationTargetException ite ) {
                    IStatus status =
                        new Status( IStatus.ERROR, "com.bea.workshop.upgrade81", 0, ite.getLocalizedMessage(), ite );
                    throw new CoreException( status );
                }
                // other exceptions are rethrown unchecked
                catch( Exception ie ) {
                    throw ie;
                }
            }
        };

        // The overridden run ignores fork and the runnable it is given. It executes wr inside
        // workspace.run, with the whole workspace root as the scheduling rule and the AVOID_UPDATE
        // flag.
        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog( activeShell ) {
            public void run( boolean fork,
                             boolean cancelable,
                             IRunnableWithProgress runnable ) throws InvocationTargetException,
                                                                     InterruptedException 
            {
                setCancelable( cancelable );
                try {
                    // aboutToRun and finishedRun bracket the work so the dialog opens and closes
                    // around it; because finishedRun sits in finally, the dialog also closes on
                    // failure.
                    aboutToRun();
                    final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    workspace.run( wr, workspace.getRoot(), IWorkspace.AVOID_UPDATE, getProgressMonitor() );
                }
                catch( CoreException ce ) {
                    throw new InvocationTargetException( ce );
                }
                finally {
                    finishedRun();
                }
            }
        };

        try {
            // op is passed only to satisfy the signature; the overridden run executes wr, which
            // itself calls op.
            progressDialog.run( true, true, op );
        }
        catch( InterruptedException e ) {
            return false;
        }
        catch( InvocationTargetException e ) {
            Throwable te = e.getTargetException();

            // The runnable converts op's checked exceptions into a CoreException, which is logged
            // below; any other wrapped target is rethrown unchecked.
            if( !( te instanceof CoreException ) ) {
                throw new RuntimeException( e.getTargetException() );
            }

            CoreException ce = (CoreException) te;
            UpgradePlugin.logException( ce );
        }

        return true;
    }
	
    /**
     * The upgrader's simple class name is appended to this prefix, so each class gets its own slot
     * in a context; two classes with the same simple name share one slot.
     */
    private static final String CONTEXT_TEMP_DIR_PROP = UpgradeHelper.class.getName() + "CONTEXT_TEMP_DIR_PROP";
    /**
     * The static block below ensures a trailing slash, so appending a class name yields a child of
     * the temp dir; for example, "/tmp" becomes "/tmp/".
     */
    private static String JAVA_TEMP_DIR = System.getProperty("java.io.tmpdir");
    
    static { 
    	if (!(JAVA_TEMP_DIR.endsWith("/")))
    		JAVA_TEMP_DIR += '/';
    }

    /**
     * Get the scratch directory for the upgrader
     * @param context
     * @param clazz - the upgrader class
     * @return the temp dir File
     */
    public static File getTempDir(IUpgrader.IUpgradeContext context,
		Class clazz)
    {
		// A path cached by an earlier call is discarded when the directory no longer exists, so a
		// new one is created below.
		IPath tempDirPath = (IPath)context.getProperty(CONTEXT_TEMP_DIR_PROP + clazz.getSimpleName());
		
		if ((tempDirPath != null) && (tempDirPath.toFile().exists() == false)) {
			context.setProperty(CONTEXT_TEMP_DIR_PROP + clazz.getSimpleName(), null);
			tempDirPath = null;
		}
    	
    	if (tempDirPath == null)
    	{
    		// /tmp/<upgrader_class_name>
    		String tempParentDirName = JAVA_TEMP_DIR+clazz.getSimpleName();
    		IPath tempParentDirPath = new Path(tempParentDirName);
    		File tempParentDir = tempParentDirPath.toFile();
    		// The parent directory is named after the upgrader class and is shared by all targets
    		// and runs.
    		if (tempParentDir.exists() == false)
    			tempParentDir.mkdir();
    		String targetPath = context.getTarget().getName();
    		File tempDir = null;
    		int index = 0;
    		// Picks the first unused suffix starting at 1; if target "Foo" already has "Foo_1" and
    		// "Foo_2", this creates "Foo_3".
    		do
    		{
    			index++;
    			tempDir = new File(tempParentDir,
	        		targetPath + '_' + index);
    		}
    		while(tempDir.exists());
    		tempDir.mkdir();
    		// Cached as an absolute OS path so later calls with the same context reuse this
    		// directory while it exists.
    		context.setProperty(CONTEXT_TEMP_DIR_PROP + clazz.getSimpleName(), Path.fromOSString(tempDir.getAbsolutePath()));
    		return tempDir;
    	}
    	
    	return tempDirPath.toFile();
    	
    }
    
    /**
     * Clean up the scratch directory for the upgrader
     * @param context
     * @param clazz - the upgrader class
     * 
     * Note: If you are generating scratch files, put them in the directory
     * given by a call to getTempDir(...)  This in only cleaned at the end
     * of the upgrade.
     */
    public static void deleteTempFiles(IUpgrader.IUpgradeContext context,
		Class clazz)
    {
		// Nothing happens unless getTempDir was called for this class on this context. The
		// property is left set, and the existence check in getTempDir then forces a new directory.
		IPath tempDirPath = (IPath)context.getProperty(CONTEXT_TEMP_DIR_PROP + clazz.getSimpleName());
		if (tempDirPath != null)	
		{
	    	File file = tempDirPath.toFile();
	    	deleteTempFiles(file);
	    	File parent = file.getParentFile();
			// The class-named parent is removed only when it is empty, so directories left by
			// other targets or runs survive.
			if ((parent != null) && parent.isDirectory() && ((parent.list() == null) || (parent.list().length == 0)))
	    		file.getParentFile().delete();
		}
    }    
    
    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a non-empty directory.
     */
    protected static void deleteTempFiles(File file)
    {
    	if (file == null)
    		return;
    	if (file.isDirectory())
    	{
    		File[] subFiles = file.listFiles();
    		for (int i = 0; i < subFiles.length; i++)
    			deleteTempFiles(subFiles[i]);
    	}
    	file.delete();
    }   

}
