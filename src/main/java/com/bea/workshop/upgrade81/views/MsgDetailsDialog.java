/*
 * Modeless dialog that shows one upgrade log status: its timestamp, resource, severity icon and
 * text, message, and exception stack trace. Back and Next compute a neighbouring status and only
 * set it as the log tree viewer's selection. The dialog's own fields are refreshed through
 * resetSelection, which MsgDetailsDialogAction calls while the dialog is open. Position is tracked
 * with _items, a snapshot of the tree's top-level items, and _itemIndex, the index of the current
 * item or of the current child's parent. Children are found through IUpgradeStatus parent links,
 * so navigation covers two levels. Goto opens the status's file resource in an editor.
 */
package com.bea.workshop.upgrade81.views;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgradeStatus;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ide.IDE;

public class MsgDetailsDialog extends Dialog 
{
	/**
	 * Custom button id, passed to createButton for the goto button and matched in buttonPressed.
	 */
	private static final int GOTO_ID = 6;
	
	private static final ResourceLoader _resourceLoader = 
		new ResourceLoader(MsgDetailsDialog.class);
	
	/**
	 * The status currently displayed; navigation reads it and replaces it.
	 */
	private IStatus _selection;
	private UpgradeLogView.UpgradeLabelProvider _labelProvider = new UpgradeLogView.UpgradeLabelProvider();
	private TreeViewer _provider;
	private boolean _isOpen;
	
	private Label _dateLabel;
	private Label _severityImageLabel;
	private Label _severityLabel;
	private Label _resourceLabel;
	private Text _msgText;
	private Text _stackTraceText;
	private Button _backButton;
	private Button _nextButton;
	private Button _gotoButton;
	/**
	 * Snapshot of the top-level tree items, taken at construction and again whenever
	 * resetSelection receives a different status.
	 */
	private TreeItem[] _items;
	private int _itemIndex;
	
	/**
	 * The registry is static and shared by all dialog instances; the static block fills it once.
	 * If a URL is malformed, the entries after it are not registered, and get then returns null,
	 * so those buttons get no image.
	 */
	private static ImageRegistry _registry = new ImageRegistry();
	
    private static final String IMAGE_NEXT = "icons/next.gif";
    private static final String IMAGE_PREVIOUS = "icons/previous.gif";
    private static final String IMAGE_GOTO = "icons/search_goto.gif";

    
    // Register the images used by the navigation buttons.
    static {
        try {
        	URL root = UpgradePlugin.getDefault().getBundle().getEntry("/");

            URL img = new URL(root, IMAGE_NEXT);
        	_registry.put(IMAGE_NEXT, ImageDescriptor.createFromURL(img));

        	img = new URL(root, IMAGE_PREVIOUS);
        	_registry.put(IMAGE_PREVIOUS, ImageDescriptor.createFromURL(img));     

        	img = new URL(root, IMAGE_GOTO);
        	_registry.put(IMAGE_GOTO, ImageDescriptor.createFromURL(img));            
            
        } catch (MalformedURLException mue) {
        }
    }
    
	protected MsgDetailsDialog(Shell parentShell, 
			IStatus selection, ISelectionProvider provider) 
	{
		super(parentShell);
		// The provider must be a TreeViewer, because navigation walks its tree items.
		_provider = (TreeViewer)provider;
		_selection = selection;
		// MODELESS keeps the log view usable while the dialog is open, which lets its selection
		// change underneath the dialog.
		setShellStyle( SWT.MODELESS | SWT.SHELL_TRIM | SWT.BORDER );
		initializeItems();
	}

	
	private void initializeItems() 
	{
		// This runs from the constructor, before any widgets exist, so only the index is set up
		// here.
		_items  =_provider.getTree().getItems();
		_itemIndex = 0;
		ISelection current = _provider.getSelection();
		if (current instanceof IStructuredSelection) {
        	IStatus status = 
        		(IStatus)((IStructuredSelection)current).getFirstElement();		
        	initializeIndexes(status);
		}		
	}
	
	
	/**
	 * The method adds to _itemIndex, so callers must reset it to zero first. A child status is
	 * located through its parent, because only top-level items are in _items. If nothing matches,
	 * _itemIndex ends equal to _items.length.
	 */
	private void initializeIndexes(IStatus status) 
	{
		if (isChild(status))
			status = getParent(status);
		
		for (TreeItem item : _items) {
			if (item.getData().equals(status))
				break;
			++_itemIndex;
		}
	}

	public void resetSelection(IStatus selection) 
	{
		// For the same status, only the fields are refreshed. For a different status, the item
		// snapshot and index are rebuilt first, because the tree may have changed.
		if (!_selection.equals(selection)) {
			_items  =_provider.getTree().getItems();
			_itemIndex = 0;
			initializeIndexes(selection);
			_selection = selection;
		}
		
		updateProperties();
	}

