/*
 * Defines the one data model property key shared by upgrade providers and operations.
 */
package com.bea.workshop.upgrade81.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProperties;

public interface IUpgradeDataModelProperties extends IDataModelProperties {
	/**
	 * Holds the wizard context; the source and report operations return ERROR or CANCEL when it is
	 * null.
	 */
	public static final String WIZARD_CONTEXT = "IUpgradeDataModelProperties.WIZARD_CONTEXT";
}
