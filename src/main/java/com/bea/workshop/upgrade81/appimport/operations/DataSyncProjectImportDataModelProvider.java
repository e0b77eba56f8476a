/*
 * Import data-model provider for projects of the Datasync type URN. It builds a
 * DataSyncProjectImportOperation over its model and keeps the parent's initialization unchanged.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class DataSyncProjectImportDataModelProvider extends  JavaProjectImportDataModelProvider {

	@Override
	public String getID() {
		return "urn:com-bea-ide:project.type:Datasync";
	}

	@Override
	public IDataModelOperation getDefaultOperation() {
		return new DataSyncProjectImportOperation(model);
	}

	@Override
	public void init() {
		super.init();
	}

}
