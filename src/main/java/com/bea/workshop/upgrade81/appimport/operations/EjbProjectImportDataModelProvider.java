/*
 * Import data-model provider for the EJB type URN, which the EJB import operation also compares
 * against. Its default operation is an EjbProjectImportOperation over its model.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class EjbProjectImportDataModelProvider extends JavaProjectImportDataModelProvider {

	public static final String EJB_PROJECT_TYPE = "urn:com-bea-ide:project.type:EJB";

	@Override
	public String getID() {
		return EJB_PROJECT_TYPE;
	}

	@Override
	public IDataModelOperation getDefaultOperation() {
		return new EjbProjectImportOperation(model);
	}

	@Override
	public void init() {
		super.init();
	}
}
