/*
 * Supplies the data model for importing a plain Java project and hands that model to a
 * UtilityProjectImportOperation as its default operation.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class JavaProjectImportDataModelProvider extends AbstractDataModelProvider 
                                                implements IProjectImportProvider
{
  public static final String JAVA_PROJECT_TYPE = "urn:com-bea-ide:project.type:Java";

  public String getID()
  {
    return JAVA_PROJECT_TYPE;
  }

	public Set getPropertyNames() 
  {
		return null;
	}
	
  public IDataModelOperation getDefaultOperation()
  {
    return new UtilityProjectImportOperation(model);
  }
  
  @Override
  public void init()
  {
    super.init();
    // Becomes the rootPath that getSourcePaths puts in front of each variable-based source entry.
    model.setStringProperty(IProjectImportDataModelProperties.PROJECT_COMPONENT_NAME, "src");
    // Calls the overridable getID(), so a control import records the control type URN here rather
    // than the Java one.
    model.setStringProperty(IProjectImportDataModelProperties.PROJECT_COMPONENT_TYPE, getID());
  }
}
