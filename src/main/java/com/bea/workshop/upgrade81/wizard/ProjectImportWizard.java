/*
 * Runs an Eclipse import wizard that brings the projects of a .work application into the workspace
 * and then chains into the upgrade pages. The first page binds a source-file combo, a prefix
 * option and a target runtime combo to the wizard's IDataModel through synchHelper. When the
 * model's project list changes, the page rebuilds a check tree of projects, and every check change
 * writes the checked tree elements back as the selection property. On finish, postPerformFinish
 * schedules a background job that opens the imported projects and clean-builds the workspace. On
 * cancel, or when the dialog is disposed before finishing, performCancel deletes the imported
 * projects; the _isFinished flag keeps those two paths from both running the cleanup.
 */
package com.bea.workshop.upgrade81.wizard;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeWizard;
import com.bea.workshop.upgrade81.appimport.operations.IProjectImportContext;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider.Project;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider.WorkspaceHelper;
import com.bea.workshop.upgrade81.operations.ImportUpgradeDataModelProvider;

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
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.server.ui.ServerUIUtil;

import workshop9.upgrade.UpgradeHelper;

/**
 * Presents the wizard dialog for importing WorkShop 8.1 applications.
 * This wizard handes the first phase of the import process by 
 * importing projects and other resources into the current workspace.
 * The wizard's {@link #postPerformFinish} method schedules a job that
 * opens the imported projects and performs a clean build.
 * 
 */
public class ProjectImportWizard extends FlexibleDataModelWizard implements IImportWizard
{
    
    /////////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////////
    
    private static final ResourceLoader _resourceLoader = 
        new ResourceLoader(ProjectImportWizard.class);
    
    // Images used by the import wizard UI
    private static final String IMAGE_ERROR_PATH = "icons/error_tsk.gif";
    /**
     * Icon paths relative to the plugin bundle root; each string is also the key under which its
     * image is stored in _registry.
     */
    private static final String IMAGE_WARNING_PATH = "icons/warn_tsk.gif";
    private static final String IMAGE_INFO_PATH = "icons/message_info.gif";
    private static final String IMAGE_WIZARD = "icons/bea_logo.gif";
    
    /**
     * Starts with a dot because createTopLevelComposite prefixes the plugin id, giving
     * "com.bea.workshop.upgrade81.import_worksop_81_app_wizard_context" as the full help context
     * id.
     */
    private static final String HELP_CONTEXT_ID =
     "." + "import_worksop_81_app_wizard_context"; //$NON-NLS-1$
     
    /**
     * Set to true in postPerformFinish (in a finally block, so even if scheduling the job throws)
     * and in performCancel; dispose runs the cancel cleanup only while this is still false.
     */
    private boolean _isFinished;
    
    /**
     * Shared by every wizard instance and filled once by the static block below; lookups use the
     * same path constants as keys.
     */
    private static ImageRegistry _registry = new ImageRegistry();
    
    static {
        // If a URL cannot be built, the remaining registrations are skipped, and lookups for those
        // keys return no image, so the matching icons simply do not show.
        try {
            // Each icon URL is resolved against this bundle root, e.g. root plus
            // "icons/error_tsk.gif".
            URL root = UpgradePlugin.getDefault().getBundle().getEntry("/");

            URL img = new URL(root, IMAGE_ERROR_PATH);
            _registry.put(IMAGE_ERROR_PATH, ImageDescriptor.createFromURL(img));

            img = new URL(root, IMAGE_WARNING_PATH);
            _registry.put(IMAGE_WARNING_PATH, ImageDescriptor.createFromURL(img));
            
            img = new URL(root, IMAGE_INFO_PATH);
            _registry.put(IMAGE_INFO_PATH, ImageDescriptor.createFromURL(img));
            
            img = new URL(root, IMAGE_WIZARD);
            _registry.put(IMAGE_WIZARD, ImageDescriptor.createFromURL(img));
        } catch(MalformedURLException mue) {
            /* Ignore for now */
        }    
    }        

