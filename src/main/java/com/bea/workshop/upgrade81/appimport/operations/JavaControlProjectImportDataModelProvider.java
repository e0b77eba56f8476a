/*
 * Supplies the data model for importing a control project; it keeps the Java provider's init,
 * including the src component root, and changes only the type ID it reports.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class JavaControlProjectImportDataModelProvider extends JavaProjectImportDataModelProvider
{
  public static final String CONTROL_PROJECT_TYPE = "urn:com-bea-ide:project.type:Control";

  public String getID()
  {
    return CONTROL_PROJECT_TYPE;
  }

  public IDataModelOperation getDefaultOperation()
  {
    return new UtilityProjectImportOperation(model);
  }
}
