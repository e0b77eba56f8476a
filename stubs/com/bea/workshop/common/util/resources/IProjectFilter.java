/* Stand-in for the vendor's common utility plug-in (not served by any registry): a project
   filter. */
package com.bea.workshop.common.util.resources;

import org.eclipse.core.resources.IProject;

public interface IProjectFilter
{
    /**
     * True when project is accepted.
     */
    boolean check( IProject project );
}