    /**
     * First wizard page: it picks the .work file, shows the projects found as a check tree, and
     * collects the prefix and target runtime. It also receives the tree's check events through
     * ICheckStateListener.
     */
    public static class ProjectImportWizardPageOne extends DataModelWizardPage 
    	implements ICheckStateListener
    {
    	//////////////////////////////////////////////////////////////////////
        // Fields
        //////////////////////////////////////////////////////////////////////
        
        private Combo _sourceNameField;
        /**
         * Its input is a TreeModel built by buildProjectModel: the root node carries the
         * application name and each child wraps one Project.
         */
        private CheckboxTreeViewer _projectTree;
        /**
         * Together with _appValidationImage, this shows the severity and message of the status
         * returned by WorkspaceHelper.isValid81Application.
         */
        private Label _appValidationLabel;
        private Label _appValidationImage;
        /**
         * Raised by setErrorMessage(String) so setErrorMessage() can tell whether the base
         * validation reported an error during its call.
         */
        private boolean _setErrorMsgInvoked;
        
		public static final String MRU_RUNTIME_STORE = "MRU_RUNTIME_STORE";
        
		public static final String NULL_RUNTIME = "NULL_RUNTIME";
		
        /**
         * Stored under the "name" data key of the project tree widget in createProjectListGroup.
         */
        public static final String WIDGET_NAME_PROJECT_IMPORT_TREE = "ProjectImportTree";
        
    	/**
    	 * The title and description are looked up by key through the shared _resourceLoader.
    	 */
    	protected ProjectImportWizardPageOne(IDataModel model, String pageName) {
    		super(model, pageName);
    		setTitle(_resourceLoader.resource("pageTitle"));
    		setDescription(_resourceLoader.resource("pageDescription"));
    	}
    	
        public boolean needsProgressMonitor() {
            return true;
        }
    	
        //////////////////////////////////////////////////////////////////////
        // Base class implementation
        //////////////////////////////////////////////////////////////////////
        
        /**
         * Override the base, since we can display both error and warnings.
         * In order to let the wizard display these two levels of messages,
         * we need to call setMessage() ourselves.
         */
        protected void setErrorMessage()
        {
            // Clear the flag before base validation; if the base never calls
            // setErrorMessage(String), the message area is cleared below, so an error from an
            // earlier validation does not linger.
            _setErrorMsgInvoked = false;
            super.setErrorMessage();
            if( !_setErrorMsgInvoked )
            	setErrorMessage(null);
        }
        
        /**
         * Routes the text through setMessage at ERROR level, so the one message area of the page
         * can carry either errors or the warnings set elsewhere. A null argument clears it.
         */
        public void setErrorMessage( String newMessage )
        {
            setMessage(newMessage, DialogPage.ERROR);
            _setErrorMsgInvoked = true;
        }
        
        /**
         * Properties re-validated for this page; a failure in any of them, including
         * TARGET_RUNTIME, shows up through setErrorMessage().
         */
        protected String[] getValidationPropertyNames()
        {
            return new String[]
            {
            	"IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE",
               	"IProjectImportDataModelProperties.PROJECT_IMPORT_LIST",
				"IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION",
				"IProjectImportDataModelProperties.PROJECT_RESOURCE_OVERWRITE",
				"IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX",
				// In this case, runtime is considered a very important enough
				// validator, so control should not be able to exit this page
				// without a valid runtime entry.
				"IProjectImportDataModelProperties.TARGET_RUNTIME"
            	};
        }
        
        protected Composite createTopLevelComposite( Composite parent )
        {
        	// The help context id is the plugin id joined with HELP_CONTEXT_ID.
        	IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
            help.setHelp(parent, "com.bea.workshop.upgrade81" + HELP_CONTEXT_ID);
        	
            // Create composite widget hierarchy
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout());
            composite.setLayoutData(
                new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
            // The preferred size; it is computed again after the children are added.
            Point p = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            composite.setSize(p);        
            composite.setFont(parent.getFont());
            
            // The single-column GridLayout stacks the groups in call order: validation status,
            // source file, project tree, select buttons, options, runtime.
            createAppValidationGroup(composite);
            createWorkFileGroup(composite);
            createProjectListGroup(composite);
            createButtonsGroup(composite);
            createNameConflictGroup(composite);
            createServerTargetGroup(composite);
            
            // Two blank rows for spacing below the last sections.
            new Label(composite, SWT.NONE);
            new Label(composite, SWT.NONE);
            
            // Recomputed now that every child exists; the earlier size only reflected the empty
            // composite.
            composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

            // Registers the composite as this page's control; the same composite is also returned
            // to the caller.
            setControl(composite);
            
            return composite;
        }    
        
    	/**
    	 * Calls the base exit first, then builds a WorkspaceModifyOperation whose execute imports
    	 * the selected projects through the context stored in PROJECT_IMPORT_CONTEXT.
    	 */
    	protected void exit()
    	{
    		super.exit();
    		
    		WorkspaceModifyOperation op = new WorkspaceModifyOperation()
    		{
    			protected void execute(IProgressMonitor monitor) throws CoreException
                {
    				// Opens a 100-unit task on the monitor, which is then handed to the import.
    				monitor.beginTask("", 100);
    				try {
	    				// Import the selected projects
	                    IProjectImportContext context =
	                        (IProjectImportContext)getDataModel().getProperty(
	                			"IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
	                    // The import receives the same monitor; the second argument is passed as
	                    // null.
	                    context.performProjectImport(monitor, null);
    				}
    				finally
    				{
    					// Close all projects in the workspace
                        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
                        // This loop sits in the finally block, so it runs even when the import
                        // throws, and it closes every project in the workspace, not only the
                        // imported ones.
                        for (IProject project : projects)
                        {
                            project.close(monitor);
                        }
                        // Also in the finally block, so the monitor is always ended whether the
                        // import succeeds or fails.
                        monitor.done();
    				}
                }
    		};    		
    	}    	    	
        
        //////////////////////////////////////////////////////////////////////
        // UI composite creation methods
        //////////////////////////////////////////////////////////////////////
        
        private void createProjectListGroup( Composite parent )
        {
            // One-column holder for the check tree.
            Composite composite = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            composite.setLayout(layout);
            
            //////////////////////////////////////////////////////////////////
			// Create resource tree list
            //////////////////////////////////////////////////////////////////
            
            _projectTree =
                new CheckboxTreeViewer(composite);
            // Fills the width, with a height hint of 150 pixels. The same GridData object is
            // applied to both the holder and the tree control.
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.heightHint = 150;
            composite.setLayoutData(data);
            _projectTree.getControl().setLayoutData(data);
            // Both providers work on DefaultMutableTreeNode objects; no check listener is attached
            // here, only in initializeTreeViewer once a model has been set.
            _projectTree.setContentProvider(new ProjectImportContentProvider());
            _projectTree.setLabelProvider(new ProjectImportLabelProvider());
            
            _projectTree.getTree().setData("name", WIDGET_NAME_PROJECT_IMPORT_TREE);
        }
        
        protected void createAppValidationGroup(Composite parent)
        {
            // Two columns: a status icon on the left and a wrapping message on the right, both
            // filled by resetAppValidationLabel.
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            composite.setLayout(layout);
            composite.setFont(parent.getFont());
            composite.setLayoutData(new GridData(
                    GridData.FILL_HORIZONTAL));

            _appValidationImage = new Label(composite, SWT.NONE);
            
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            _appValidationLabel = new Label(composite,SWT.WRAP);
            _appValidationLabel.setLayoutData(gd);
        }
          
        protected void createWorkFileGroup(Composite parent)
        {
            // Three columns in one row: caption, editable combo and Browse button.
            Composite sourceContainerGroup = new Composite(parent, SWT.NONE);
            
            GridLayout layout = new GridLayout();
            layout.numColumns = 3;
            sourceContainerGroup.setLayout(layout);
            sourceContainerGroup.setFont(parent.getFont());
            sourceContainerGroup
                .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            Label groupLabel = new Label(sourceContainerGroup, SWT.NONE);
            groupLabel.setText(_resourceLoader.resource("workshopLabel"));
            groupLabel.setFont(parent.getFont());
               
            _sourceNameField = new Combo(sourceContainerGroup, SWT.DROP_DOWN | SWT.BORDER);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            // A width hint of 250 pixels keeps the combo readable when the path is long.
            data.widthHint = 250;
            _sourceNameField.setLayoutData(data);
            _sourceNameField.setFont(parent.getFont());
            
            // Binds the combo to the WORKSHOP_APPLICATION_FILE property, with no dependent
            // controls.
            synchHelper.synchCombo(_sourceNameField,
            		"IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE",
            		null);

            Button sourceBrowseButton = new Button(sourceContainerGroup, SWT.PUSH);
            sourceBrowseButton.setText(_resourceLoader.resource("browseButton"));
            sourceBrowseButton.setLayoutData(new GridData(
                    GridData.HORIZONTAL_ALIGN_FILL));
            sourceBrowseButton.setFont(parent.getFont());
            sourceBrowseButton.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    handleBrowseButtonEvent();
                }
            });
            setButtonLayoutData(sourceBrowseButton);            
        }
             
        /** 
         * Lets the user pick a .work file and makes it the selected
         * entry of the source combo.
         */
        private void handleBrowseButtonEvent()
        {
            // The dialog is filtered to *.work files. open returns null when the user cancels, and
            // then the combo is left unchanged.
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setText(_resourceLoader.resource("browseDialogTitle"));
            dialog.setFilterExtensions(new String[] { "*.work" });
            String selectedFile = dialog.open();
            if( selectedFile != null )
            {
            	setSourceName(selectedFile);
            }
        }

        protected final void createButtonsGroup(Composite parent)
        {
            // The grid starts at 2 equal-width columns and spans two columns of the page grid.
            Composite buttonComposite = new Composite(parent, SWT.NONE);

            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            layout.makeColumnsEqualWidth = true;
            buttonComposite.setLayout(layout);
            buttonComposite.setFont(parent.getFont());

            GridData buttonData = new GridData(
            		GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
            buttonData.horizontalSpan = 2;
            buttonComposite.setLayoutData(buttonData);

            // Each createButton call adds one column to this layout, so after both buttons the
            // grid has 2 + 2 = 4 columns.
            Button selectAllButton = createButton(buttonComposite,
                    IDialogConstants.SELECT_ALL_ID,
                    _resourceLoader.resource("selectAll"), false);

            selectAllButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Select All still leaves invalid projects unchecked; see setAllSelections.
                    setAllSelections(true);
                }
            });
            setButtonLayoutData(selectAllButton);

            Button deselectAllButton = createButton(buttonComposite,
                    IDialogConstants.DESELECT_ALL_ID,
                    _resourceLoader.resource("deselectAll"), false);
            deselectAllButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
            		setAllSelections(false);
                }
            });
            setButtonLayoutData(deselectAllButton);

        }        
        
        private void createNameConflictGroup(Composite parent)
        {
            // An empty one-column composite; the options group below is created on the page
            // composite itself.
            Composite nameComposite = new Composite(parent, SWT.NONE);
            nameComposite.setLayout(new GridLayout(1, true));
            GridData nameData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
            nameData.horizontalSpan = 1;
            nameComposite.setLayoutData(nameData);
            
            // An "Options" group that holds the project-name prefix controls.
            Group group = new Group(parent, SWT.NONE);
            group.setLayout(new GridLayout(1, true));
            GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
            group.setLayoutData(groupData);
            group.setText(_resourceLoader.resource("optionsLabel"));

            // Add the 'Prefix' selection options
            Composite prefixGroup = new Composite(group, SWT.None);
            // Two columns, checkbox then text field, separated by 20 pixels.
            GridLayout prefixLayout = new GridLayout(2, false);
            prefixLayout.horizontalSpacing = 20;
            prefixGroup.setLayout(prefixLayout);
            
            Button usePrefix = new Button(prefixGroup, SWT.CHECK);
            usePrefix.setText(_resourceLoader.resource("prefixLabel"));

            final Text editBox = new Text(prefixGroup, SWT.BORDER);
            // Width hint of 100 pixels; -1 (SWT.DEFAULT) leaves the height at its natural size.
            editBox.setLayoutData(new GridData(100, -1));
            // The text is kept in sync with PROJECT_IMPORT_PREFIX.
            synchHelper.synchText(editBox,
                "IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX", null);
            // The checkbox starts unchecked, so the field starts disabled to match it.
            editBox.setEnabled(false);
            
            usePrefix.addSelectionListener(new SelectionAdapter()
            {
                /**
                 * Enables/disables the prefix edit field and empties
                 * it if the button wasn't selected.
                 */
                public void widgetSelected( SelectionEvent e )
                {
                    if( e.widget instanceof Button )
                    {
                        // Unchecking empties the field before disabling it, so a disabled field
                        // never shows a leftover prefix.
                        boolean selected = ((Button)e.widget).getSelection();
                        if( !selected )
                            editBox.setText("");
                        
                        editBox.setEnabled(selected); 
                    }
                }
            });

            // Tags the prefix field with a "name" data value, as the project tree is tagged.
            editBox.setData("name","upgrade.ProjectPrefix.text");
        }       
             
        protected void createServerTargetGroup( Composite parent )
        {
        	// The runtime row: a read-only combo, followed by a New button that adds a runtime.
        	Group group = new Group(parent, SWT.NONE);
            group.setText(_resourceLoader.resource("targetRuntime"));
            group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            group.setLayout(new GridLayout(2, false));
            
            final Combo serverTargetCombo = new Combo(group, SWT.READ_ONLY | SWT.BORDER);
            serverTargetCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            Button newServerTargetButton = new Button(group, SWT.NONE);
            newServerTargetButton.setText(_resourceLoader.resource("newButton"));
            newServerTargetButton.addSelectionListener(new SelectionAdapter() 
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    // Uses the page's data model, so a runtime created in the wizard can be
                    // selected in this combo.
                    internalLaunchNewRuntimeWizard(getShell(), model);
                }
            });
            
			// The New button is passed to synchCombo as a dependent control of the TARGET_RUNTIME
			// binding.
			Control[] deps = new Control[] { newServerTargetButton };            
			synchHelper.synchCombo(serverTargetCombo, 
				"IProjectImportDataModelProperties.TARGET_RUNTIME", 
				deps);
			
			// Selects the first runtime offered; on an empty combo SWT ignores the out-of-range
			// index.
			serverTargetCombo.select(0);
        }
        
	    /**
	     * Takes a snapshot of the valid TARGET_RUNTIME values, opens the new-runtime wizard, and
	     * on OK takes a second snapshot. It then finds the added value with getNewObject, tells
	     * listeners the valid values changed so the combo refreshes, and selects the new runtime.
	     * Example: before [A, B], after [A, B, C] selects C. It returns false when OK was pressed
	     * but no new value was found; otherwise it returns the wizard's result.
	     */
	    public static boolean launchNewRuntimeWizard(Shell shell, IDataModel model, String serverTypeID)
	    {
	    	// Get the list of server targets from the model
	        DataModelPropertyDescriptor[] preAdditionDescriptors =
	        	model.getValidPropertyDescriptors(
	        		"IProjectImportDataModelProperties.TARGET_RUNTIME");
	        
	        boolean isOK = ServerUIUtil.showNewRuntimeWizard(shell, serverTypeID, null);
	        if(isOK && model != null)
	        {
	            DataModelPropertyDescriptor[] postAdditionDescriptors =
	                model.getValidPropertyDescriptors(
                        "IProjectImportDataModelProperties.TARGET_RUNTIME");
	            
	            // Only the property values are compared, so they are copied out of the descriptors
	            // into plain arrays.
	            Object[] preAddition = new Object[preAdditionDescriptors.length];
	            for(int i=0; i<preAddition.length; i++)
	            {
	                preAddition[i] = preAdditionDescriptors[i].getPropertyValue();
	            }
	            
	            Object[] postAddition = new Object[postAdditionDescriptors.length];
	            for(int i=0; i<postAddition.length; i++)
	            {
	                postAddition[i] = postAdditionDescriptors[i].getPropertyValue();
	            }
	            
	            Object newAddition = getNewObject(preAddition, postAddition);
	            // Sent before the null check, so the combo's list is refreshed even when no single
	            // new runtime can be picked.
	            model.notifyPropertyChange(
                        "IProjectImportDataModelProperties.TARGET_RUNTIME", DataModelEvent.VALID_VALUES_CHG);
	            
	            if(newAddition == null)
	            {
                    return false;
	            }
                model.setProperty(
                        "IProjectImportDataModelProperties.TARGET_RUNTIME", newAddition);
	        }
	        
	        return isOK;	    	
	    }            
        
        /**
         * Returns the first element of newObjects that is not the same instance (==) as any
         * element of oldObjects, but only when newObjects is longer. Example: old [A, B] and new
         * [A, C, B] gives C, while equal lengths give null. Because the test is identity, a value
         * that is equal to an old one but is a separate object counts as new.
         */
        private static Object getNewObject(Object[] oldObjects, Object[] newObjects)
        {
        	if(oldObjects != null && newObjects != null && oldObjects.length < newObjects.length)
        	{
        		for(int i=0; i<newObjects.length; i++)
        		{
        			boolean found = false;
        			Object object = newObjects[i];
        			for(int j=0; j<oldObjects.length; j++) 
        			{
        				if(oldObjects[j] == object)
        				{
        					found = true;
        					break;
        				}
        			}
        			if(! found)
        			{
        				return object;
        			}
        		}
        	}
        	// Reached only when the first branch found nothing: with no old array and exactly one
        	// new value, that value is taken as the addition.
        	if(oldObjects == null && newObjects != null && newObjects.length == 1)
        	{
        		return newObjects[0];
        	}
        	
			return null;
		}

		/**
		 * Instance entry point for the New button; it passes a null server type id.
		 */
		public boolean internalLaunchNewRuntimeWizard(Shell shell, IDataModel model)
	    {
        	return launchNewRuntimeWizard(shell, model, null);
	    }
        
        /**
         * Adds a push button and grows the parent's GridLayout by one column per call, so the
         * parent must use a GridLayout. The id is kept in the button's data as an Integer. When
         * defaultButton is true, the button also becomes the shell's default and takes focus; both
         * callers pass false.
         */
        private Button createButton(Composite parent, int id, String label,
                boolean defaultButton)
        {
            // increment the number of columns in the button bar
            ((GridLayout) parent.getLayout()).numColumns++;
            Button button = new Button(parent, SWT.PUSH);
            button.setFont(parent.getFont());
            GridData buttonData = new GridData(
            		GridData.FILL_HORIZONTAL);
            button.setLayoutData(buttonData);
            button.setData(new Integer(id));
            button.setText(label);
            if (defaultButton) {
                Shell shell = parent.getShell();
                if (shell != null) {
                    shell.setDefaultButton(button);
                }
                button.setFocus();
            }
            return button;
        }
        
        //////////////////////////////////////////////////////////////////////
        // ICheckStateListener implementation
        //////////////////////////////////////////////////////////////////////
        
        public void checkStateChanged(CheckStateChangedEvent event)
        {
			Object o = event.getElement();

            if (o instanceof DefaultMutableTreeNode)
            {
                TreeNode parent = ((TreeNode)o).getParent();
                if( parent != null )
                {
                    Object uo = ((DefaultMutableTreeNode)o).getUserObject();
	                if (uo instanceof ProjectImportDataModelProvider.Project)
	                {
                        ProjectImportDataModelProvider.Project project =
                            (ProjectImportDataModelProvider.Project)uo;
                        if( !project.isValid() )
                        {
                            if( !project.handleSelect(event.getChecked(), getShell()) )
                            {
                                // The user cancelled, so un-do the change
                                _projectTree.setChecked(o, !event.getChecked());
                            }
                        }
	                }
	
                    // Any checked element other than the root is enough to gray-check the root and
                    // publish the selection, which is why the loop returns on its first match.
                    Object[] elements = _projectTree.getCheckedElements();
                    for (int i = 0; i < elements.length; i++)
                    {
                        if (elements[i] == parent)
                        {
                            continue;
                        }
                        _projectTree.setGrayChecked(parent, true);
                        getDataModel().setProperty(
                    		"IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION",
                    		_projectTree.getCheckedElements());
                        return;
                    }
                    // No child is checked, so the root is cleared entirely, with no gray state
                    // left behind.
                    _projectTree.setChecked(parent, false);
                    _projectTree.setGrayed(parent, false);
                    
                    getDataModel().setProperty(
                    	"IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION",
                    	_projectTree.getCheckedElements());
                } 
                else 
                {
                    // The top-level item was toggled, so apply its
                    // check state to all children elements.
                    setAllSelections(event.getChecked());
                }
            }
        }
        
        //////////////////////////////////////////////////////////////////////
        // Helper methods
        //////////////////////////////////////////////////////////////////////
        
        private void setSourceName(String path) 
        {
            // An empty path is ignored. Otherwise the path is selected if the combo already lists
            // it (the last match wins when there are duplicates), or it is appended and selected.
            // Example: items [a.work] plus b.work becomes [a.work, b.work] with index 1 selected.
            if (path.length() > 0) 
            {                    
                String[] currentItems = _sourceNameField.getItems();
                int selectionIndex = -1;
                for (int i = 0; i < currentItems.length; i++) 
                {
                    if (currentItems[i].equals(path))
                    {
                        selectionIndex = i;
                    }
                }
                if (selectionIndex < 0) 
                {
                    int oldLength = currentItems.length;
                    String[] newItems = new String[oldLength + 1];
                    System.arraycopy(currentItems, 0, newItems, 0, oldLength);
                    newItems[oldLength] = path;
                    _sourceNameField.setItems(newItems);
                    selectionIndex = oldLength;
                }
                _sourceNameField.select(selectionIndex);
            }
        }

        //////////////////////////////////////////////////////////////////////
        // Data model notification
        //////////////////////////////////////////////////////////////////////
        
        /**
         * Update stateful UI elements when properties of the data model chage.
         */
        public void propertyChanged(DataModelEvent event)
        {
			// A new project list rebuilds a WorkspaceHelper for the current work file, reloads the
			// tree and the default checks, and refreshes the status row. The cast assumes the
			// property holds a List of Project.
			if (event.getPropertyName().equals(
				"IProjectImportDataModelProperties.PROJECT_IMPORT_LIST"))
			{
				String workFile = getDataModel().getStringProperty(
					"IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
				WorkspaceHelper helper = new WorkspaceHelper(workFile);
				resetWorkspaceSelection((List<Project>)event.getProperty(), helper);
				resetAppValidationLabel(helper);
				updateOverwriteCheckBox();
			}
			else if (event
				.getPropertyName()
				.equals(
					"IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION"))
			{
				// A changed selection is pushed into the upgrade wizard context.
				updateUpgradeContext(
					event.getProperty());
				updateOverwriteCheckBox();
			}
			else if (event
				.getPropertyName()
				.equals(
					"IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX"))
			{
				updateOverwriteCheckBox();
			}
			
			// Invoked after the data model specific properties are handled.
            super.propertyChanged(event);
        }
        
		/**
		 * Currently does nothing.
		 */
		private void updateOverwriteCheckBox() {
		}		
		
        /**
         * Upgrade requests from an earlier selection are cleared before the selected projects are
         * set, so requests for projects that are no longer chosen are dropped.
         */
        private void updateUpgradeContext(Object propertyValue)
        {
            UpgradeWizardContext context = (UpgradeWizardContext)
                    model.getProperty("IUpgradeDataModelProperties.WIZARD_CONTEXT");
            context.getUpgradeRequests().clear();
            context.setProjects(
            	ProjectImportDataModelProvider.getSelectedProjects(getDataModel()));
        }
        
        private void resetAppValidationLabel(WorkspaceHelper helper)
        {
            // Maps the status severity to an icon: INFO, WARNING and ERROR each show their icon
            // and message, while any other severity, such as OK, clears both.
            IStatus status = helper.isValid81Application();
            switch(status.getSeverity())
            {
            case IStatus.INFO:
                _appValidationImage.setImage(_registry.get(IMAGE_INFO_PATH));
                _appValidationLabel.setText(status.getMessage());
                break;
            case IStatus.WARNING:
                _appValidationImage.setImage(_registry.get(IMAGE_WARNING_PATH));
                _appValidationLabel.setText(status.getMessage());
                break;
            case IStatus.ERROR:
                _appValidationImage.setImage(_registry.get(IMAGE_ERROR_PATH));
                _appValidationLabel.setText(status.getMessage());
                break;
            default:
                _appValidationImage.setImage(null);
                _appValidationLabel.setText("");
                break;
            }
            // Re-lays out the grandparent of the status label, so a wrapped message that changes
            // height pushes the rows below it; true, true flushes the cached sizes of every
            // descendant.
            _appValidationLabel.getParent().getParent().layout(true, true);
        }
        
        private void resetWorkspaceSelection(List<Project> projects, WorkspaceHelper helper)
        {
        	// Rebuilds the tree and then publishes the default checks as the selection, so the
        	// model matches what the user sees.
        	initializeTreeViewer(buildProjectModel(projects, helper));
            getDataModel().setProperty(
        		"IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION",
        		_projectTree.getCheckedElements());
        }        
                
        /**
         * Loads the model, expands it, checks everything, then unchecks each invalid Project. The
         * root stays fully checked even when some children end up unchecked. The listener is
         * attached here, so checkStateChanged only receives events once a model is in place.
         */
        private void initializeTreeViewer(TreeModel model)
        {
            // Set the model and check all of its elements.
            _projectTree.removeCheckStateListener(this);
            _projectTree.setInput(model);
            _projectTree.expandAll();
            _projectTree.setSubtreeChecked(model.getRoot(), true);
            _projectTree.addCheckStateListener(this);

            // For all the projects that aren't valid by default, 
            // let's have them start out with a False selection.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
            Enumeration e = root.children();
            while( e.hasMoreElements() )
            {
                DefaultMutableTreeNode child = 
                	(DefaultMutableTreeNode)e.nextElement();
                Object o = child.getUserObject();
                if( o instanceof Project )
                {
                	if( !((Project)o).isValid() )
	                    _projectTree.setChecked(child, false);
                }
            }
        }
        
        private TreeModel buildProjectModel( 
        	List<Project> projects, WorkspaceHelper helper)
        {
            // The root's user object is the application name string, which the label provider
            // shows as text alongside the task icon.
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(helper.getAppName());
            DefaultTreeModel model = new DefaultTreeModel(rootNode);
            // One child per Project in list order; an empty list leaves just the root.
            for (Project project : projects)
            {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(project);
                rootNode.add(node);
            }
            return model;
        }        
        
        /**
		 * For all of the Project elements in the list, 
		 * set their selectability to the specified value.
		 * @param value True if they should be selected, else False.
		 */
        protected void setAllSelections(boolean value) {
			// Does nothing until a TreeModel has been set as input. Invalid projects are always
			// left unchecked. Example: Select All over [valid P1, invalid P2] checks the root and
			// P1 only. The resulting checks are written to PROJECT_IMPORT_SELECTION.
			Object o = _projectTree.getInput();
			if (o instanceof TreeModel) {
				TreeModel model = (TreeModel) o;
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) model
						.getRoot();
				// The root's gray state is cleared before it takes the new value, so a
				// half-checked look from checkStateChanged does not remain.
				_projectTree.setGrayed(root, false);
				_projectTree.setChecked(root, value);
				for (Enumeration e = root.children(); e.hasMoreElements();) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) e
							.nextElement();
					Object ob = child.getUserObject();
					if (ob instanceof Project) {
						if (!((Project) ob).isValid()) {
							_projectTree.setChecked(child, false);
							continue;
						}
						_projectTree.setChecked(child, value);
					}
				}
				getDataModel().setProperty(
						"IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION",
						_projectTree.getCheckedElements());
			}
		}
        
        //////////////////////////////////////////////////////////////////////
        // Inner classes
        //////////////////////////////////////////////////////////////////////

        private static class ProjectImportContentProvider
            implements ITreeContentProvider
        {
            /**
             * Remembers the last TreeModel given to getElements, so later calls with some other
             * argument still return its root.
             */
            private TreeModel _model;
            
            //////////////////////////////////////////////////////////////////
            // ITreeContentProvider implementation
            //////////////////////////////////////////////////////////////////
            
            public Object[] getChildren( Object o )
            {
                // Returns the node's children in enumeration order; leaves and objects that are
                // not TreeNodes give null rather than an empty array.
                if( o instanceof TreeNode )
                {
                    TreeNode node = (TreeNode)o;
                    if( node.getChildCount() > 0 )
                    {
                        Object[] children = new Object[node.getChildCount()];
                        int i = 0;
                        Enumeration e = node.children();
                        while( e.hasMoreElements() )
                        {
                            children[i++] = e.nextElement();
                        }
                        return children;
                    }
                }
                return null;
            }
            
            public Object getParent( Object o )
            {
                // Lets the viewer walk up from a node; the root's parent is null.
                if( o instanceof TreeNode )
                    return ((TreeNode)o).getParent();
                return null;
            }
            
            public boolean hasChildren( Object o )
            {
                // A node counts as having children exactly when it is not a leaf.
                if( o instanceof TreeNode )
                    return !((TreeNode)o).isLeaf();
                return false;
            }
            
            //////////////////////////////////////////////////////////////////
            // IContentProvider implementation
            //////////////////////////////////////////////////////////////////
            
            public void dispose()
            {
                // EMPTY
            }
            
            public void inputChanged( Viewer viewer, Object oldInput, 
                                      Object newInput )
            {
                // EMPTY
            }
            
            //////////////////////////////////////////////////////////////////
            // IStructuredContentProvider implementation
            //////////////////////////////////////////////////////////////////
            
            public Object[] getElements( Object element )
            {
                // The viewer's single top element is the model root, so the application name
                // appears as the one top-level item.
                if( element instanceof TreeModel )
                    _model = (TreeModel)element;
                if( _model != null )
                    return new Object[] { _model.getRoot() };
                return null;
            }
        }

        /**
         * Names each node by its Project name, or by the root's string. A valid Project gets the
         * add icon, an invalid Project gets the warning icon, and every other element, including
         * the root, gets the task icon.
         */
        private static class ProjectImportLabelProvider extends LabelProvider
        {
            private static final String IMAGE_ERROR_PATH = "icons/error_tsk.gif";

            private static final String IMAGE_TASK_PATH = "icons/task.gif";
            private static final String IMAGE_ADD_PATH = "icons/add_obj.gif";

            private static final String IMAGE_WARNING_PATH = "icons/warn_tsk.gif"; 
                                                      
            /**
             * Separate from the wizard's registry but loaded the same way, relative to the bundle
             * root, and keyed by path.
             */
            private static ImageRegistry _registry = new ImageRegistry();

            static 
            {
                try
                {
                    URL root = UpgradePlugin.getDefault().getBundle()
                        .getEntry("/");

                    URL img = new URL(root, IMAGE_ERROR_PATH);
                    _registry.put(IMAGE_ERROR_PATH, ImageDescriptor
                        .createFromURL(img));

                    img = new URL(root, IMAGE_TASK_PATH);
                    _registry.put(IMAGE_TASK_PATH, ImageDescriptor
                        .createFromURL(img));

                    img = new URL(root, IMAGE_ADD_PATH);
                    _registry.put(IMAGE_ADD_PATH, ImageDescriptor
                        .createFromURL(img));

                    img = new URL(root, IMAGE_WARNING_PATH);
                    _registry.put(IMAGE_WARNING_PATH, 
                                  ImageDescriptor.createFromURL(img));
                }
                catch (MalformedURLException mue)
                {
                    /* Ignore for now */
                }
            }
            
            //////////////////////////////////////////////////////////////////
            // Base class implementation
            //////////////////////////////////////////////////////////////////

            public String getText(Object value)
            {
                // Returns null for any element that is not a node holding a Project or a String.
                if( value instanceof DefaultMutableTreeNode )
                {
                    Object o = ((DefaultMutableTreeNode)value).getUserObject();
                    if( o instanceof Project )
                        return ((Project)o).getName();
                    else if( o instanceof String )
                        return o.toString();
                }
                return null;
            }
            
            public Image getImage(Object element)
            {
                if( element instanceof DefaultMutableTreeNode )
                {
                    Object o = ((DefaultMutableTreeNode)element).getUserObject();
                    if( o instanceof Project )
                    {
                        Project p = (Project)o;
                        return p.isValid()
                        	? _registry.get(IMAGE_ADD_PATH)
                        	: _registry.get(IMAGE_WARNING_PATH);
                    }
                }
                return _registry.get(IMAGE_TASK_PATH);
            }
        }
        
    }

    
    /////////////////////////////////////////////////////////////////////////
    // Base class implementation - FlexibleDataModelWizard
    /////////////////////////////////////////////////////////////////////////
	
    protected IDataModelProvider getDefaultProvider()
    {
        // The wizard's data model comes from this provider, and every page shares it.
        return new ImportUpgradeDataModelProvider();
    }

    public boolean needsProgressMonitor()
    {
        return true;
    }
    
    protected boolean isCancelable()
    {
        return true;
    }
    
    public void dispose()
    {
    	// If the user closes the top-level window instead of hitting 
    	// the 'Cancel' button, we still want to clean up the workspace
    	// in the same way.
        if( !_isFinished )
        	performCancel();
        // Runs after the optional cancel cleanup, so the cleanup can still read the data model.
        super.dispose();
    }
    
    /**
     * Left empty, so this wizard creates no page controls at this point.
     */
    public void createPageControls( Composite parent ) {/*EMPTY*/}
    
    protected void postPerformFinish() throws InvocationTargetException
    {
        try
        {
            // The job runs after the dialog's finish. It opens the projects held by the import
            // context (skipped when there is none) and then runs a CLEAN_BUILD over the whole
            // workspace.
            Job job = new Job(_resourceLoader.resource("cleanBuildJobName"))
            {
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        // Completely open the projects we just imported
                        IProjectImportContext context =
                            (IProjectImportContext)getDataModel().getProperty(
                    			"IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
                        
                        if (context != null)
                        {
                            context.openProjects(monitor);
                        }

                        // Perform a full clean of all open projects
                        ResourcesPlugin.getWorkspace().build(
                        	IncrementalProjectBuilder.CLEAN_BUILD, monitor);

                        return Status.OK_STATUS;
                    }
                    catch (CoreException ce)
                    {
                        // A failure to open or build is logged and returned as an ERROR status
                        // under the plugin id, carrying the original exception.
                        UpgradePlugin.logException(ce);
                        return new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", 0,
                            ce.getMessage(), ce);
                    }
                }
            };
            // LONG priority marks this as a long-running job, scheduled behind shorter jobs.
            job.setPriority(Job.LONG);
            job.schedule();
        }
        catch(Exception e)
        {
            // Problems creating or scheduling the job are only logged; the finish itself is not
            // reported as failed.
            UpgradePlugin.logException(e);
        }
        finally
        {
            // Set even when scheduling fails, so dispose never deletes projects after a finish.
            _isFinished = true;
        }
    }
    
    protected List<IWizardPage> getStaticPages()
    {
        // Pages in order: project import, then an EAR selection page only when checkExistingEARs()
        // returns true, then the upgrade notification and report pages. All of them share the same
        // data model.
        List<IWizardPage> pages = new ArrayList<IWizardPage>();
        IDataModel model = getDataModel();

        // Add Project import page
        pages.add(new ProjectImportWizardPageOne(model,
            "ProjectImportWizardPageOne"));
                    
        if(checkExistingEARs()) 
        {
            pages.add(new UpgradeWizard.UpgradeEarSelectionPage(getDataModel()));
        }

        // Add the Upgrade notification page
        pages.add(new UpgradeWizard.UpgradeNotificationPage(model));
        
        // Add the "Upgrade Report" page
        pages.add(new UpgradeWizard.UpgradeReportPage(model));
        return pages;
    }

    /////////////////////////////////////////////////////////////////////////
    // IWorkbenchWizard implementation
    /////////////////////////////////////////////////////////////////////////
	
    public void init( IWorkbench workbench, IStructuredSelection selection )
    {
        // The banner image comes from the static registry entry for IMAGE_WIZARD.
        ImageDescriptor wizardImage = 
            ImageDescriptor.createFromImage(_registry.get(IMAGE_WIZARD));
        setDefaultPageImageDescriptor(wizardImage);
        setWindowTitle(_resourceLoader.resource("windowTitle"));
        try
        {
            IWorkbenchPage page =
                workbench.getActiveWorkbenchWindow().getActivePage();
            // VIEW_CREATE creates the upgrade log view without activating it; any failure, such as
            // having no active page, is logged and the wizard opens anyway.
            page.showView("com.bea.wlw.upgrade.views.upgradeLogView", 
                          null, IWorkbenchPage.VIEW_CREATE);
        }
        catch(Exception e)
        {
            UpgradePlugin.logException(e);
        }
    }

	/**
	 * When an import context exists, its imported projects are deleted inside a workspace
	 * operation run by UpgradeHelper against the wizard's shell. It always returns true so the
	 * dialog can close, and it marks the wizard finished so the later dispose does not repeat the
	 * deletion.
	 */
	public boolean performCancel()
    {
		// Delete any projects that were imported
        IProjectImportContext context =
            (IProjectImportContext)getDataModel().getProperty(
    			"IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");
        
        if( context != null )
        {
            WorkspaceModifyOperation op =
                new WorkspaceModifyOperation()
            {
                protected void execute(IProgressMonitor monitor)
                    throws CoreException
                {
                    // The monitor passed to execute is not forwarded; the delete receives null.
                    context.deleteImportedProjects(null);
                }
            };
            UpgradeHelper.runOperationInWorkspaceRunnable(op, getContainer().getShell());
        }
        
        _isFinished = true;
        return true;
    }        
    
}
