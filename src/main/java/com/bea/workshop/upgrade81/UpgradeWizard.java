/*
 * Runs a multi-page upgrade wizard over a shared data model, with three page types. An optional
 * page picks the EAR project, a preferences page may run a project import on Next, and a report
 * page runs the import and upgrade report and shows the results as a tree. Pages pass state only
 * through data-model properties read by string key: the import context, the upgrade wizard
 * context, the import-needed flag and the chosen EAR name. Long operations run as workspace
 * runnables inside a forked progress dialog, and widget updates go back to the UI thread through
 * runSWT. Contributor pages are gathered lazily into each page's extra-page list, and a static
 * image registry supplies the report icons.
 */
package com.bea.workshop.upgrade81;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.resources.IProjectFilter;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.upgrade81.appimport.operations.IProjectImportContext;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider;
import com.bea.workshop.upgrade81.operations.UpgradeDataModelProvider;
import com.bea.workshop.upgrade81.wizard.FlexibleDataModelWizard;
import com.bea.workshop.upgrade81.wizard.FlexibleDataModelWizardPage;
import com.bea.workshop.upgrade81.wizard.UpgradePreferencePage;
import com.bea.workshop.upgrade81.wizard.UpgradeWizardContext;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

/**
 * UpgradeWizard is the wizard for handling source upgrades.   It consists of a series of
 * wizard pages that guide the user through the upgrade.
 */

public class UpgradeWizard extends FlexibleDataModelWizard {

  /**
   * Resource loader for internationalized strings.
   */
  private static final ResourceLoader _resourceLoader = new ResourceLoader(UpgradeWizard.class);

  /**
   * Special request object for files that don't need an upgrade.
   */
  private static final Object NOOP_UPGRADE_REQUEST = new Object();
  
  /**
   * Special request object for files that need to be added to SCM.
   */
  private static final Object SCM_ADD_REQUEST = new Object();
  
  /**
   * Special request object for files that need to be deleted from SCM.
   */
  private static final Object SCM_DELETE_REQUEST = new Object();
  
  /**
   * Wizard title image
   */
  private ImageDescriptor _wizardImage;

  /**
   * Icons used by wizard pages
   */
  private static final String IMAGE_ERROR_PATH = "icons/error_tsk.gif";
  private static final String IMAGE_WARNING_PATH = "icons/warn_tsk.gif";
  private static final String IMAGE_INFO_PATH = "icons/message_info.gif";
  private static final String IMAGE_FOLDER_PATH = "icons/folder.gif";
  private static final String IMAGE_TASK_PATH = "icons/task.gif";

  /**
   * Each path constant is also the key under which the static block registers its descriptor, so
   * the label provider looks icons up by these same strings.
   */
  private static final String IMAGE_ADD_PATH = "icons/add_obj.gif";
  private static final String IMAGE_DELETE_PATH = "icons/delete_obj.gif";
    
  /**
   * Image registry
   */
  private static ImageRegistry _registry = new ImageRegistry();
  static {
    // Each icon is resolved against the bundle root and registered in turn, which needs
    // UpgradePlugin.getDefault() to return the running plugin when this class is first loaded. If
    // one URL cannot be formed, the exception ends the block, so that icon and all later ones stay
    // unregistered and _registry.get returns null for them.
    try {
      URL root = UpgradePlugin.getDefault().getBundle().getEntry("/");
      URL img = new URL(root, IMAGE_ERROR_PATH);
      _registry.put(IMAGE_ERROR_PATH, ImageDescriptor.createFromURL(img));
      img = new URL(root,IMAGE_WARNING_PATH);
      _registry.put(IMAGE_WARNING_PATH, ImageDescriptor.createFromURL(img));
      img = new URL(root, IMAGE_INFO_PATH);
      _registry.put(IMAGE_INFO_PATH, ImageDescriptor.createFromURL(img));
      img = new URL(root, IMAGE_FOLDER_PATH);
      _registry.put(IMAGE_FOLDER_PATH, ImageDescriptor.createFromURL(img));
      img = new URL(root, IMAGE_TASK_PATH);
      _registry.put(IMAGE_TASK_PATH, ImageDescriptor.createFromURL(img));
      img = new URL(root, IMAGE_ADD_PATH);
      _registry.put(IMAGE_ADD_PATH, ImageDescriptor.createFromURL(img));
      img = new URL(root, IMAGE_DELETE_PATH);
      _registry.put(IMAGE_DELETE_PATH, ImageDescriptor.createFromURL(img));
      
    } catch (MalformedURLException mue) {
      
    }
  }
  
  
  /**
   * Default data model provider for the wizard
   */
  @Override
  protected IDataModelProvider getDefaultProvider() {
    // A new provider instance is created on every call rather than shared.
    return new UpgradeDataModelProvider();
  }

  /**
   * Creates static pages for the wizard.
   * @return list of static pages
   */
  @Override
  protected List<IWizardPage> getStaticPages() {

    // The banner image and the window title share this try block, so a malformed logo URL skips
    // setWindowTitle as well.
    try {
      URL root = UpgradePlugin.getDefault().getBundle().getEntry("/");
      URL wizardImg = new URL(root, "icons/bea_logo.gif");
      _wizardImage = ImageDescriptor.createFromURL(wizardImg);
      setDefaultPageImageDescriptor(_wizardImage);
      setWindowTitle(_resourceLoader.resource("title"));
    } catch (MalformedURLException mue) {}
    
    // Pages are added in this order: the EAR selection page only when checkExistingEARs() is true,
    // then the notification page, then the report page. The list therefore holds two pages or
    // three.
    List<IWizardPage> pages = new ArrayList<IWizardPage>();
    
    // Existing EAR projects, so include the EAR selection page
    if (checkExistingEARs())
      pages.add(new UpgradeEarSelectionPage(getDataModel()));
    
    // The notification page holds the upgrade preferences
    pages.add(new UpgradeNotificationPage(getDataModel()));
    
    // The next page shows the upgrade report
    pages.add(new UpgradeReportPage(getDataModel()));
    
    return pages;
  }

