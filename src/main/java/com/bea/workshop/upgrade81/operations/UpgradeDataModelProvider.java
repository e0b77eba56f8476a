package com.bea.workshop.upgrade81.operations;

import com.bea.workshop.upgrade81.wizard.UpgradeWizardContext;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * Data model provider for source upgrades
 * 
 */
public class UpgradeDataModelProvider extends AbstractDataModelProvider 
	implements IUpgradeDataModelProperties {

	public static final String DATA_MODEL_ID = "UpgradeDataModelProvider"; //$NON-NLS-1$
	
    /**
     * Initialize the model
     */
    @Override
    public void init() {
        super.init();
        // The context is built around this same model. The operations read it back under
        // WIZARD_CONTEXT.
        model.setProperty(WIZARD_CONTEXT, new UpgradeWizardContext( model ));
    }

	/**
	 * Get the default operation for this provider
	 * 
	 * @return the IDataModelOperation operation that is the start of the upgrade work
	 */	
    public IDataModelOperation getDefaultOperation() {
        // ImportUpgradeDataModelProvider overrides this to return its project import operation.
        return new SourceUpgradeOperation(model);
    }

    /**
     * Get the property names supported by this provider
     * 
     * @return the property names 
     */
    public Set getPropertyNames() {
        // WIZARD_CONTEXT is the only property this provider declares. A fresh set is returned on
        // each call.
        Set set = new HashSet();
        set.add(WIZARD_CONTEXT);
        return set;
    }
}
