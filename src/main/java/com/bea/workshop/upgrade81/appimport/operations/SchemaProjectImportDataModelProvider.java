package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * This data model provider class is used to deal with the project import operation
 * needed to import Schema source projects from a 8.1 instance.  Most of the
 * import handling is handled by the superclass.  This
 * returns a unique project type ID and the operation to execute, and sets
 * the default component name.
 */
public class SchemaProjectImportDataModelProvider extends JavaProjectImportDataModelProvider {
    /**
     * This ID is also the first rank in PROJECT_TYPE_COMPARATOR, so schema projects are ordered
     * before all others.
     */
    public static final String SCHEMA_PROJECT_TYPE = "urn:com-bea-ide:project.type:Schema";

    public String getID() {
        return SCHEMA_PROJECT_TYPE;
    }

    public IDataModelOperation getDefaultOperation() {
        return new SchemaProjectImportOperation(model);
    }

    public void init() {
        super.init();
        // This is set after super.init(), so it replaces any component name the superclass sets.
        model.setStringProperty("IProjectImportDataModelProperties.PROJECT_COMPONENT_NAME", "schemas");
    }
}
