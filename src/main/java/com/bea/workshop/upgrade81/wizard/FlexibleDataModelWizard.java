/*
 * Drives a JFace wizard over a WTP data model, with pages that can grow while the user moves
 * forward. addPages first calls init, which builds the root page group and a PageGroupManager. It
 * then adds the subclass's static pages. The first time getNextPage leaves a
 * FlexibleDataModelWizardPage, that page's extra pages are inserted right after it. performFinish
 * runs prePerformFinish, stores each page's settings, executes the root operation in the wizard
 * container, then calls postPerformFinish. The data model is created lazily from
 * getDefaultProvider unless one was set first.
 */
package com.bea.workshop.upgrade81.wizard;

import com.bea.workshop.common.util.resources.IProjectFilter;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jem.util.logger.proxy.Logger;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.common.environment.IEnvironment;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.IDataModelPausibleOperation;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.AddablePageGroup;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.IDMPageHandler;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.SimplePageGroup;
import org.eclipse.wst.common.frameworks.internal.eclipse.ui.EclipseEnvironment;
import org.eclipse.wst.common.frameworks.internal.ui.ErrorDialog;
import org.eclipse.wst.common.frameworks.internal.ui.PageGroupManager;
import org.eclipse.wst.common.frameworks.internal.ui.WTPCommonUIResourceHandler;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

public abstract class FlexibleDataModelWizard extends Wizard implements IDMPageHandler {

  /**
   * Created in init; performCancel and needsPreviousAndNextButtons dereference it, so they rely on
   * addPages having run.
   */
  private PageGroupManager _pageGroupManager;

  private IDataModel _dataModel;

  private AddablePageGroup _rootPageGroup;

  /**
   * Set in init when needsToRunOperationsBeforeFinish is true, otherwise fetched on first use in
   * runOperations.
   */
  private IDataModelPausibleOperation _rootOperation;

  /**
   * Pages whose extra pages have not yet been inserted; each entry is removed once it has been
   * expanded.
   */
  protected List<IWizardPage> _staticPages = new ArrayList<IWizardPage>();

  /**
   * Ordered list of pages as the user sees them; navigation, getPages and canFinish all read it.
   */
  protected List<IWizardPage> _pages = new ArrayList<IWizardPage>();

  /**
   * The count can grow as extra pages are inserted during navigation.
   */
  public int getPageCount() {
    return getPages().length;
  }

  protected final void doAddPages() {
    // Each static page goes both into the root page group via addPage and into the navigation
    // list.
    _staticPages = getStaticPages();
    _pages.addAll(_staticPages);
    for (IWizardPage page : _staticPages) {
      this.addPage(page);
      page.setWizard(this);
    }
  }

  public boolean checkExistingEARs() {
    return false;
  }

  /**
   * Accepts a project only if it is an EAR whose primary runtime has a WLS component with exactly
   * the same version string as the target runtime read from the data model.
   */
  public static IProjectFilter createCompatEARProjectFilter(final IDataModel dataModel) {
    final IProjectFilter filter = new IProjectFilter() {
      public boolean check(IProject project) {

        if (WtpProjectUtil.isEarProject(project)) {
          // check whether ear is WLS server compatible
          IRuntime rt = (IRuntime) dataModel
              .getProperty("IProjectImportDataModelProperties.TARGET_RUNTIME");
          IFacetedProject fproj = null;
          try {
            fproj = ProjectFacetsManager.create(project);
            IRuntime earRT = fproj.getPrimaryRuntime();
            if (!matchWLSRuntime(earRT, rt)) {
              return false;
            }

            return true;
          } catch (CoreException e) {
            // A project that cannot be turned into a faceted project is rejected.
            return false;
          }

        }

        return false;
      }

      private boolean matchWLSRuntime(IRuntime earRT, IRuntime targetRT) {
        IRuntimeComponent earRTComp = WlsRuntimeUtil.getWlsRuntimeComponent(earRT);
        IRuntimeComponent targetRTComp = WlsRuntimeUtil.getWlsRuntimeComponent(targetRT);

        // A runtime lacking a WLS component on either side means no match.
        if (earRTComp == null || targetRTComp == null) {
          return false;
        }
        String earWLSVer = earRTComp.getRuntimeComponentVersion().getVersionString();
        String targetWLSVer = targetRTComp.getRuntimeComponentVersion().getVersionString();

        // Plain string equality, so "10.3" and "10.3.0" would not match.
        return earWLSVer.equals(targetWLSVer);
      }

    };
    return filter;
  }

  protected abstract List<IWizardPage> getStaticPages();

