package com.bea.workshop.upgrade81;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * <p>
 * This provides a mechanism to extend the set of wizard pages supported by the upgrade wizard.
 * </p>
 * 
 */
public interface IWizardPageContributor {

    /**
     * <p>
     * This method is called to get wizard pages for a given wizard model.
     * </p>
     * 
     * @param model IDataModel of the wizard.
     * @param isPreUpgrade boolean value indicating whether the pages are pre or post upgrade.
     * @return The list of wizard pages.
     */
    public List<IWizardPage> getPages(IDataModel model, boolean isPreUpgrade);

}
