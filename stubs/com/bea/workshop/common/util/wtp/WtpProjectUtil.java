/* Stand-in for the vendor's common utility plug-in (not served by any registry): project kind
   checks through the WTP faceted project framework. */
package com.bea.workshop.common.util.wtp;

import com.bea.workshop.common.util.resources.IProjectFilter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class WtpProjectUtil
{
    public static final String EAR_FACET = "jst.ear";
    public static final String WEB_FACET = "jst.web";

    private WtpProjectUtil()
    {
    }

    /**
     * True when project is an open faceted project with the EAR facet installed.
     */
    public static boolean isEarProject( IProject project )
    {
        return hasFacet( project, EAR_FACET );
    }

    /**
     * True when project is an open faceted project with the dynamic web facet installed.
     */
    public static boolean isDynamicWebProject( IProject project )
    {
        return hasFacet( project, WEB_FACET );
    }

    /**
     * A filter that accepts the EAR projects.
     */
    public static IProjectFilter createEarProjectFilter()
    {
        return new IProjectFilter()
        {
            public boolean check( IProject project )
            {
                return isEarProject( project );
            }
        };
    }

    private static boolean hasFacet( IProject project, String facetId )
    {
        if( project == null || !project.isAccessible() || !ProjectFacetsManager.isProjectFacetDefined( facetId ) )
        {
            return false;
        }
        try
        {
            IFacetedProject fproj = ProjectFacetsManager.create( project );
            return fproj != null && fproj.hasProjectFacet( ProjectFacetsManager.getProjectFacet( facetId ) );
        }
        catch( CoreException e )
        {
            return false;
        }
    }
}
