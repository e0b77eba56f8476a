/* Stand-in for the vendor's server core plug-in (not served by any registry): the install
   delegate of the server-specific EAR, web and EJB facets. */
package com.bea.workshop.wls.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * These facets only mark a project as meant for the server version they carry (the facet
 * framework records them in the project's facet settings); their constraints pull in the J2EE
 * facets that do the project setup, so installing them changes nothing else.
 */
public final class ServerFacetInstallDelegate implements IDelegate
{
    public void execute( IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor )
        throws CoreException
    {
    }
}