	public boolean isOpen() 
	{
		return _isOpen;
	}

	
	/**
	 * _isOpen lets MsgDetailsDialogAction tell whether to reuse this dialog or build a new one.
	 */
	@Override
	public int open() 
	{
		_isOpen = true;
		return super.open();
	}


	@Override
	public boolean close() 
	{
		_isOpen = false;
		return super.close();
	}


	 /**
	   * @see org.eclipse.jface.window.Window#create()
	   */
	  @Override
	  public void create() {
	    super.create();
	    // The shell gets a fixed 500 by 550 size after the controls are created.
	    getShell().setSize( 500, 550 );
	    applyDialogFont( buttonBar );
	    // Focus goes to OK, the default button created in createButtonsForButtonBar.
	    getButton(IDialogConstants.OK_ID).setFocus();
	  }
	  
	  /**
	   * Back and Next reuse the standard dialog ids, and goto uses GOTO_ID. All three are created
	   * in createToolbarButtonBar, so their presses arrive here.
	   */
	  protected void buttonPressed(int buttonId) {
	      if (IDialogConstants.OK_ID == buttonId) {
	          okPressed();
	      } else if (IDialogConstants.CANCEL_ID == buttonId) {
	          cancelPressed();
	      } else if (IDialogConstants.BACK_ID == buttonId) {
	          backPressed();
	      } else if (IDialogConstants.NEXT_ID == buttonId) {
	          nextPressed();          
	      } else if (GOTO_ID == buttonId) {
	    	  gotoPressed();
	      }	      
	  }	  

	 protected void backPressed()
	 {
		 // Only the viewer's selection changes here; the displayed fields follow once
		 // resetSelection is called with the new status.
		 _selection = getNextSelection(false);
		 ISelection selection = new StructuredSelection(_selection);
		 _provider.setSelection(selection);
	 }

	 protected void nextPressed()
	 {
		 _selection = getNextSelection(true);
		 ISelection selection = new StructuredSelection(_selection);
		 _provider.setSelection(selection);
	 }

	 private void gotoPressed() 
	    {
	    	// Only an IUpgradeStatus carries a resource, and only a file resource is opened. Any
	    	// exception from opening the editor is logged, not shown.
	    	if (_selection instanceof IUpgradeStatus) {
	    		IUpgradeStatus status = (IUpgradeStatus) _selection;
	    		IResource resource = status.getResource();
	    		try {
	    			if (resource != null && resource.getType() == IResource.FILE)
	    				IDE.openEditor(UpgradePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
	    					(IFile) resource);
	    		}
	    		catch (Exception e) {
	    			UpgradePlugin.logException(e);
	    		}
	    	}
			
		}
	 
	 /**
	  * Example: top-level items A (expanded, children a1 and a2) and B. Next from a1 gives a2.
	  * Next from a2 moves _itemIndex from 0 to 1 and gives B. Back from B moves it to 0, finds A
	  * expanded and gives a2. Back from a1 gives A. Next from A gives a1.
	  */
	 private IStatus getNextSelection(boolean forward) 
	 {
		 if (isChild(_selection)) {
			 IStatus parent = getParent(_selection);
			 IStatus[] children = getChildren(parent);
			 int idx = getIndexOf(children, _selection);
			 // When the current child is not among its parent's children, the method falls through
			 // to the top-level stepping below.
			 if (idx != -1) {
				 if (forward) {
					 if (idx < (children.length - 1)) {
						 return children[idx + 1];
					 }
					 else {
						 _itemIndex++;
						 // Clamping means that Next from the last child of the last top-level item
						 // returns that parent item again.
						 _itemIndex = Math.min(_itemIndex, _items.length - 1);
						 
						 return (IStatus) _items[_itemIndex].getData();
					 }
				 }
				 else
					 return (idx > 0) ? children[idx - 1] : parent;
			 }
		 }
		 
		 // An expanded top-level item is expected to have at least one child here.
		 if (_items[_itemIndex].getExpanded() && forward)
			 return ((IStatus)_items[_itemIndex].getData()).getChildren()[0];
		 
		 _itemIndex += forward ? 1 : -1;
		 _itemIndex = Math.min(_itemIndex, _items.length - 1);
		 // Clamped to both ends, so Next on the last item and Back on the first stay on that item.
		 // The exception is Back on an expanded item, which goes to its last child.
		 _itemIndex = Math.max(_itemIndex, 0);
		 if (_items[_itemIndex].getExpanded() && !forward) {
			 IStatus[] children = ((IStatus)_items[_itemIndex].getData()).getChildren();
			 return children[children.length - 1];
		 }
		 
		 return (IStatus) _items[_itemIndex].getData();
		 
	 }
	 
