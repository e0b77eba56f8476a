package com.bea.workshop.upgrade81.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgradeWizardContext;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * AbstractDataModelOperation to perform source upgrade operations
 * <p>
 * This operation will obtain the context for the upgrade operation
 * from the data model and execute the appropriate upgrade
 *
 */

public class SourceUpgradeOperation extends AbstractDataModelOperation {
	
	private static final ResourceLoader _resource = new ResourceLoader( SourceUpgradeOperation.class );
	
    /**
     * Construct an upgrade operation for the appropriate data model
     * 
     * @param model the IDataModel to use
     */
	 public SourceUpgradeOperation ( IDataModel model )
     {
         super(model);
     }

     /**
      * Perform the upgrade work
      * 
      * @param monitor the progress monitor to use, if any
      * @param info ignored
      * 
      * @return the status of the source upgrade, or an ERROR status if the
      * data model holds no upgrade context
      */
     public IStatus execute(final IProgressMonitor monitor, final IAdaptable info)
     throws ExecutionException {
    	 // UpgradeDataModelProvider.init stores this context, but a model built some other way may
    	 // leave it null.
    	 IUpgradeWizardContext context = (IUpgradeWizardContext)getDataModel().getProperty( IUpgradeDataModelProperties.WIZARD_CONTEXT ); 
    	 try{
    		 if ( context != null ) {
    			 return context.performSourceUpgrade( monitor );
    		 }
    	} finally {
    		if ( context != null ) {
    			context.finishUpgrade();
    		}
    	}
    	 // Reached only when no context was found. The status carries code -1 and the localized
    	 // "noContext" message.
    	 return new Status( IStatus.ERROR, "com.bea.workshop.upgrade81", -1, _resource.resource("noContext"), null );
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
