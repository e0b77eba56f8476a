/*
 * Binds a preference string to a read-only drop-down combo shown beside its label in a grid
 * layout. The field-editor framework calls doFillIntoGrid to build the label and combo, and items
 * must be supplied through setItems afterwards. doLoad and doLoadDefault select the item whose
 * text equals the stored string, and doStore writes the selected item's text back to the
 * preference store.
 */
package com.bea.workshop.upgrade81.wizard;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboFieldEditor extends FieldEditor {

  /**
   * Null until doFillIntoGrid runs, which is why setItems, doLoad and getIndex check it.
   */
  protected Combo _combo;

  public ComboFieldEditor(String name, String labelText, Composite parent) {
    super(name, labelText, parent);
  }

  public void setItems(String[] items) {
    // Items passed before the combo exists are dropped, not remembered.
    if (_combo != null) {
      _combo.setItems(items);
    }
  }

  /**
   * The label takes one column, so the combo spans the rest.
   */
  protected void adjustForNumColumns(int numColumns) {
    ((GridData) _combo.getLayoutData()).horizontalSpan = numColumns - 1;
  }

  protected void doFillIntoGrid(Composite parent, int numColumns) {
    Control control = getLabelControl(parent);
    GridData gd = new GridData();
    // Indents the label 10 pixels from the grid's left edge.
    gd.horizontalIndent = 10;
    control.setLayoutData(gd);
    _combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.verticalAlignment = GridData.FILL;
    gd.horizontalSpan = numColumns - 1;
    gd.grabExcessHorizontalSpace = true;
    _combo.setLayoutData(gd);
  }

  protected void doLoad() {
    if (_combo != null) {
      String value = getPreferenceStore().getString(getPreferenceName());
      int idx = getIndex(value);
      _combo.select(idx);
    }
  }

  protected void doLoadDefault() {
    if (_combo != null) {
      String value = getPreferenceStore().getDefaultString(getPreferenceName());
      int idx = getIndex(value);
      _combo.select(idx);
    }
  }

  protected void doStore() {
    int idx = _combo.getSelectionIndex();
    getPreferenceStore().setValue(getPreferenceName(), _combo.getItem(idx));
  }

  @Override
  public int getNumberOfControls() {
    // One label plus one combo.
    return 2;
  }

  /**
   * Returns the position of the first item equal to value, for example 1 for "b" in [a, b, c]. A
   * value not found, or a missing combo, yields 0, so the first item gets selected.
   */
  protected int getIndex(String value) {
    int idx = 0;
    if (_combo != null) {
      for (String item : _combo.getItems()) {
        if (item.equals(value)) {
          return idx;
        }
        idx++;
      }
    }
    return 0;
  }

  public Control getComboControl() {
    return _combo;
  }
}