	 /**
	  * Returns null for a status that is not an IUpgradeStatus, and getChildren then yields an
	  * empty array.
	  */
	 private IStatus getParent(IStatus status) 
	 {
		 if (status instanceof IUpgradeStatus)
			 return ((IUpgradeStatus)status).getParent();
		 return null;
	 }
	 
	 private IStatus[] getChildren(IStatus status) 
	 {
		 if (status != null)
			 return status.getChildren();
		 return new IStatus[0];
		
	 }
	 
	 /**
	  * Linear search using equals; returns -1 when the entry is absent.
	  */
	 private int getIndexOf(IStatus[] items, IStatus entry) 
	 {
		int idx = 0; 
		for (IStatus item : items) {
			 if (entry.equals(item))
				 return idx;
			 ++idx;
		 }
		
		return -1;
	 }
	 
	 
	 
	 /**
	  * Only an IUpgradeStatus with a parent counts as a child; any other status is treated as
	  * top-level.
	  */
	 private boolean isChild(IStatus status) 
	 {
		 if (status instanceof IUpgradeStatus)
			 return ((IUpgradeStatus)status).getParent() != null;
		 
		 return false;
	 }
	 
	 
	 /**
	  * The widgets must already exist; createDialogArea calls this only after building them. Goto
	  * starts disabled on each refresh and is enabled only for a file resource. A status that is
	  * not an IUpgradeStatus shows a blank date and resource.
	  */
	 public void updateProperties() 
	 {	
		 _gotoButton.setEnabled(false);
		 if (_selection instanceof IUpgradeStatus) {
			 IUpgradeStatus status = (IUpgradeStatus) _selection;
			 _dateLabel.setText(status.getTimeStamp());
			 IResource resource = status.getResource();
			 if (resource != null){
				 _resourceLabel.setText(resource.getFullPath().toString());
				 if (resource.getType() == IResource.FILE)
					 _gotoButton.setEnabled(true);
			 }
			 else {
				 _resourceLabel.setText("");
			 }
		 }
		 else {
			 _dateLabel.setText("");
			 _resourceLabel.setText("");
		 }
		 
		 // The icon comes from column 0 of the log view's label provider, so it matches the icon
		 // in the log view.
		 _severityImageLabel.setImage(_labelProvider.getColumnImage(_selection, 0));
		 _severityLabel.setText(getStatusText(_selection));
		 _msgText.setText(_selection.getMessage());
		 String stack = getStackTrace(_selection);
		 if (stack != null) {
			 _stackTraceText.setText(stack);
		 }
		 else {
			 _stackTraceText.setText(_resourceLoader.resource("noExceptionText", new Object [0]));
		 }
		 
	 }

	 /**
	  * Severities other than INFO, WARNING and ERROR, such as OK or CANCEL, give empty text.
	  */
	 private String getStatusText(IStatus status)
	 {
	   switch ( status.getSeverity()) {
		case IStatus.INFO :
			return _resourceLoader.resource("infoLabel", new Object [0]);
			
		case IStatus.WARNING :
			return _resourceLoader.resource("warningLabel", new Object [0]);
		
		case IStatus.ERROR :
			return _resourceLoader.resource("errorLabel", new Object [0]);
		}

		return "";
	 }
	 
	 /**
	  * The full printed stack trace is captured through a StringWriter. null means no exception,
	  * and updateProperties then shows the noExceptionText resource instead.
	  */
	 private String getStackTrace(IStatus status) 
	 {
		 Throwable exception = status.getException();		 
		 if (exception != null) {
			 StringWriter sw = new StringWriter() ;
			 PrintWriter pw = new PrintWriter(sw);
			 exception.printStackTrace(pw);
			 return sw.toString();
		 }
	
		 return null;
	 }

	 protected Control createDialogArea(Composite parent) 
	 {
	   Composite container = 
	    new Composite(parent, SWT.NONE);
	   GridLayout layout = new GridLayout();
	   layout.numColumns = 1;
	   container.setLayout(layout);
	   
	   GridData gd = new GridData(GridData.FILL_BOTH|GridData.GRAB_VERTICAL);
	   container.setLayoutData(gd);
	   
	   // Both sections must be built before updateProperties, which writes into their labels and
	   // text fields.
	   createDetailsSection(container);
	   createStackSection(container);
	   updateProperties();

	   applyDialogFont( container );
	   return container;
	 }


	/**
	 * Two columns: the text fields on the left and the vertical strip of navigation buttons on the
	 * right.
	 */
	private void createDetailsSection(Composite parent) 
	{
		Composite container = 
	    new Composite(parent, SWT.NONE);
	   GridLayout layout = new GridLayout();
	   layout.numColumns = 2;
	   container.setLayout(layout);
	   
	   GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	   container.setLayoutData(gd);
	   
	   createTextSection(container);
	   createToolbarButtonBar(container);
	}

