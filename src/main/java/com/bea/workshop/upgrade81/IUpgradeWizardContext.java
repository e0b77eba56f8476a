package com.bea.workshop.upgrade81;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * <p>
 * Public interface into the upgrade wizard model. This holds a container of upgrade requests.
 * </p>
 * 
 */
public interface IUpgradeWizardContext {

    /**
     * <p>
     * This entry point orchestrates the upgrade report generation for the upgrade wizard.
     * </p>
     * 
     * @return Returns an IUpgradeStatus instance indicating whether all upgrade requests were satisfied.
     */
    public IStatus performUpgradeReport(IProgressMonitor monitor);

    /**
     * <p>
     * This entry point orchestrates the source code upgrade for the upgrade wizard.
     * </p>
     * 
     * @param monitor the progress indicator monitor from the wizard controller.
     * @return Returns an IUpgradeStatus instance indicating whether all upgrade requests were satisfied.
     */
    public IStatus performSourceUpgrade(IProgressMonitor monitor);

    /**
     * @return Returns the upgrade requests in the order in which they were added to the queue.
     */
    public List<IUpgradeRequest> getUpgradeRequests();

    /**
     * Sets the _initialized flag for on these upgradeRequests.
     * 
     * @param initialized boolean indicating whether the requests are already initialized or not.
     */
    public void set_initialized(boolean initialized);

    /**
     * @return Returns the WST core model containing upgrade context data.
     */
    public IDataModel getDataModel();

    /**
     * <p>
     * Used to query the wizard model for contextual information about required upgrades.
     * </p>
     * 
     * @param key the property key.
     * @return Returns the property or null if it is not set.
     */
    public Object getProperty(String key);

    /**
     * <p>
     * Used to set information in the wizard model regarding required upgrades.
     * </p>
     * 
     * @param key String key into the wizard model.
     * @param value Object value to stored under the key.
     */
    public void setProperty(String key, Object value);

    /**
     * The wizard will call this method when it is preparing to finish the upgrade.
     */
    public void finishUpgrade();

    /**
     * Get the status of the upgrade.
     * 
     * @return The status of the upgrade.
     */
    public IStatus getStatus();

    /**
     * <p>
     * Composite interface that contains all operations and parameters necessary to perform an SCM operation. Abstracts
     * the type of SCM operation from the upgrade request.
     * </p>
     * 
     */
    public interface ISCMRequest {

        /**
         * @return Returns the type of SCMOperation requested by this object.
         */
        public IUpgrader.IUpgradeContext.SCMOperation getOperation();

        /**
         * @return Returns an array of method parameters associated with the operation.
         */
        public Object[] getParams();

        /**
         * @return Returns the resource to perform the operation on.
         */
        public IResource getResource();

    }

    /**
     * <p>
     * Composite interface that holds the list of actions performed against a Target resource. At minimum, the request
     * contains the target resource, a list of upgraders to run against the resource, and the list of SCM actions to
     * complete.
     * </p>
     * 
     */
    public interface IUpgradeRequest {

        /**
         * @return Returns the target on which the upgrade is run.
         */
        public IResource getTarget();

        /**
         * <p>
         * This entry point orchestrates the upgrade report generation for each upgrader in the request.
         * </p>
         * 
         * @return Returns an IUpgradeStatus instance indicating whether the upgrade request was satisfied.
         */
        public IStatus performUpgradeReport(IProgressMonitor monitor);

        /**
         * <p>
         * This entry point orchestrates the source code upgrade for each upgrader in the request.
         * </p>
         * 
         * @return Returns an IUpgradeStatus instance indicating whether the upgrade request was satisfied.
         */
        public IStatus performSourceUpgrade(IProgressMonitor monitor);

        /**
         * <p>
         * Save pending changes on the resource associated with this request.
         * </p>
         * 
         * @return Returns an IStatus return value indicating whether the save was successful or not.
         */
        public IStatus save();

        /**
         * @return Returns a list of SCM operations required to perform the upgrade.
         */
        public List<ISCMRequest> getSCMRequests();

        /**
         * <p>
         * Add an SCM request to the upgrade request.
         * </p>
         * 
         * @param request SCM request to add to the upgrade request.
         */
        public void addSCMRequest(ISCMRequest request);

        /**
         * @return Returns the list of IUpgrader implementations to execute for this upgrade request.
         */
        public List<IUpgrader> getUpgraders();

        /**
         * @return Returns whether or not an upgrade is needed.
         */
        public boolean getUpgradeNeeded();

        /**
         * @param upgradable flag indicating whether or not an upgrade is needed.
         */
        public void setUpgradeNeeded(boolean upgradable);

        /**
         * @return Returns the status of the upgrade request.
         */
        public IStatus getStatus();

    }

}
