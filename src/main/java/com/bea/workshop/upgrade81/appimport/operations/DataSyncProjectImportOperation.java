/*
 * Import operation whose pre-execute step only calls createProject and returns OK_STATUS. It never
 * runs the superclass's own pre-execute logic, so that logic is skipped here.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class DataSyncProjectImportOperation extends ResourceImportOperation {

	public DataSyncProjectImportOperation(IDataModel model) {
		super(model);
	}

	@Override
	protected IStatus performPreExecute(IProgressMonitor monitor, IAdaptable info) {
		createProject();
		return OK_STATUS;
	}

}
