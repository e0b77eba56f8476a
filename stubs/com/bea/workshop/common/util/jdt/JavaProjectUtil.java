/* Stand-in for the vendor's common utility plug-in (not served by any registry): JDT project
   checks. */
package com.bea.workshop.common.util.jdt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

public final class JavaProjectUtil
{
    private JavaProjectUtil()
    {
    }

    /**
     * True when project is open and has the Java nature.
     */
    public static boolean isJavaProject( IProject project )
    {
        if( project == null || !project.isAccessible() )
        {
            return false;
        }
        try
        {
            return project.hasNature( JavaCore.NATURE_ID );
        }
        catch( CoreException e )
        {
            return false;
        }
    }
}
