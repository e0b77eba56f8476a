/* Stand-in for the vendor's common utility plug-in (not served by any registry): per-project
   validator settings. */
package com.bea.workshop.common.util.wtp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public final class ValidatorUtil
{
    private ValidatorUtil()
    {
    }

    /**
     * Turns the given validators off for project. The WTP validation framework is not part of
     * the served host, so no validator of it runs on the project and there is nothing to turn
     * off: this does nothing.
     */
    public static void disableValidation( IProject project, String[] validatorIds ) throws CoreException
    {
    }
}