  /**
   * Returning true makes a JFace WizardDialog reserve its progress monitor part for this wizard.
   */
  @Override
  public boolean needsProgressMonitor() {
    return true;
  }
  
  
  /**
   * super is not called, so no page controls are built here and each page creates its control when
   * the dialog first needs it. The upgrade log view is opened with VIEW_CREATE, which creates it
   * without forcing it to the front, and any failure along the chain (for example no active
   * window) is only logged.
   */
  @Override
  public void createPageControls(Composite parent) {
    try {
      IWorkbenchPage page = UpgradePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
      page.showView("com.bea.wlw.upgrade.views.upgradeLogView", null, IWorkbenchPage.VIEW_CREATE);
    } catch (Exception e) {
      UpgradePlugin.logException(e);
    }
  }
  
  
  /**
   * syncExec blocks the calling worker thread until the runnable has finished on the UI thread.
   * When getDisplay() returns null the runnable never runs and no error is reported.
   */
  public static void runSWT(Runnable runnable) {
    Display display = PlatformUI.getWorkbench().getDisplay();
    if (display != null) {
      display.syncExec(runnable);
    }
  }
  
  /**
   * Runs an operation in a workspace runnable with a Progress monitor attached.
   * @param runnable runnable to execute
   * @param shell parent shell
   * @param cancelable true if the dialog is cancelable
   * @return true if the procedure was cancelled.
   */
  public static boolean runOperationInWorkspaceRunnable(IRunnableWithProgress runnable, Shell shell, boolean cancelable) {
    // The runnable is forked (first argument true), so it runs off the UI thread and must go
    // through runSWT to touch widgets. The return value is the dialog monitor's cancel flag. An
    // "Invalid thread access" SWTException, whether thrown directly or wrapped in an
    // InvocationTargetException, still yields that flag. Every other failure is logged and yields
    // false, so callers see it as a run that was not cancelled.
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
    try {
      dialog.run(true,cancelable,runnable);
      return dialog.getProgressMonitor().isCanceled();
    } catch (SWTException se) {
      if (se.getMessage().indexOf("Invalid thread access") != -1) {
        return dialog.getProgressMonitor().isCanceled();
      } else {
        UpgradePlugin.logException(se);
      }
    } catch (InvocationTargetException e) {
      if (e.getTargetException() instanceof SWTException && e.getTargetException().getMessage().indexOf("Invalid thread access") != -1) {
        return dialog.getProgressMonitor().isCanceled();
      } else {
        UpgradePlugin.logException(e);
      }
    } catch (Exception e) {
      UpgradePlugin.logException(e);
    }
    return false;
  }

  /**
   * UpgradeNotificationPage shows the upgrade preferences before the upgrade runs.
   */
  public static class UpgradeNotificationPage extends FlexibleDataModelWizardPage {

    /**
     * Stays null until _getExtraPagesOp runs, and getExtraPages uses that null to decide whether
     * to gather pages.
     */
    private List<IWizardPage> _extraPages;
    /**
     * Created only in createTopLevelComposite; until then it is null, and hasNextPage,
     * getNextPage, exit and storeDefaultSettings skip it.
     */
    private UpgradePreferencePage _preferencePage;

    //help with ctrl-f1
    private static final String HELP_CONTEXT_ID = "." + "source_upgrade_wizard_context";

    /**
     * Constructs a new UpgradeNotificationPage 
     *
     * @param model data model for the page
     */
    public UpgradeNotificationPage(IDataModel model) {
      super(model, "upgradeNotificationPage");

      setTitle(_resourceLoader.resource("pagePreferenceTitle"));
      setDescription(_resourceLoader.resource("pagePreferenceDescription"));

    }

    @Override
    protected String[] getValidationPropertyNames() {
      return null;
    }

    @Override
    protected boolean hasNextPage() {
      // Next is enabled only while the embedded preference page accepts leaving; before the
      // controls exist nothing blocks it.
      if (_preferencePage != null) {
        return _preferencePage.okToLeave();
      } else {
        return true;
      }
    }

    
    @Override
    public IWizardPage getNextPage() {
      // Store any changes done on the preference page
      // in the project preferences.
      if (_preferencePage != null) {
        // Preferences are saved first, so they are stored even when the import below is cancelled
        // and the wizard stays on this page.
        _preferencePage.performOk();
      }
      
      // If there is a project import remaining, then run the
      // operation in a workspace runnable
      if (getDataModel().isProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED") &&
          getDataModel().getBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED") &&
          !UpgradeSvc.get().getWizardContributors().isEmpty()) {
        
          // Reached only when the import-needed property exists and is true and at least one
          // wizard contributor is registered. A cancelled import returns null, and a JFace
          // WizardDialog then stays on the current page.
          boolean cancelled = runOperationInWorkspaceRunnable(_op,getShell(),true);

        if (cancelled)
          return null;
      } 
      
      return super.getNextPage();
    }
    
    /**
     * Called from the import runnable's finally block when the monitor was cancelled, so it runs
     * on the progress dialog's worker thread. It raises the import-needed flag again so the next
     * Next press reruns the import. It schedules a job that deletes the imported projects and
     * clears registered imports, then clears the upgrade requests and marks the wizard context
     * uninitialised.
     */
    private void handleCancel() {

      // If the user cancels the wizard, then put the operation back into the queue
      // so they have a chance to choose again.
      getDataModel().setBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED", true);

      // The cleanup runs as a separate job and not inline, because the caller is still inside the
      // workspace operation.
      Job j = new Job("add library modules to ear") {

        @Override
        protected IStatus run(IProgressMonitor monitor) {
          try {
            IDataModel _model = getDataModel();            
            if(_model !=null && _model.isProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT")) {
              IProjectImportContext context = (IProjectImportContext)_model.getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
              if(context!=null) {
                context.deleteImportedProjects(null);    
                context.clearAllRegisterImports();
              }
            }
            return Status.OK_STATUS;
          }
        
          catch (Exception ce) {
            // Any exception becomes an ERROR status wrapping it, so the job ends normally and does
            // not throw.
            return new Status(
                IStatus.ERROR,
                UpgradePlugin.getDefault().toString(),
                IStatus.OK,
                "Could not delete project!",
                ce);
            
          }

        }
        
      };

        
      // The workspace-root rule conflicts with the root rule held by the enclosing IWorkspace.run,
      // so the deletion cannot start until that operation has released the workspace.
      j.setRule(ResourcesPlugin.getWorkspace().getRoot());
      j.schedule();

      
      // Reset the wizard context so it can reinitialize itself.
      IUpgradeWizardContext upgradeContext = (IUpgradeWizardContext)getDataModel().getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
      // The list returned by getUpgradeRequests is cleared in place, so this relies on the context
      // handing out its own mutable list.
      upgradeContext.getUpgradeRequests().clear();
      upgradeContext.set_initialized(false);
    
    }
    
