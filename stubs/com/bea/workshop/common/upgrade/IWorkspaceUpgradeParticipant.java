/* Stand-in for the vendor's common utility plug-in (not served by any registry): a step run when
   an older workspace is upgraded. */
package com.bea.workshop.common.upgrade;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkspaceUpgradeParticipant
{
    /**
     * True when the workspace holds something this participant upgrades.
     */
    boolean check();

    /**
     * Upgrades the workspace.
     */
    void execute( IProgressMonitor monitor ) throws CoreException;
}
