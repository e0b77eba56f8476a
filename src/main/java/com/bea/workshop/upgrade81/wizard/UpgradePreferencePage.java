/*
 * Builds a scrollable preference page of collapsible sections: first the general harness options
 * supplied by UpgradeHelper, then one section per upgrader that contributes field editors. The
 * upgraders come from the request scope if setRequestScope was called before the page creates its
 * editors, and otherwise from all project and file upgraders. Every editor is registered through
 * addField, so the base page loads, resets and stores them in the plugin preference store. Each
 * section's expanded state is keyed by its label, read in the constructor from
 * "upgradeDialogExpandedSections", updated as sections open and close, and written back in
 * performOk.
 */
package com.bea.workshop.upgrade81.wizard;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgradeWizardContext;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

import workshop9.upgrade.UpgradeHelper;

/**
 * This page contains the generic upgrade preferences as well as the upgrade preferences for all available upgraders
 *
 */
public class UpgradePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	/** Used to indent nested preference editors */
	final public static int FIELD_EDITOR_HORIZONTAL_INDENT = 10;

	private final static ResourceLoader _resourceLoader = new ResourceLoader(UpgradePreferencePage.class);

	public final static String HARNESS_PREFERENCE_TITLE = _resourceLoader.resource("upgradeHarnessOptions");
	/**
	 * Prefix joined with each section label to form the "name" data on that section's widget.
	 */
	public final static String WIDGET_NAME_EXPANDABLE_PREFERENCE = "expandablePreference";

	private String _helpContextID;
	
	private static final String HELP_CONTEXT_ID = ".upgrade_preferences_context";

	private List<IUpgrader> _upgraders = new ArrayList<IUpgrader>();
	/**
	 * When non-null, limits the page to the upgraders for these requests; it must be set before
	 * createFieldEditors runs to have any effect.
	 */
	private List<IUpgradeWizardContext.IUpgradeRequest> _scopedRequests;

	private boolean _initialized;

	private UpgradeScrolledComposite _scroll;

	/**
	 * Expanded state per section label: loaded in the constructor, filled by isExpanded, updated
	 * by expandedStateChanged and saved by performOk.
	 */
	private Map<String,Boolean> _expanded = new HashMap<String,Boolean>();
	
	
	/**
	 * The <code>UpgradePreferencePage</code> constructor
	 */
	public UpgradePreferencePage()
	{
		super(GRID);
		setPreferenceStore(UpgradePlugin.getDefault().getPreferenceStore());
		setTitle(_resourceLoader.resource("title"));
		_helpContextID = "com.bea.workshop.upgrade81" + HELP_CONTEXT_ID;
		
		String expanded = UpgradePlugin.getPreferences().getString("upgradeDialogExpandedSections");
		if (expanded != null)
		{
			// The stored value is labels each followed by "//", as performOk writes it; split
			// drops the trailing empty piece, so "A//B//" marks A and B as expanded.
			for (String section : expanded.split("//"))
			{
				_expanded.put(section, true);
			}
		}
	}
	
	/**
	 * The <code>UpgradePreferencePage</code> constructor to specify whether the default and apply buttons are shown and the help context ID.
	 * @param showDefaultBtn whether the default and apply buttons are shown
	 * @param helpContextID the fully qualified context help ID or <code>null</code> -- defaults to the upgrade preferences help
	 */
	public UpgradePreferencePage(boolean showDefaultBtn, String helpContextID)
	{
		this();
		if (!showDefaultBtn)
		{
			noDefaultAndApplyButton();
		}
		if (helpContextID != null)
			_helpContextID = helpContextID;
	}

	private void ensureInitialized()
	{
		if (!_initialized)
		{
			// The flag is set first, so the upgrader list is resolved only once; a later scope
			// change or a repeat call neither reloads nor duplicates it.
			_initialized = true;
			if (_scopedRequests != null)
			{
                _upgraders = UpgradeSvc.get().getUpgradersFromRequests(_scopedRequests);
            }
			else
			{
				getAllUpgraders();
			}
		}
	}

	public void setRequestScope(List<IUpgradeWizardContext.IUpgradeRequest> scopedRequests)
	{
		_scopedRequests = scopedRequests;
	}

	/**
	 * Create the field editors for the user to control
	 * 
	 */
	protected void createFieldEditors()
	{
		ensureInitialized();
		final Composite root = getFieldEditorParent();
		initializeDialogUnits(root);
		IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
		help.setHelp(root, _helpContextID);
		GridLayout layout;
		// layout the page and grab excess space
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;

		layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = 0;
		layout.verticalSpacing = convertVerticalDLUsToPixels(10);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 1;

		root.setLayout(layout);
		root.setLayoutData(gd);
		
		// The enclosing composite gets the same fill data only if it has none, so the page can
		// stretch within it.
		Composite parent = root.getParent();
		if (parent != null)
			if (parent.getLayoutData() == null)
				parent.setLayoutData(gd);

		_scroll = new UpgradeScrolledComposite(root, SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		
		// use the page's natural height as the initial height of the scrolled area
		Point pt = root.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		gridData.heightHint = pt.y;
		_scroll.setLayoutData(gridData);

		Composite composite = new Composite(_scroll, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		_scroll.setContent(composite);
		
		// The minimum scroll size is taken from root's preferred size at this point; when the page
		// is smaller than that, the vertical scrollbar takes over.
		_scroll.setMinSize(root.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		_scroll.setDelayedReflow(false);
		_scroll.setExpandHorizontal(true);

		// The harness section always comes first, and its editors are registered with addField
		// like the upgraders' editors.
		Composite panel = createUpgraderPanel(composite, _resourceLoader.resource("upgradeHarnessOptions"));
		addUpgraderPreferences(UpgradeHelper.getUpgradePreferences(panel));

		// create a section for each upgrader (composite)
		for (IUpgrader upgrader : _upgraders)
		{
			buildUpgraderPanel(composite, upgrader);
		}
	}

	private Composite buildUpgraderPanel(Composite parent, IUpgrader upgrader)
	{
		try
		{
			Composite panel = createUpgraderPanel(parent, _resourceLoader.resource("options", upgrader.getName()));
			// Editors are created inside the panel and bound to the page's store; addField then
			// lets the base page load, reset and store them.
			List<FieldEditor> editors = upgrader.getPreferences(panel, getPreferenceStore());
			if (editors != null && editors.size() > 0)
			{
				((GridLayout) panel.getLayout()).numColumns = getNumColumns(editors);
				addUpgraderPreferences(editors);
				return panel;
			}
			// If there are no editors, the whole expandable section (the Group's parent) is
			// disposed so no empty heading remains.
			panel.getParent().dispose();
		}
		catch (Exception e)
		{
			// A failing upgrader is logged and skipped, and the other sections are still built.
			UpgradePlugin.logException(e);
			
		}
		return null;
	}

	private void addUpgraderPreferences(List<FieldEditor> editors)
	{
		for (FieldEditor editor : editors)
		{
			addField(editor);
		}
	}
	
	private void getAllUpgraders()
	{
		_upgraders.addAll(UpgradeSvc.get().getProjectUpgraders());
		_upgraders.addAll(UpgradeSvc.get().getFileUpgraders());
	}
	
	protected Composite createUpgraderPanel(Composite parent, String label)
	{
		  // The label also serves as the expansion-state key, so two sections with the same label
		  // share one state.
		  ExpandableComposite excomposite = new ExpandableComposite (parent, SWT.NONE, ExpandableComposite.TWISTIE|ExpandableComposite.CLIENT_INDENT);
		  excomposite.setText(label);
		  excomposite.setData("name", WIDGET_NAME_EXPANDABLE_PREFERENCE + label);
		  excomposite.setExpanded(isExpanded(label));
		  excomposite.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		  excomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		  excomposite.setLayout(new GridLayout(1, false));
		  excomposite.addExpansionListener(new ExpansionAdapter()
        {
            public void expansionStateChanged(ExpansionEvent e)
            {
                expandedStateChanged((ExpandableComposite) e.getSource());
            }
        });
	      Group panel = new Group(excomposite, SWT.NONE);
	      GridLayout layout = new GridLayout(1, true);
	      panel.setLayout(layout);			
	      panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	      
	      // The Group becomes the collapsible client; callers put their editors into the returned
	      // Group, not into the ExpandableComposite.
	      excomposite.setClient(panel);
		return panel;
	}
	
	private boolean isExpanded(String label)
	{
	    // A label seen for the first time is recorded as collapsed.
	    if (!_expanded.containsKey(label))
	    {
	        _expanded.put(label, false);
	        return false;
	    }
	    else
	    {
	        return _expanded.get(label);
	    }
	}
	
	protected final void expandedStateChanged (ExpandableComposite expandable)
    {
    if (_scroll != null) {
        // Reflow recomputes the scroll extent after a section opens or closes; the new state is
        // recorded only for sections with non-empty text.
        _scroll.reflow(true);
        String txt = expandable.getText();
        if (txt != null && txt.length() > 0)
            _expanded.put(expandable.getText(), expandable.isExpanded());
    }
}


	
	
	/**
	 * Returns at least 1, including for an empty list.
	 */
	private int getNumColumns(List<FieldEditor> editors)
	{
		int columns = 1;
		for (FieldEditor editor : editors)
		{
			int controls = editor.getNumberOfControls();
			if (controls > columns)
				columns = controls;
		}
		return columns;
	}

	@Override
	public boolean performOk()
	{
		boolean ret = super.performOk();
		
		// Writes only expanded labels, each followed by "//", in the unspecified order of the
		// HashMap. This is the only place the state is saved, so expansions made on a cancelled
		// page are not remembered.
		StringBuffer buffer = new StringBuffer();
		for (String key : _expanded.keySet())
		{
		    if (_expanded.get(key))
		    {
	            buffer.append(key);
	            buffer.append("//");
		    }
		}
		UpgradePlugin.getPreferences().setValue("upgradeDialogExpandedSections", buffer.toString());
		
		return ret;
	}

	
	/**
	 * Required by IWorkbenchPreferencePage; setup happens in the constructors and in
	 * createFieldEditors.
	 */
	public void init(IWorkbench workbench)
	{
	}
	
	
	/**
	    * A <code>SharedScrolledComposite</code> with a <code>Composite</code> in it.
	    */
	   public static class UpgradeScrolledComposite extends SharedScrolledComposite
	   {
	      private FormToolkit fToolkit;

	      public UpgradeScrolledComposite (Composite parent, int style)
	      {
	         super (parent, style);
	         setFont (parent.getFont ());
	         
	         final FormColors colors = new FormColors (parent.getDisplay ());
	         colors.setBackground (null);
	         colors.setForeground (null);
	      }
	      
	      @Override
	      public void dispose ()
	      {
	         fToolkit.dispose ();
	         super.dispose ();
	      }
	      
	      public void adaptChild (Control childControl)
	      {
	         fToolkit.adapt (childControl, true, true);
	      }
	      
	      /**
	       * Returns the scrolled content composite.
	       * 
	       * @return Composite
	       */
	      public Composite getBody ()
	      {
	         // Returns the composite given to setContent, which createFieldEditors sets to the
	         // single-column composite that holds every section.
	         return (Composite) getContent ();
	      }
	   }


}
