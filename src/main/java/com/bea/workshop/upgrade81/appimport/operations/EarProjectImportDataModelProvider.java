/*
 * Import data-model provider registered under the Application URN held in EAR_PROJECT_ID. It
 * builds an EarProjectImportOperation over its model and keeps the inherited initialization.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class EarProjectImportDataModelProvider extends JavaProjectImportDataModelProvider {

	public static final String EAR_PROJECT_ID = "urn:com-bea-ide:Application";

	@Override
	public String getID() {
		return EAR_PROJECT_ID;
	}

	@Override
	public IDataModelOperation getDefaultOperation() {
		return new EarProjectImportOperation(model);
	}

	@Override
	public void init() {
		super.init();
	}

}
