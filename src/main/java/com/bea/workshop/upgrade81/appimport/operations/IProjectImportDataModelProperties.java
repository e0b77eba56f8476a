/*
 * Defines the string keys under which the project import operations read and write their settings
 * in a WTP data model. Each value is the interface name, a dot and the constant name, so the keys
 * stay distinct from other property names in the same model.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProperties;

/**
 * Interface provides additional properties in addition to those already defined by the base IDataModelProperties
 * interface.
 * 
 * 
 */
public interface IProjectImportDataModelProperties extends IDataModelProperties
{
	public static final String WORKSHOP_APPLICATION_FILE             = "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE";
	public static final String PROJECT_IMPORT_LIST                   = "IProjectImportDataModelProperties.PROJECT_IMPORT_LIST";
	public static final String PROJECT_IMPORT_SELECTION              = "IProjectImportDataModelProperties.PROJECT_IMPORT_SELECTION";
	public static final String PROJECT_SOURCE_NAME                   = "IProjectImportDataModelProperties.PROJECT_SOURCE_NAME";
	public static final String PROJECT_IMPORT_NAME                   = "IProjectImportDataModelProperties.PROJECT_IMPORT_NAME";
	/**
	 * Root for source folders: getSourcePaths appends the text after each ${...} variable to it,
	 * so with the Java providers' value src an entry ${x}/lib becomes src/lib.
	 */
	public static final String PROJECT_COMPONENT_NAME                = "IProjectImportDataModelProperties.PROJECT_COMPONENT_NAME";
	/**
	 * Set by the Java providers in init to their getID() value, the project type URN.
	 */
	public static final String PROJECT_COMPONENT_TYPE                = "IProjectImportDataModelProperties.PROJECT_COMPONENT_TYPE";
	/**
	 * Names the EAR project: getEarProject reuses an existing EAR project of this name, otherwise
	 * it creates one and installs the EAR facets.
	 */
	public static final String APPLICATION_IMPORT_NAME               = "IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME";
	public static final String PROJECT_IMPORT_NEEDED                 = "IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED";
	public static final String PROJECT_IMPORT_CONTEXT                = "IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT";
	public static final String PROJECT_RESOURCE_OVERWRITE            = "IProjectImportDataModelProperties.PROJECT_RESOURCE_OVERWRITE";
	public static final String PROJECT_IMPORT_PREFIX                 = "IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX";
	/**
	 * Holds an IRuntime read by getRuntime; addRuntime adds it to the targeted runtimes and makes
	 * it primary, and skips all of this when the value is null.
	 */
	public static final String TARGET_RUNTIME                        = "IProjectImportDataModelProperties.TARGET_RUNTIME";
	public static final String PROJECT_SOURCE_PATHS                  = "IProjectImportDataModelProperties.PROJECT_SOURCE_PATHS";
	public static final String IMPORT_EAR_PROJECT_NAME               = "IProjectImportDataModelProperties.IMPORT_EAR_PROJECT_NAME";
	
}
