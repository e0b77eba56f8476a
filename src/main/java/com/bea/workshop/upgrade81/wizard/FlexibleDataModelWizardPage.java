package com.bea.workshop.upgrade81.wizard;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

/**
 * A wizard page that has the ability to create extra pages as the user moves
 * through the upgrade process
 * 
 */
public abstract class FlexibleDataModelWizardPage extends DataModelWizardPage {

  public FlexibleDataModelWizardPage(IDataModel model, String pageName) {
    super(model, pageName);
  }

  /**
   * 
   * @return pages that should be inserted after this page in the wizard flow
   */
  public abstract List<IWizardPage> getExtraPages();

  /**
   * Tells whether a page follows this one.
   */
  protected abstract boolean hasNextPage();

  /**
   * Final so that subclasses cannot enable Next on an incomplete page.
   */
  public final boolean canFlipToNextPage() {
    return isPageComplete() && hasNextPage();
  }
}
