package com.bea.workshop.upgrade81;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;

/**
 * <p>
 * Status interface returned by upgrade actions.
 * </p>
 * 
 */
public interface IUpgradeStatus extends IStatus {

    /**
     * @return Returns the resource associated with the status.
     */
    public IResource getResource();

    /**
     * @return Returns the parent IStatus or null if no parent status exists.
     */
    public IStatus getParent();

    /**
     * @return Returns the time stamp of the status.
     */
    public String getTimeStamp();

}
