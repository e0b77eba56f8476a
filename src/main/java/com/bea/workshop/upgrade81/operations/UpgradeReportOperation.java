package com.bea.workshop.upgrade81.operations;

import com.bea.workshop.upgrade81.IUpgradeWizardContext;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * AbstractDataModelOperation to perform upgrade report operations
 * <p>
 * This simple class utilizes a context to perform the default
 * upgrade report operation.
 *
 */

public class UpgradeReportOperation extends AbstractDataModelOperation {

    /**
     * Construct an upgrade report operation for the appropriate data model
     * 
     * @param model the IDataModel to use
     */
	 public UpgradeReportOperation( IDataModel model )
     {
         super(model);
     }

     /**
      * Perform the upgrade report work
      * 
      * @param monitor the progress monitor to use, if any
      * @param info ignored
      * 
      * @return the status of the upgrade report, or CANCEL if the
      * data model holds no upgrade context
      */
     public IStatus execute(final IProgressMonitor monitor, final IAdaptable info)
     throws ExecutionException {
    	 // This reads the same context the source upgrade uses. Unlike SourceUpgradeOperation, it
    	 // does not call finishUpgrade on the context.
    	 IUpgradeWizardContext context = (IUpgradeWizardContext)getDataModel().getProperty( IUpgradeDataModelProperties.WIZARD_CONTEXT ); 
    	 if ( context != null ) {
    		 return context.performUpgradeReport( monitor );
    	 }
    	 // A missing context yields CANCEL here, not the ERROR status that SourceUpgradeOperation
    	 // returns in the same case.
    	 return Status.CANCEL_STATUS;
     }

     /**
      * redo not supported, does nothing
      * 
      * @return null
      */
     public IStatus redo(final IProgressMonitor monitor, final IAdaptable info)
     throws ExecutionException {
     	//not supported
         return null;
     }

     /**
      * undo not supported, does nothing 
      * 
      * @return null
      */
     public IStatus undo(final IProgressMonitor monitor, final IAdaptable info)
     throws ExecutionException {
     	//not supported
         return null;
     }
}
