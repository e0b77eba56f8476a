package com.bea.workshop.upgrade81.operations;

import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportUpgradeOperation;

import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * Data model provider for project import upgrade processing
 * <p>
 * This provider extends it's parent by adding a nested model for importing
 * a project archive.
 * </p>
 */
public class ImportUpgradeDataModelProvider extends UpgradeDataModelProvider {
    
    public static final String DATA_MODEL_ID = "ImportUpgradeDataModelProvider"; //$NON-NLS-1$

    /*
     * Here initialize nested provider(s) and add it to the model
     */
    @Override
    public void init() {
        // The parent init runs first, and it stores the wizard context on this model.
        super.init();
        IDataModel model = DataModelFactory.createDataModel( new ProjectImportDataModelProvider() );
        // The nested model is registered under this exact name, so any lookup of the nested import
        // model must use the same string.
        getDataModel().addNestedModel("ProjectImportDataModelProvider", model);
    }

    /**
     * Get the operation that implemements the 'meat' of this data model
     *
     * @return the default operation
     */
    @Override
    public IDataModelOperation getDefaultOperation() {
        // Replaces the parent's source upgrade operation with the project import operation over
        // the same model.
        return new ProjectImportUpgradeOperation( model );
    }
}
