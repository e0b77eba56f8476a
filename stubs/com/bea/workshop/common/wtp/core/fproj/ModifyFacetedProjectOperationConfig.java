/* Stand-in for the vendor's common WTP plug-in (not served by any registry): the settings of one
   faceted project change, as facet install configs see them. */
package com.bea.workshop.common.wtp.core.fproj;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public class ModifyFacetedProjectOperationConfig
{
    private Set<IProjectFacetVersion> _facets = new HashSet<IProjectFacetVersion>();
    private Set<IFacetedProject.Action> _actions = new HashSet<IFacetedProject.Action>();
    private Set<IRuntime> _runtimes = new HashSet<IRuntime>();

    public ModifyFacetedProjectOperationConfig()
    {
    }

    /** The facets the project will have once the change is done. */
    public Set<IProjectFacetVersion> getProjectFacets()
    {
        return Collections.unmodifiableSet( _facets );
    }

    public void setProjectFacets( Set<IProjectFacetVersion> facets )
    {
        _facets = new HashSet<IProjectFacetVersion>( facets );
    }

    /** The facet actions of the change. */
    public Set<IFacetedProject.Action> getActions()
    {
        return Collections.unmodifiableSet( _actions );
    }

    public void setActions( Set<IFacetedProject.Action> actions )
    {
        _actions = new HashSet<IFacetedProject.Action>( actions );
    }

    /** The runtimes the project will target. */
    public Set<IRuntime> getTargetedRuntimes()
    {
        return Collections.unmodifiableSet( _runtimes );
    }

    public void setTargetedRuntimes( Set<IRuntime> runtimes )
    {
        _runtimes = new HashSet<IRuntime>( runtimes );
    }
}
