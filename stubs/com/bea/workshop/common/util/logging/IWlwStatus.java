/* Stand-in for the vendor's common utility plug-in (not served by any registry): a status that can
   be marked fatal. */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;

public interface IWlwStatus extends IStatus
{
    /**
     * True when the problem stops the whole operation, not just the current step.
     */
    boolean isFatal();
}