   /**
    * Runnable that performs a EAR/WAR/EJB project import for upgrade processing.
    */

    private IRunnableWithProgress _op = new IRunnableWithProgress() {

      // Runs the project import as one workspace operation, so resource change notifications from
      // the import are batched until it ends.
      public void run(IProgressMonitor monitor) {
        
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
          public void run(IProgressMonitor monitor) {
            IProjectImportContext importContext = (IProjectImportContext)getDataModel().getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
            
            try {              
              
              if (importContext!=null) {
                // The task has 100 units and the import gets 90 of them. The remaining 10 are
                // filled only by monitor.done().
                monitor.beginTask("",100);

                importContext.performProjectImport(new SubProgressMonitor(monitor,90,SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), null);                
                
                IUpgradeWizardContext upgradeContext = (IUpgradeWizardContext)getDataModel().getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
                // Initialisation of the wizard context is skipped after a cancel and requires the
                // context to be an UpgradeWizardContext instance, because of the cast.
                if (upgradeContext != null && !monitor.isCanceled()) {
                  ((UpgradeWizardContext)upgradeContext).ensureInitialized();
                }
              }
            }
            finally {         
                // Projects are closed and the monitor finished even when the import throws. The
                // cancel check comes last, so handleCancel sees projects already closed.
                if (importContext!=null) {
                  importContext.closeProjects(monitor);
                }
                monitor.done();
                if (monitor.isCanceled()) {
                  handleCancel();
                }
              }
            }
          };
        
          try {
            // A CoreException from the workspace run is only logged, and
            // runOperationInWorkspaceRunnable then reports the run as not cancelled.
            ResourcesPlugin.getWorkspace().run(runnable,monitor);
          }
          catch (CoreException ce) {
            UpgradePlugin.logException(ce);
          }
        }

      };

      
      /**
       * Runnable that handles the extra pages.
       */
      private IRunnableWithProgress _getExtraPagesOp = new IRunnableWithProgress() {
        
        // Opens the import projects (10 of 100 units), looks up the contributors that match the
        // current upgrade requests, and collects each contributor's pages with the flag true. The
        // report page uses false for the same call. Projects are closed again in the finally
        // block. The whole run is skipped if the monitor is already cancelled.
        public void run(IProgressMonitor monitor) {
          
          IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) {
              IProjectImportContext importContext=null;
              if (getDataModel().isProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT"))
                importContext = (IProjectImportContext)getDataModel().getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
              
              try {
                
                monitor.beginTask("",100);
                
                if (importContext!=null)
                  importContext.openProjects(new SubProgressMonitor(monitor,10));

                

                // This context is used without a null check, so the wizard-context property must
                // be set before this runnable runs.
                IUpgradeWizardContext context = (IUpgradeWizardContext)getDataModel().getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
                
                //Now get the contributors and additional pages if any 
                List<IWizardPageContributor> contributors = 
                  UpgradeSvc.get().getWizardContributorsFromRequests(context.getUpgradeRequests());

                //Once we get the contributors we get the additional pages from the contributors
                //this will check with the datamodel if a page needs to be contributed or not.
                _extraPages = new ArrayList<IWizardPage>();
                // _extraPages is replaced with a fresh list on every run, so pages from an earlier
                // run are dropped. If anything before this point throws, the field keeps its
                // previous value.
                for (IWizardPageContributor contributor : contributors) {
                  _extraPages.addAll(contributor.getPages(getDataModel(),true));
                }                
              }
              
              finally {
                if (importContext!=null) {
                  importContext.closeProjects(monitor);
                }
                monitor.done();
              }
              
            }
          }; 
          try {
            if (!monitor.isCanceled())
              ResourcesPlugin.getWorkspace().run(runnable,monitor);
          }
          catch (CoreException ce) {
            UpgradePlugin.logException(ce);
          }
        }
      };
      
    /**
     * Gathers pages only on the first call, through an uncancellable dialog. It can still return
     * null if the runnable was skipped or threw before assigning the list.
     */
    public List<IWizardPage> getExtraPages() {
      if (_extraPages == null)
        runOperationInWorkspaceRunnable(_getExtraPagesOp,getShell(),false);

      return _extraPages;
    }
    @Override
    protected Composite createTopLevelComposite(Composite parent) {
      // One column with 5-pixel side margins that fills the page. The embedded preference page
      // draws its own controls inside it.
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.marginLeft = 5;
      layout.marginRight = 5;
      layout.numColumns = 1;
      composite.setLayout(layout);

      composite.setLayoutData(new GridData(GridData.FILL_BOTH));

      // The help context id is the package-style prefix joined to HELP_CONTEXT_ID, whose leading
      // dot separates the two parts.
      _preferencePage = new UpgradePreferencePage(false,"com.bea.workshop.upgrade81" + HELP_CONTEXT_ID);

      // The wizard context is dereferenced directly, so it must be in the model before this page's
      // controls are created.
      IUpgradeWizardContext context = (IUpgradeWizardContext)getDataModel().getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");

      List<IUpgradeWizardContext.IUpgradeRequest> requests = context.getUpgradeRequests();

      // With no upgrade requests, setRequestScope is not called and the preference page keeps its
      // own default scope.
      if (!requests.isEmpty()) {
        _preferencePage.setRequestScope(requests);
      }

      _preferencePage.createControl(composite);
      return composite;

    }

    @Override
    protected void enter() {
      super.enter();
    }

    @Override
    protected void exit() {
      // Stores preferences before the base exit logic runs, just as getNextPage and
      // storeDefaultSettings do. performOk may therefore run more than once for a single visit.
      if (_preferencePage != null) {
        _preferencePage.performOk();
      }
      super.exit();
    }

    @Override
    public void storeDefaultSettings() {
      super.storeDefaultSettings();
      if (_preferencePage != null) {
        _preferencePage.performOk();
      }
    }
  }
  
  /**
   * Lets the user either type a new EAR project name or pick an accessible EAR project from a
   * list, chosen by two radio buttons. Both paths write the name through setSelectEarProjectName,
   * which keeps upgradeEarProjectName and the IMPORT_EAR_PROJECT_NAME property equal.
   */
  public static class UpgradeEarSelectionPage extends FlexibleDataModelWizardPage {

    public static final String WIDGET_NAME_EAR_SELECTION_LIST = "UpgradeEarSelectionList";
    
    /**
     * Returns null, unlike the other two pages, which build their lists lazily.
     */
    @Override
    public List<IWizardPage> getExtraPages() {
      return null;
    }

    @Override
    protected boolean hasNextPage() {
      return true;
    }
    
    /**
     * Reads the application file path from the model and asks a WorkspaceHelper built from it for
     * the EAR name used to prefill the text field.
     */
    private  String getInitialUpgradeEARName() {
      String workFile = this.getDataModel().getStringProperty("IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
      ProjectImportDataModelProvider.WorkspaceHelper helper = new ProjectImportDataModelProvider.WorkspaceHelper(workFile);      
      return helper.getEarName();
    }

    @Override
    public IWizardPage getNextPage() {
      // The stored name is reconciled before moving on. If it matches an existing EAR project
      // after trimming, that project's own name is stored; otherwise the trimmed text is stored.
      // For example, "  app " with no project named "app" stores "app", and with an existing
      // project "app" it stores that project's name.
      UpgradeEarSelectContentProvider cp = (UpgradeEarSelectContentProvider)this._listViewer.getContentProvider();
      String prjname = this.upgradeEarProjectName ;
      IProject earprj = cp.getEarProject(prjname);
      String earname = earprj==null?prjname.trim():earprj.getName();
      this.getDataModel().setProperty("IProjectImportDataModelProperties.IMPORT_EAR_PROJECT_NAME", earname);

      return super.getNextPage();
    }

    @Override
    protected String[] getValidationPropertyNames() {
      return null;
    }

    private ListViewer _listViewer;
    private String upgradeEarProjectName;

    private Button _createNewEar;
    private Button _selectExistingEar;
    private Text earProjectNameField;

    /**
     * Index of the last valid list selection, starting at 0, which is restored when the user
     * switches back to the existing-EAR radio.
     */
    private int currentSelectIndex = 0;
    
    /**
     * Constructs a new UpgradeEarSelectionPage 
     *
     * @param model data model for the page
     */
    public UpgradeEarSelectionPage(IDataModel model) {
      super(model,"upgradeSelectionPage");
      

      
      setTitle(_resourceLoader.resource("earSelectTitle"));
      setDescription(_resourceLoader.resource("earSelectDescription"));

    }

    @Override
    protected Composite createTopLevelComposite(Composite parent) {
      Composite composite = new Composite(parent,SWT.NONE);

      GridLayout layout = new GridLayout();
      layout.marginLeft = 5;
      layout.marginRight = 5;
      layout.numColumns = 2;
      composite.setLayout(layout);
      
      
      // The new-EAR radio starts selected. Its listener compares the source button's text with the
      // label resource to confirm which radio fired.
      this._createNewEar = new Button(composite,SWT.RADIO);
      this._createNewEar.setText(_resourceLoader.resource("earProjectNameLabel"));
      this._createNewEar.setSelection(true);
      this._createNewEar.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) { // Handles mouse clicks
          Button but = (Button) event.getSource();
          String btname = but.getText();
          
          if(btname.equals(_resourceLoader.resource("earProjectNameLabel"))) {
            _selectExistingEar.setSelection(false);
            _listViewer.getList().setEnabled(false);
            
            earProjectNameField.setEnabled(true);
            _createNewEar.setSelection(true);
            // The page is complete only when the trimmed name is non-empty, and the warning is
            // shown otherwise; a blank field therefore blocks Next.
            String name = earProjectNameField.getText().trim();
            setSelectEarProjectName(name);
            setPageComplete(name.length() > 0);
            setErrorMessage(name.length() > 0 ? null : _resourceLoader.resource("earSelectWarning"));
          }
          
        }
      });
      
      
      // The initial name is stored and shown before the modify listener is attached, so this
      // setText does not trigger modifyText. enter() checks the field instead.
      this.earProjectNameField = new Text(composite,SWT.BORDER);
      this.setSelectEarProjectName(getInitialUpgradeEARName());      
      earProjectNameField.setText(upgradeEarProjectName);
      
      
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.grabExcessHorizontalSpace=true;
      this.earProjectNameField.setLayoutData(data);   
      this.earProjectNameField.addModifyListener(new ModifyListener()  {

        public void modifyText(ModifyEvent event) {
          // An empty or blank field returns early, so upgradeEarProjectName and the model keep the
          // last non-empty name.
          String text = earProjectNameField.getText();
          
          // Empty text blocks the page; otherwise the trimmed text is stored and the page stays
          // complete.
          if (text == null || text.trim().length() == 0) {
            setErrorMessage(_resourceLoader.resource("earSelectWarning")); 
            setPageComplete(false);
            return;
          }
          setPageComplete(true);
          setErrorMessage(null);
          setSelectEarProjectName(text.trim());
          // Matching uses the untrimmed text, so " app" with a leading space does not match a
          // project named "app", even though "app" is stored.
          higLightIfMatched(text);
        }
          
        // getElements ignores its argument and returns the cached EAR array, so a throwaway object
        // is passed. The viewer's input must already be set, or the array is null. An exact match
        // shows an information message; otherwise the message is cleared.
        private void higLightIfMatched(String inputear) {
          IContentProvider data = _listViewer.getContentProvider();
          UpgradeEarSelectContentProvider pdata = (UpgradeEarSelectContentProvider)data;
          IProject[] ears = (IProject[])pdata.getElements(new Object());
          boolean matchedinput = false;
          for (IProject project : ears) {
            if(inputear.equals(project.getName())) {
              setMessage(_resourceLoader.resource("earSelectExisting",inputear),IMessageProvider.INFORMATION);
              matchedinput = true;
              break;
            }
          }
          if(!matchedinput) {
            setMessage(null, IMessageProvider.INFORMATION);
          }
        }

      });
      
      
      // The existing-EAR radio spans both columns so it sits on its own row.
      this._selectExistingEar = new Button(composite,SWT.RADIO);
      GridData gridData = new GridData();
      gridData.horizontalSpan=2;
      this._selectExistingEar.setSelection(false);
      this._selectExistingEar.setText(_resourceLoader.resource("earSelectContentLabel"));
      this._selectExistingEar.setLayoutData(gridData);
      this._selectExistingEar.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) { // Handles mouse clicks
          Button but = (Button) event.getSource();
          String btname = but.getText();
          
          if(btname.equals(_resourceLoader.resource("earSelectContentLabel"))) {
            earProjectNameField.setEnabled(false);
            _createNewEar.setSelection(false);
            
            _listViewer.getList().setEnabled(true);
            _selectExistingEar.setSelection(true);
            // Restores the remembered index. With an empty list, getElementAt returns null, so the
            // stored name and the page's completeness are left unchanged.
            _listViewer.getList().setSelection(currentSelectIndex);
            Object ear = _listViewer.getElementAt(currentSelectIndex);
            if (ear instanceof IProject) {
              setSelectEarProjectName(((IProject) ear).getName());
              setPageComplete(true);
              setErrorMessage(null);
            }
          }
          
        }
      });

       
      // The list starts disabled to match the initial new-EAR radio. Setting the workspace as
      // input makes the content provider collect the EAR projects.
      _listViewer = new ListViewer(composite);
      gridData = new GridData(GridData.FILL_BOTH);
      gridData.horizontalSpan=2;
      _listViewer.getControl().setLayoutData(gridData);
      _listViewer.setContentProvider(new UpgradeEarSelectContentProvider());
      _listViewer.setLabelProvider(new UpgradeEarSelectLabelProvider());
      _listViewer.getList().setData("name", WIDGET_NAME_EAR_SELECTION_LIST);
      _listViewer.getList().setEnabled(false);
      
      _listViewer.setInput(ResourcesPlugin.getWorkspace());
      _listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
          IStructuredSelection selection = (IStructuredSelection)event.getSelection();
          Object select = selection.getFirstElement();
          if (select != null && select instanceof IProject) {
            IProject ear = (IProject) select;
            getDataModel().setProperty("IProjectImportDataModelProperties.IMPORT_EAR_PROJECT_NAME",
                                       ear.getName());     
            setSelectEarProjectName(ear.getName());
            // Only a valid index (not -1) replaces currentSelectIndex, so clearing the selection
            // keeps the last choice.
            int selected = _listViewer.getList().getSelectionIndex();
            if(selected!=-1) {
              currentSelectIndex = selected;
            }
          }
        }
      });
     
      return composite;
      
    }
    
   /**
    * The only writer of upgradeEarProjectName. Every path that picks a name also pushes it into
    * the model.
    */
   private void setSelectEarProjectName(String earprj) {
     this.upgradeEarProjectName = earprj;
     this.getDataModel().setProperty("IProjectImportDataModelProperties.IMPORT_EAR_PROJECT_NAME",earprj);
   }
    
    /**
     * Checks only the text field, whichever radio is selected.
     */
    private boolean checkRequiredField() {
      String ear = earProjectNameField.getText();
      
      if (ear == null || ear.trim().length() == 0) {

        return false;
        }
      
      return true;
    }


    @Override
    protected void enter() {
      super.enter();
      // An empty field marks the page incomplete with a warning. A non-empty field leaves the
      // current completeness as it is.
      if (!checkRequiredField()) {
        setErrorMessage(_resourceLoader.resource("earSelectWarning")); 
        setPageComplete(false);
      }
    }

    @Override
    protected void exit() {
      super.exit();

    }

    @Override
    public void storeDefaultSettings() {
      super.storeDefaultSettings();
    }         

  }

  /**
   * ListViewer content provider listing the accessible EAR projects of the workspace.
   */
  private static class UpgradeEarSelectContentProvider implements IStructuredContentProvider {


    /**
     * Null until inputChanged receives a workspace. getElements and getEarProject both read this
     * array.
     */
    private IProject[] projects= null;
    
    
    public Object[] getElements(Object input) {
      return projects;
    }

    /**
     * A null or blank name returns null without touching projects. Otherwise the trimmed name is
     * compared exactly with each project name, and the first match is returned.
     */
    public IProject getEarProject(String prjname) {
     if(prjname==null||prjname.trim().length()==0) {
       return null;
     }
     prjname = prjname.trim();
     for (IProject project : projects) {
      if(prjname.equals(project.getName())) {
        return project;
      }
    }
     return null;
    }
    public void dispose() {}

    /**
     * The new input must be an IWorkspace, because of the cast. Every root project that is
     * accessible and passes the EAR filter is kept. A null input resets the array to null.
     */
    public synchronized void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      if (newInput != null) {
        IProjectFilter earfilter = WtpProjectUtil.createEarProjectFilter();
        IWorkspace ws = (IWorkspace) newInput;
        
        List<IProject> projectsList = new ArrayList<IProject>();
        
        for (IProject project : ws.getRoot().getProjects()) {
          if (project.isAccessible() && earfilter.check(project)) {
            projectsList.add(project);
          }
        }
        
        
        projects = projectsList.toArray(new IProject[projectsList.size()]);
        
      } else {
        projects = null;
      }
    }
  }

  private static class UpgradeEarSelectLabelProvider extends LabelProvider {
    /**
     * Projects are labelled by name; any other element gets a null label.
     */
    public String getText(Object item) {
      if(item instanceof IProject) {
        IProject earprj = (IProject)item;
        return earprj.getName();
      }
      return null;
    }
  }
  
  
  /**
   * UpgradeReportPage shows the results of an import as a tree.
   */
  public static class UpgradeReportPage extends FlexibleDataModelWizardPage {

    /**
     * Null until the extra-page runnable has run once; enter, hasNextPage and getExtraPages all
     * test it.
     */
    private List<IWizardPage> _extraPages;

    public static final String WIDGET_NAME_PREVIEW_REPORT_TREE = "UpgradePreviewReportTree";

    /**
     * Constructs a new UpgradeReportPage 
     * 
     * @param model data model for the page
     */
    public UpgradeReportPage(IDataModel model) {
      super(model, "upgradeReportPage");

      setTitle(_resourceLoader.resource("pageReportTitle"));
      setDescription(_resourceLoader.resource("pageReportDescription"));
    }

    @Override
    protected String[] getValidationPropertyNames() {
      return null;
    }
    
    
    
    private TreeViewer _treeViewer;
    private boolean _listenerInstalled;
    
    /**
     * Holds the status from performUpgradeReport. enter resets it to OK before each run so an
     * earlier fatal status cannot close the wizard later.
     */
    private IStatus _lastStatus;

    
    /**
     * Installs the page change listener the first time the page visibility changes.
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {
      // The page-change listener is added only on the first call, and only when the container
      // implements IPageChangeProvider, as a JFace WizardDialog does.
      super.setVisible(visible);
      if (!_listenerInstalled) {
        _listenerInstalled = true;
        IWizardContainer container = getContainer();
        if (container instanceof IPageChangeProvider) {
          ((IPageChangeProvider)container).addPageChangedListener(_listener);
        }
      }
    }

    @Override
    protected boolean hasNextPage() {
      
      // Before extra pages are gathered Next stays enabled. Afterwards it depends on getNextPage
      // returning a page.
      if (_extraPages == null)
        return true;
      
      return getNextPage() != null;
    }
    
    
    
    @Override
    protected void enter() {
      super.enter();
      
      
       //run the upgrade action in the background
      _lastStatus = Status.OK_STATUS;
      // The upgrade runs again each time the page is entered, and the call blocks until the
      // progress dialog closes.
      boolean canceled = runOperationInWorkspaceRunnable(_op,getShell(), true);
      
      if (canceled) {
        
        // A fatal status closes the wizard, anything else goes back to the previous page
        if (_lastStatus.getCode() == IUpgrader.IUpgradeContext.MessageType.PLUGIN_FATAL.ordinal() ||  
            _lastStatus.getCode() == IUpgrader.IUpgradeContext.MessageType.UPGRADE_FATAL.ordinal()) {
          // The status code is compared with the enum ordinals, so performUpgradeReport must put
          // the MessageType ordinal in the status code for a fatal result to close the dialog.
          if (getContainer() instanceof WizardDialog) {
            ((WizardDialog)getContainer()).close();
            return;
          }
        }
        
        // showPage records the current page as the shown page's previous page, so without
        // restoring oldPrev the previous page's Back button would lead back to this report page.
        IWizardPage prev = getPreviousPage();
        IWizardPage oldPrev = prev.getPreviousPage();        
        getContainer().showPage(prev);
        prev.setPreviousPage(oldPrev);
        return;
      }
      
      //only want to run this the first time, null means its only been gone through once
      if (getContainer()!=null&&_extraPages == null){
        // Gathers contributor pages once, then updateButtons refreshes Next and Finish, since
        // hasNextPage now depends on getNextPage.
        runOperationInWorkspaceRunnable(_getExtraPagesOp, getShell(), false);        
        getContainer().updateButtons();
      }
      
    }
    
    /**
     * Pages for the wizard
     * @return pages to be contributed by selected resources.
     */
    public List<IWizardPage> getExtraPages() {
      // Same lazy rule as on the notification page: a null list triggers one uncancellable run,
      // which may still leave it null on failure.
      if (_extraPages == null)
        runOperationInWorkspaceRunnable(_getExtraPagesOp,getShell(),false);
      
      return _extraPages;
    }
    
    
   /**
    * Runnable that performs the Upgrade in the background
    */

    private IRunnableWithProgress _op = new IRunnableWithProgress() {

      // Opens the import projects, reruns the import, then asks the wizard context for the upgrade
      // report. Progress is split as 5 units for opening, 100 for the import and 100 for the
      // report, under a 200-unit task.
      public void run(IProgressMonitor monitor) {
        
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
          public void run(IProgressMonitor monitor) {
            IDataModel model = getDataModel();
            IProjectImportContext importContext = null;
              
            if (model.isProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT"))
              importContext = (IProjectImportContext)model.getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
            
            try {              
              
              monitor.beginTask("",200);
              
              if (importContext!=null) {
                importContext.openProjects(new SubProgressMonitor(monitor,5));
                importContext.performProjectImport(new SubProgressMonitor(monitor,100,SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), null);                
              }
              IUpgradeWizardContext context = (IUpgradeWizardContext)model.getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
              
              if (context != null) {
                // _lastStatus is written on the worker thread and read by enter after the dialog
                // returns.
                _lastStatus = context.performUpgradeReport(new SubProgressMonitor(monitor,100,SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                
                // The tree is rebuilt on the UI thread because the runnable runs on a forked
                // worker. Expanding to level 2 shows the root's direct children.
                Runnable r = new Runnable() {
                  public void run() {
                    if (_treeViewer != null) {
                      _treeViewer.setInput(buildTreeModel());
                      _treeViewer.expandToLevel(2);
                    }
                  }
                };
                
                // After a cancel the tree keeps its previous input.
                if (!monitor.isCanceled())
                  runSWT(r);
              }
               
            }
            finally {         
                if (importContext!=null) {
                  importContext.closeProjects(monitor);
                }
                monitor.done();
              }
            }
          };
        
          try {
            if (!monitor.isCanceled())
              ResourcesPlugin.getWorkspace().run(runnable,monitor);
          }
          catch (CoreException ce) {
            UpgradePlugin.logException(ce);
          }
        }

      };

      /**
       * Runnable that handles the extra pages.
       */
      private IRunnableWithProgress _getExtraPagesOp = new IRunnableWithProgress() {
        
        // Same as the notification page's version except that contributors are asked with false.
        // It also runs even when the monitor is already cancelled.
        public void run(IProgressMonitor monitor) {
          
          IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) {
              IProjectImportContext importContext = null;              
              if (getDataModel().isProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT"))
                importContext = (IProjectImportContext)getDataModel().getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
              
              try {
                
                monitor.beginTask("",100);
                
                if (importContext!=null)
                  importContext.openProjects(new SubProgressMonitor(monitor,10));
                
                IUpgradeWizardContext context = (IUpgradeWizardContext)getDataModel().getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
                
                //Now get the contributors and additional pages if any
                List<IWizardPageContributor> contributors = 
                  UpgradeSvc.get().getWizardContributorsFromRequests(context.getUpgradeRequests());

                //Once we get the contributors we get the additional pages from the contributors
                //this will check with the datamodel if a page needs to be contributed or not.
                _extraPages = new ArrayList<IWizardPage>();
                for (IWizardPageContributor contributor : contributors) {
                  _extraPages.addAll(contributor.getPages(getDataModel(),false));
                }                
              }
              
              finally {
                if (importContext!=null) {
                  importContext.closeProjects(monitor);
                }
                monitor.done();
              }
              
            }
          }; 
          try {
            ResourcesPlugin.getWorkspace().run(runnable,monitor);
          }
          catch (CoreException ce) {
            UpgradePlugin.logException(ce);
          }
        }
        
      };

    

   
    @Override
    protected Composite createTopLevelComposite(Composite parent) {
      // A caption label above a tree that fills the page. The tree has no input until the upgrade
      // runnable finishes.
      Composite composite = new Composite(parent, SWT.NONE);

      GridLayout layout = new GridLayout();
      layout.marginLeft = 5;
      layout.marginRight = 5;
      layout.numColumns = 1;
      composite.setLayout(layout);

      Label label = new Label(composite,SWT.NONE);
      label.setText(_resourceLoader.resource("reportStepTextLabel"));

      _treeViewer = new TreeViewer(composite);
      _treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
      _treeViewer.setContentProvider(new UpgradeReportContentProvider());
      _treeViewer.setLabelProvider(new UpgradeReportLabelProvider());
      _treeViewer.getTree().setData("name", WIDGET_NAME_PREVIEW_REPORT_TREE);
      

      return composite;
    }
    
    /**
     * Whenever the container switches to this page's previous page and that page's control is not
     * visible, the listener forces it visible.
     */
    private IPageChangedListener _listener = new IPageChangedListener() {
      public void pageChanged(PageChangedEvent event) {
        Object o = event.getSelectedPage();
        IWizardPage prev = getPreviousPage();
        
        if (prev.equals(o)) {
          IWizardPage page = (IWizardPage)o;
          if (!page.getControl().isVisible()) {
            page.setVisible(true);
          }
        }
      }
    };
    
    /**
     * Builds the tree model for the Upgrade Report page from the upgrade requests of the wizard context.
     * @return the tree model for the upgrade page
     */
    
    private TreeModel buildTreeModel() {
      
      // The root's user object is a String, so the label provider shows the resource text with the
      // task icon. The three group nodes wrap the sentinel objects, which the providers recognise
      // by identity.
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(_resourceLoader.resource("sourceUpgradeActions"));
      DefaultMutableTreeNode noopUpgradeNode = new DefaultMutableTreeNode(NOOP_UPGRADE_REQUEST);
      DefaultMutableTreeNode scmDeleteNode = new DefaultMutableTreeNode(SCM_DELETE_REQUEST);
      DefaultMutableTreeNode scmAddNode = new DefaultMutableTreeNode(SCM_ADD_REQUEST);
      
      IUpgradeWizardContext context = (IUpgradeWizardContext)getDataModel().getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
      
      DefaultTreeModel model = new DefaultTreeModel(rootNode);
      
      
      // Requests that need an upgrade go directly under the root. The others go under the
      // no-upgrade group only when an upgrader exists for their target, and otherwise are left out
      // of the tree. Child statuses and SCM nodes are still built for every request.
      for (IUpgradeWizardContext.IUpgradeRequest request:context.getUpgradeRequests()) {
        
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(request);
        request.getTarget().getName();
        if (request.getUpgradeNeeded()) {
          rootNode.add(node);
        } else {
          if (UpgradeSvc.get().upgraderExists(request.getTarget())) {
            noopUpgradeNode.add(node);
          }
        }
        
        IStatus status = request.getStatus();

        // Only a multi-status adds children, one node per child status in order; a plain status
        // adds nothing.
        if (status.isMultiStatus()) {
          for (IStatus child:status.getChildren()) {
            node.add(new DefaultMutableTreeNode(child));
          }
        }
        
        List<IUpgradeWizardContext.ISCMRequest> scmRequests = request.getSCMRequests();
        // SCM adds and deletes are pooled into their groups from every request, whether or not the
        // request itself was placed in the tree. Any other operation is ignored.
        for (IUpgradeWizardContext.ISCMRequest scm:scmRequests) {
          if (scm.getOperation() == IUpgrader.IUpgradeContext.SCMOperation.ADD) {
            scmAddNode.add(new DefaultMutableTreeNode(scm)); 
          } else if (scm.getOperation() == IUpgrader.IUpgradeContext.SCMOperation.DELETE) {
            scmDeleteNode.add(new DefaultMutableTreeNode(scm));
          }
        }                

      }
      
      // Groups are attached only when non-empty, after all direct request nodes, in the order add,
      // delete, no-upgrade. For example, request A needs an upgrade and has one SCM add, request B
      // needs none but has an upgrader, and request C has neither. The root then holds A, the add
      // group with one node, and the no-upgrade group holding B; C does not appear.
      if (scmAddNode.getChildCount() > 0) 
        rootNode.add(scmAddNode);
      
      if (scmDeleteNode.getChildCount() > 0) 
        rootNode.add(scmDeleteNode);
      
      
      if (noopUpgradeNode.getChildCount()>0) {
        rootNode.add(noopUpgradeNode);
      }
      
 
      return model;
      
    }

  }
    
  /**
   * TreeViewer content provider for the Upgrade Report Page.
   */
  private static class UpgradeReportContentProvider implements ITreeContentProvider {

    /**
     * Caches the last TreeModel passed to getElements, so a later call with any other input
     * returns the cached root.
     */
    private TreeModel _model;
    
    /**
     * Copies the node's children, in enumeration order, into a new array. It returns null for a
     * leaf or for any non-TreeNode element.
     */
    public Object[] getChildren(Object o) {

      if ((o instanceof TreeNode)) {
        TreeNode node = (TreeNode)o;
        if (node.getChildCount() > 0) {
          Object[] children = new Object[node.getChildCount()];
          int i = 0;
          Enumeration e = node.children();
          while(e.hasMoreElements()) {
            children[i++] = e.nextElement();
          }
          return children;
        }
      }
      
      return null;
    }

    public Object getParent(Object o) {
      if (o instanceof TreeNode)
        return ((TreeNode)o).getParent();
      
      return null;
    }

    public boolean hasChildren(Object o) {

      // DefaultMutableTreeNode.isLeaf is true exactly when a node has no children, so this matches
      // getChildren.
      if (o instanceof TreeNode)
        return !((TreeNode)o).isLeaf();

      return false;
    }

    public void dispose() {}

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * The viewer shows a single top element, the model's root node.
     */
    public Object[] getElements(Object element) {
      if (element instanceof TreeModel) {
        _model = (TreeModel)element;
      }
      
      if (_model != null) 
        return new Object[] {_model.getRoot()};
      
      return null;
    }
    
  }
  
  /**
   * LabelProvider for the Upgrade Report Page TreeViewer
   */
  private static class UpgradeReportLabelProvider extends LabelProvider {
    
    
    @Override
    public Image getImage(Object element) {
      // Requests and statuses use their severity icon and group sentinels use the folder icon.
      // Strings, which appear only at the root, use the task icon, and SCM requests use the add or
      // delete icon. Anything else falls back to the base provider.
      if (element instanceof DefaultMutableTreeNode) {
        Object o = ((DefaultMutableTreeNode)element).getUserObject();
        
        if (o instanceof IUpgradeWizardContext.IUpgradeRequest) {
          IUpgradeWizardContext.IUpgradeRequest request = (IUpgradeWizardContext.IUpgradeRequest)o;
          return getStatusImage(request.getStatus());
        } else if (o instanceof IStatus) {
          return getStatusImage((IStatus)o);
        } else if (o == NOOP_UPGRADE_REQUEST || o == SCM_DELETE_REQUEST || o == SCM_ADD_REQUEST) {
          return _registry.get(IMAGE_FOLDER_PATH);
        } else if (o instanceof String) {
          return _registry.get(IMAGE_TASK_PATH);
        } else if (o instanceof IUpgradeWizardContext.ISCMRequest) {
          IUpgradeWizardContext.ISCMRequest scm = (IUpgradeWizardContext.ISCMRequest)o;
          if (scm.getOperation()==IUpgrader.IUpgradeContext.SCMOperation.ADD)
            return _registry.get(IMAGE_ADD_PATH);
          else if (scm.getOperation() == IUpgrader.IUpgradeContext.SCMOperation.DELETE)
            return _registry.get(IMAGE_DELETE_PATH);
        }
      } 
      return super.getImage(element);
    }
    
    public String getText(Object value) {
      if (value instanceof DefaultMutableTreeNode) {
        Object o = ((DefaultMutableTreeNode)value).getUserObject();

        if (o instanceof IUpgradeWizardContext.IUpgradeRequest) {
          IUpgradeWizardContext.IUpgradeRequest request = (IUpgradeWizardContext.IUpgradeRequest)o;
          // A request that needs an upgrade shows its full workspace path with platform
          // separators, for example /P/src/F.java, while one in the no-upgrade group shows only
          // F.java.
          if (!request.getUpgradeNeeded()) {
            return request.getTarget().getName();
          } else {
            return request.getTarget().getFullPath().toOSString();
          }
        } else if (o instanceof IStatus) {
          return ((IStatus)o).getMessage();
        } else if (o instanceof String) {
          return o.toString();
        } else if (o == NOOP_UPGRADE_REQUEST) {
          return _resourceLoader.resource("filesNoUpgrade");
        } else if (o == SCM_DELETE_REQUEST) {
          return _resourceLoader.resource("filesDeleted");
        } else if (o == SCM_ADD_REQUEST) {
          return _resourceLoader.resource("filesAdded");
        } else if (o instanceof IUpgradeWizardContext.ISCMRequest) {
          IUpgradeWizardContext.ISCMRequest s = (IUpgradeWizardContext.ISCMRequest)o;
          // SCM entries show the full path of the affected resource in the same OS format.
          return s.getResource().getFullPath().toOSString();
        }
      }
      return null;
    }
    
    
    /**
     * OK and INFO share the info icon, WARNING gets the warning icon, and ERROR and CANCEL share
     * the error icon. Any other severity value returns null.
     */
    private Image getStatusImage(IStatus _status) {
      switch (_status.getSeverity()) {
      case Status.OK:
      case Status.INFO:
        return _registry.get(IMAGE_INFO_PATH);
      case Status.WARNING:
        return _registry.get(IMAGE_WARNING_PATH);
      case Status.ERROR:
      case Status.CANCEL:
        return _registry.get(IMAGE_ERROR_PATH);
      }
      return null;
    }
    
  }
}
