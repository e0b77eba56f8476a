/*
 * Lays out a standard boolean preference checkbox, then indents it by the shared page indent and
 * tags it with a "name" value built from its label text.
 */
package com.bea.workshop.upgrade81.wizard;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UpgradeBooleanFieldEditor extends BooleanFieldEditor
{

	public UpgradeBooleanFieldEditor(String key, String label, Composite parent)
	{
		super(key, label, parent);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns)
	{
		super.doFillIntoGrid(parent, numColumns);
		Button button = super.getChangeControl(parent);
		((GridData) button.getLayoutData()).horizontalIndent = UpgradePreferencePage.FIELD_EDITOR_HORIZONTAL_INDENT;
		button.setData("name", "UpgradeBooleanFieldEditor.checkbox." + getLabelText());
	}
	


}