	/**
	 * Three-column grid: each caption sits in column one, and its value spans the other two. The
	 * severity row instead puts the icon and the text in separate columns.
	 */
	private void createTextSection(Composite parent) 
	{
		Composite textContainer = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 3;
	    layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    textContainer.setLayout(layout);
	    
	    textContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = new Label(textContainer, SWT.NONE);
		label.setText(_resourceLoader.resource("dateLabel", new Object[0]));
	
		_dateLabel = new Label(textContainer, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		_dateLabel.setLayoutData(gd);
		
		label = new Label(textContainer, SWT.NONE);
		label.setText(_resourceLoader.resource("resourceLabel", new Object[0]));
		
		_resourceLabel = new Label(textContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;		
		_resourceLabel.setLayoutData(gd);
	
		label = new Label(textContainer, SWT.NONE);
		label.setText(_resourceLoader.resource("severityLabel", new Object[0]));

		_severityImageLabel = new Label(textContainer, SWT.NONE);
		_severityLabel = new Label(textContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_severityLabel.setLayoutData(gd);
		
		label = new Label(textContainer, SWT.NONE);
		label.setText(_resourceLoader.resource("detailsLabel", new Object [0]));
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		
		_msgText = new Text(textContainer, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.WRAP);
		_msgText.setEditable(false);
		gd = new GridData(GridData.FILL_BOTH|GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
		// The message box starts 44 pixels high and grows with any spare vertical space.
		gd.heightHint = 44;
		gd.grabExcessVerticalSpace = true;
		_msgText.setLayoutData(gd);
		
	}

	private void createToolbarButtonBar(Composite parent) 
	{
		Composite comp = 
    	    new Composite(parent, SWT.NONE);
    	
    	GridLayout layout = new GridLayout();
    	layout.marginHeight = 0;
    	layout.marginWidth = 0;
    	layout.numColumns = 1;
    	comp.setLayout(layout);
    	comp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
    	
	    Composite container = 
	    	    new Composite(comp, SWT.NONE);

	    layout = new GridLayout();
	    layout.marginWidth = 0;
	    layout.marginHeight = 10;
	    layout.numColumns = 1;
	    container.setLayout(layout);
	    
	    container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	      // The buttons come from the dialog's createButton with their ids, so presses reach
	      // buttonPressed. Their captions are empty, and each is identified by its image and
	      // tooltip.
	      _backButton = 
	    	        createButton(container, IDialogConstants.BACK_ID, "", false);
	      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	      gd.horizontalSpan = 3;
	      gd.verticalSpan = 1;
	      _backButton.setLayoutData(gd);
	      _backButton.setToolTipText(_resourceLoader.resource("backButtonToolTip", new Object[0]));
	      _backButton.setImage(_registry.get(IMAGE_PREVIOUS));
	      
	      _nextButton = 
	        createButton(container, IDialogConstants.NEXT_ID, "", false);
	      gd = new GridData();
	      gd.horizontalSpan = 3;
	      gd.verticalSpan = 1;
	      _nextButton.setLayoutData(gd);
	      _nextButton.setToolTipText(_resourceLoader.resource("nextButtonToolTip", new Object[0]));
	      _nextButton.setImage(_registry.get(IMAGE_NEXT));
	      
	      _gotoButton = 
		        createButton(container, GOTO_ID , "", false);
		      gd = new GridData(GridData.FILL_HORIZONTAL);
		      gd.horizontalSpan = 3;
		      gd.verticalSpan = 1;
		      _gotoButton.setLayoutData(gd);
		      _gotoButton.setToolTipText(_resourceLoader.resource("gotoButtonToolTip", new Object[0]));
		      _gotoButton.setImage(_registry.get(IMAGE_GOTO));        
	}
	
	/**
	 * The bottom button bar holds only OK, which is also the default button.
	 */
	protected void createButtonsForButtonBar( Composite parent )
	  {
	     createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
	  } 

	private void createStackSection(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.marginHeight = 0;
	    layout.marginWidth = 6;
	    container.setLayout(layout);
	    
	    GridData gd = new GridData(GridData.FILL_BOTH);
	    // The stack area starts with a 100 pixel height hint and fills the space left below the
	    // details.
	    gd.heightHint = 100;
	    container.setLayoutData(gd);
	    
	    
		Label label  = new Label(container, SWT.NONE);
		label.setText(_resourceLoader.resource("exceptionLabel", new Object [0]));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);
		
		
		_stackTraceText = new Text(container, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		_stackTraceText.setLayoutData(gd);
		_stackTraceText.setEditable(false);
	}
}