  public IWizardPage[] getPages() {
    return _pages.toArray(new IWizardPage[0]);
  }

  public IWizardPage getStartingPage() {
    // Requires at least one page in the list.
    return getPages()[0];
  }

  public IWizardPage getNextPage(IWizardPage page) {
    if (page instanceof FlexibleDataModelWizardPage) {
      // Expansion happens only while the page is still in _staticPages. For example, with [A, B]
      // and A's extras [X, Y], leaving A makes the list [A, X, Y, B], and A's next page is X.
      if (_staticPages.contains(page)) {
        List<IWizardPage> pages = ((FlexibleDataModelWizardPage) page).getExtraPages();
        int idx = _pages.indexOf(page);
        if (idx != -1 && pages != null && pages.size() > 0) {
          _pages.addAll(idx + 1, pages);
          for (IWizardPage extraPage : pages) {
            extraPage.setWizard(this);
          }
        }
        // Removed even when it had no extras, so getExtraPages is consulted at most once per page.
        _staticPages.remove(page);
      }
    }
    IWizardPage[] pages = _pages.toArray(new IWizardPage[0]);
    // Stays -1 for a page not in the list, which then yields the first page, or null if the list
    // is empty.
    int pos = -1;
    for (int i = 0; i < pages.length; i++) {
      if (pages[i] == page) {
        pos = i;
      }
    }
    // No next page after the last one.
    if (pos == pages.length - 1) {
      return null;
    }
    return pages[pos + 1];
  }

  public IWizardPage getPreviousPage(IWizardPage page) {
    IWizardPage[] pages = _pages.toArray(new IWizardPage[0]);
    int pos = -1;
    for (int i = 0; i < pages.length; i++) {
      if (pages[i] == page) {
        pos = i;
      }
    }
    // unknown page or first page: there is no previous page
    if (pos <= 0) {
      return null;
    }
    return pages[pos - 1];
  }

  public boolean canFinish() {
    // Only pages inserted so far are checked; extras of pages not yet left are not part of the
    // list.
    for (IWizardPage page : _pages) {
      if (!page.isPageComplete()) {
        return false;
      }
    }
    return true;
  }

  public final String getWizardID() {
    return getDataModel().getID();
  }

  /**
   * Returns the root data model operation used by this wizard.
   *
   * @return the root data model operation used by this wizard
   */
  protected IDataModelPausibleOperation getRootOperation() {
    // The provider's default operation must implement IDataModelPausibleOperation, or this cast
    // fails.
    return (IDataModelPausibleOperation) getDataModel().getDefaultOperation();
  }

  public final void addPages() {
    // init must come first because addPage uses the root page group it creates.
    init();
    doAddPages();
  }

  public String getNextPage(String currentPageName, String expectedNextPageName) {
    // The wizard always accepts the page the page group proposes.
    return expectedNextPageName;
  }

  public String getPreviousPage(String currentPageName, String expectedPreviousPageName) {
    return expectedPreviousPageName;
  }

  public PageGroupManager getPageGroupManager() {
    return _pageGroupManager;
  }

  protected void resetAfterFinishError() {
    // do nothing for now
  }

  /**
   * Returns true, so the wizard closes, when prePerformFinish returns false or the operations
   * succeed; returns false, after resetAfterFinishError, when they fail or something throws.
   */
  public final boolean performFinish() {
    try {
      if (prePerformFinish()) {
        storeDefaultSettings();
        IStatus st = runOperations();
        // A null status or a non-error severity, such as a warning, counts as success.
        if (st != null && st.getSeverity() == IStatus.ERROR) {
          resetAfterFinishError();
          return false;
        }
        // give implementors a chance
        postPerformFinish();
      }
    } catch (Throwable exc) {
      // Failures from the hooks or from storing settings are logged and keep the wizard open.
      UpgradePlugin.logException(exc);
      resetAfterFinishError();
      return false;
    }
    return true;
  }

