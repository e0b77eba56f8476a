/*
 * Shows a resizable yes/no or single-confirm dialog about aborting an upgrade, with an icon chosen
 * from an IStatus severity, an optional "remember" checkbox and a collapsible details pane. JFace
 * calls configureShell, createDialogArea and createButtonsForButtonBar while it builds the window,
 * and buttonPressed then sends Details to toggleDetailsArea and Yes/No to the return code. The
 * details pane is built from the status each time it is shown and disposed when it is hidden, with
 * _detailsCreated tracking which state is current. The checkbox writes to the plugin preference
 * store as soon as it changes, not when the dialog closes.
 */
package com.bea.workshop.upgrade81.wizard;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpgradeAbortDialog extends IconAndMessageDialog
{
	
	private final static ResourceLoader _resource = new ResourceLoader(UpgradeAbortDialog.class);

	/**
	 * Number of text lines the details box is sized to show before it scrolls.
	 */
	private static final int LIST_ITEM_COUNT = 15;

	private Button _checkBox;
	private Button _detailsButton;
	private String _title;
	private boolean _confirmOnly;
	private IStatus _status;
	private Composite _detailsArea;
	/**
	 * True while the details composite exists; toggleDetailsArea reads it to choose between
	 * disposing and creating the pane.
	 */
	private boolean _detailsCreated = false;



	public UpgradeAbortDialog(Shell parent, String title, String message, IStatus status, boolean confirmOnly)
	{
		super(parent);
		_title = title;
		// message is the inherited field that createMessageArea reads, so it must be set before
		// the dialog area is built.
		this.message = message;
		_status = status;
		_confirmOnly = confirmOnly;
		// RESIZE lets the user enlarge the window, which matters once the details pane with its
		// stack traces is open.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	private void handleSelectionEvent()
	{
		// The preference is the inverse of the checkbox: ticking it stores false, meaning the
		// abort dialog should not be shown again, and unticking it stores true.
		UpgradePlugin.getDefault().getPreferenceStore().setValue("upgradeHarnessShowAbortDialog", !_checkBox.getSelection());
	}
	


	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Builds the severity icon from getImage and the text from the message field, placed
		// before the checkbox area.
		createMessageArea(parent);

		// create a composite with standard margins and spacing
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData childData = new GridData(GridData.FILL_BOTH);
		childData.horizontalSpan = 2;
		composite.setLayoutData(childData);
		composite.setFont(parent.getFont());

		// In confirm-only mode there is no choice to remember, so no checkbox is created and
		// _checkBox stays null.
		if (!_confirmOnly)
		{
			_checkBox = new Button(composite, SWT.CHECK);
			_checkBox.setText(_resource.resource("rememberResponse"));

			_checkBox.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{
					handleSelectionEvent();
				}
			});

		}

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Confirm-only shows one default button labelled OK that carries YES_ID, so callers get
		// the same return code as for Yes; otherwise No is the default button.
		if (_confirmOnly)
		{
			createButton(parent, IDialogConstants.YES_ID, IDialogConstants.OK_LABEL, true);
		}
		else
		{
			createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, false);
			createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, true);
		}
		// The Details button is present in both modes, and toggleDetailsArea switches its label
		// between show and hide.
		_detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(_title);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.DETAILS_ID)
		{
			toggleDetailsArea();
		}
		if (buttonId == IDialogConstants.YES_ID)
		{
			setReturnCode(IDialogConstants.YES_ID);
			close();
		}
		if (buttonId == IDialogConstants.NO_ID)
		{
			setReturnCode(IDialogConstants.NO_ID);
			close();
		}
		else
		{
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * A null status, or any severity other than WARNING or INFO, falls back to the error icon.
	 */
	protected Image getImage()
	{
		if (_status != null)
		{
			if (_status.getSeverity() == IStatus.WARNING)
				return getWarningImage();
			else if (_status.getSeverity() == IStatus.INFO)
				return getInfoImage();
		}
		return getErrorImage();
	}

	private void toggleDetailsArea()
	{
		// Keeps the current width and changes only the height, by the change in the shell's
		// preferred height. For example, a 500x300 window whose preferred height goes from 260 to
		// 520 when details open becomes 500x560.
		Point windowSize = getShell().getSize();
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (_detailsCreated)
		{
			_detailsArea.dispose();
			_detailsCreated = false;
			_detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		else
		{
			// The pane is added to the dialog's top-level contents composite after its existing
			// children, so it appears after the dialog area and the button bar.
			_detailsArea = createDetailsArea((Composite) getContents());
			_detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
	}

	private Composite createDetailsArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData childData = new GridData(GridData.FILL_BOTH);
		childData.horizontalSpan = 2;
		composite.setLayoutData(childData);
		composite.setFont(parent.getFont());

		Label textLabel = new Label(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		textLabel.setLayoutData(gd);
		textLabel.setText(_resource.resource("detailsLabel"));

		Text details = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		// Caps the preferred height at LIST_ITEM_COUNT lines of text; longer reports scroll inside
		// the box instead of stretching the window.
		gd.heightHint = details.getLineHeight() * LIST_ITEM_COUNT; // limit vertical size
		gd.horizontalSpan = 2;
		details.setLayoutData(gd);
		details.setEditable(false);
		String errorDetails = getErrorDetails();
		// getErrorDetails returns null only when there is no status, and that case shows an empty
		// box.
		details.setText(errorDetails != null ? errorDetails : "");
		_detailsCreated = true;

		return composite;
	}

	/**
	 * For the status, and then for each direct child of a multi-status, appends a
	 * severity-labelled line from formatMessage, the raw message, the stack trace when an
	 * exception is attached, and a blank separator line. Grandchildren are not visited.
	 */
	private String getErrorDetails()
	{
		if (_status != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(formatMessage(_status));
			sb.append(_status.getMessage());
			sb.append('\n');
			if (_status.getException() != null)
			{
				sb.append(getStackTrace(_status));
				sb.append('\n');
			}
			sb.append('\n');
			if (_status.isMultiStatus())
			{
				for (IStatus child : _status.getChildren())
				{
					sb.append(formatMessage(child));
					sb.append(child.getMessage());
					sb.append('\n');
					if (child.getException() != null)
					{
						sb.append(getStackTrace(child));
						sb.append('\n');
					}
					sb.append('\n');
				}
			}
			return sb.toString();
		}
		return null;
	}

	private String formatMessage(IStatus status)
	{
		switch (status.getSeverity())
		{
		case IStatus.WARNING:
			return _resource.resource("warningLabel", status.getMessage());
		case IStatus.ERROR:
			return _resource.resource("errorLabel", status.getMessage());
		case IStatus.INFO:
			return _resource.resource("infoLabel", status.getMessage());
		}
		// OK, CANCEL and any other severity use the info label.
		return _resource.resource("infoLabel", status.getMessage());
	}
	
	private String getStackTrace(IStatus status)
	{
		Throwable exception = status.getException();
		if (exception != null)
		{
			// Collects printStackTrace output into a string; returns null when the status carries
			// no exception.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			return sw.toString();
		}
		return null;
	}
	


}
