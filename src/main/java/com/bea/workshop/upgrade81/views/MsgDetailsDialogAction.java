/*
 * Action that opens a MsgDetailsDialog for the first selected log status. While that dialog is
 * open, later runs and selection resets update it instead of opening a second one. Selections
 * whose first element is not an IStatus are ignored.
 */
package com.bea.workshop.upgrade81.views;

import com.bea.workshop.common.util.ResourceLoader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionProviderAction;

public class MsgDetailsDialogAction extends SelectionProviderAction {

	private static final ResourceLoader _resource = 
		new ResourceLoader(MsgDetailsDialogAction.class);

	private Shell _shell;
	private ISelectionProvider _provider;
	/**
	 * The dialog stays referenced after it closes; isOpen decides whether it is reused or replaced
	 * by a new dialog.
	 */
	private MsgDetailsDialog _propertyDialog;

	public MsgDetailsDialogAction(Shell shell, ISelectionProvider provider) 
	{
		super(provider, "UpgradeLogViewSelectionProvider");
		_shell = shell;
		_provider = provider;
	}

	public void resetSelection() 
	{
		Object element = getStructuredSelection().getFirstElement();
		if (!(element instanceof IStatus))
			return;

		// Only an open dialog is updated; a closed one is left alone until run builds a new one.
		if (_propertyDialog != null && _propertyDialog.isOpen()) {
			_propertyDialog.resetSelection((IStatus)element);
		}

	}
	
	public void run() 
	{
		if (_propertyDialog != null && _propertyDialog.isOpen()) {
			resetSelection();
			return;
		}

		Object element = getStructuredSelection().getFirstElement();
		if (!(element instanceof IStatus))
			return;

		_propertyDialog = new MsgDetailsDialog(_shell, (IStatus)element, _provider);

		// create must come before getShell, because the shell only exists after creation, and
		// before open so the title is set first.
		_propertyDialog.create();
		_propertyDialog.getShell().setText( 
				_resource.resource("menuText", new Object[0]));
		_propertyDialog.open();
	}
}