  private IStatus runOperations() {
    // One-element array so the local runnable class can hand the status back.
    final IStatus[] status = new IStatus[1];
    class CatchThrowableRunnableWithProgress implements IRunnableWithProgress {
      public Throwable caught = null;

      public void run(IProgressMonitor pm) {
        try {
          if (_rootOperation == null) {
            _rootOperation = getRootOperation();
          }
          // The operation runs with no info adaptable.
          status[0] = _rootOperation.execute(pm, null);
        } catch (Throwable e) {
          caught = e;
        }
      }
    }
    CatchThrowableRunnableWithProgress runnable = new CatchThrowableRunnableWithProgress();
    try {
      // With the defaults it runs forked and cannot be cancelled. A throwable from the container
      // itself is stored in the same field, so both kinds of failure are handled alike.
      getContainer().run(runForked(), isCancelable(), runnable);
    } catch (Throwable e) {
      runnable.caught = e;
    }
    if (runnable.caught != null) {
      Logger.getLogger().logError(runnable.caught);
      // The failure becomes an ERROR status, which makes performFinish return false after the
      // dialog is shown.
      status[0] = new Status(IStatus.ERROR, "id", 0, runnable.caught.getMessage(), //$NON-NLS-1$
          runnable.caught);
      ErrorDialog.openError(getShell(), WTPCommonUIResourceHandler.getString(
          WTPCommonUIResourceHandler.WTPWizard_UI_0, new Object[] { getWindowTitle() }),
          WTPCommonUIResourceHandler.getString(WTPCommonUIResourceHandler.WTPWizard_UI_1,
              new Object[] { getWindowTitle() }), runnable.caught, 0, false);
    }

    // Null if execute returned null, which performFinish treats as success.
    return status[0];
  }

  public boolean performCancel() {
    _pageGroupManager.undoAllCurrentOperations();
    return true;
  }

  /**
   * Override this method to perform custom logic on the perform finish event.
   * true is returned if execution should continue. false if not
   * The default does nothing and returns true
   *
   * @return whether execution should continue
   */
  protected boolean prePerformFinish() {
    // default
    return true;
  }

  /**
   * Override this method to perform custom logic on the perform finish event.
   * The default does nothing.
   *
   * @throws InvocationTargetException
   */
  protected void postPerformFinish() throws InvocationTargetException {
    // default
  }

  protected void storeDefaultSettings() {
    IWizardPage[] pages = getPages();
    // The index is passed so subclasses can handle pages by position.
    for (int i = 0; i < pages.length; i++) {
      storeDefaultSettings(pages[i], i);
    }
  }

  public void storeDefaultSettings(IWizardPage page) {
    // Pages that are not DataModelWizardPage instances are skipped.
    if (page instanceof DataModelWizardPage) {
      ((DataModelWizardPage) page).storeDefaultSettings();
    }
  }

  /**
   * Override this method to store a specific page's default settings
   *
   * @param page
   * @param pageIndex
   */
  protected void storeDefaultSettings(IWizardPage page, int pageIndex) {
    storeDefaultSettings(page);
  }

  protected boolean isCancelable() {
    return false;
  }

  protected boolean runForked() {
    return true;
  }

  public void setDataModel(IDataModel model) {
    this._dataModel = model;
  }

  public IDataModel getDataModel() {
    // Calling setDataModel before the first get avoids creating a model from the default provider.
    if (null == this._dataModel) {
      this._dataModel = DataModelFactory.createDataModel(getDefaultProvider());
    }
    return this._dataModel;
  }

  protected abstract IDataModelProvider getDefaultProvider();

  @Override
  public void dispose() {
    super.dispose();
    if (null != this._dataModel) {
      // Disposes the model whether it was created here or supplied through setDataModel.
      this._dataModel.dispose();
    }
  }

  /**
   * Override this method to create your own page group.
   *
   * @return the root page group
   */
  protected AddablePageGroup createRootPageGroup() {
    // Reading the ID may itself create the data model.
    String id = getWizardID();
    SimplePageGroup pageGroup = new SimplePageGroup(id, id);
    // Registers this wizard as handler, so the string-based getNextPage and getPreviousPage are
    // consulted.
    pageGroup.setPageHandler(this);
    return pageGroup;
  }

  protected IEnvironment createEnvironment() {
    return new EclipseEnvironment();
  }

  /**
   * Use this method to add any pages to the wizard
   *
   * @param page
   */
  public void addPage(IWizardPage page) {
    this._rootPageGroup.addPage(page);
  }

  private void init() {
    _rootPageGroup = createRootPageGroup();
    // The manager tracks the root operation when it must run before finish, otherwise just the
    // data model.
    if (needsToRunOperationsBeforeFinish()) {
      _rootOperation = getRootOperation();
      _pageGroupManager = new PageGroupManager(_rootOperation, _rootPageGroup);
    } else {
      _pageGroupManager = new PageGroupManager(getDataModel(), _rootPageGroup);
    }
  }

  protected boolean needsToRunOperationsBeforeFinish() {
    return false;
  }

  @Override
  public boolean needsPreviousAndNextButtons() {
    // Shows the buttons when the superclass already would, or when the page group manager has more
    // than one page.
    return super.needsPreviousAndNextButtons() || getPageGroupManager().hasMultiplePages();
  }
}
