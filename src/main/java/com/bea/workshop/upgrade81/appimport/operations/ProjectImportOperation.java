/*
 * Runs the application import as a data-model operation: it reads the import context stored in the
 * model, performs the project import, and opens the context's projects only when that import
 * reports OK.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class ProjectImportOperation extends AbstractDataModelOperation {

	public ProjectImportOperation(IDataModel model) {
		super(model);
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus status = OK_STATUS;
		// When the model holds no context, nothing runs and OK is returned.
		IProjectImportContext context = (IProjectImportContext)getDataModel().getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");

		if (context != null) {
			status = context.performProjectImport(monitor, info);

			// After a failed import the projects are not opened, and the import's error status is
			// returned as is.
			if (status.isOK()) {
				// Opening gets five units of the caller's monitor.
				status = context.openProjects(new SubProgressMonitor(monitor, 5));
			}
		}

		return status;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		return null;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException {
		return null;
	}
}
