/* Stand-in for the vendor's XMLBeans plug-in (not served by any registry): the XMLBeans builder
   facet (a schema project whose schemas are built into types), declared in plugin.xml. */
package com.bea.workshop.xmlbeans.core;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class XMLBeansBuilderFacet
{
    public static final String ID = "xmlbeans.builder";
    public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet( ID );

    private XMLBeansBuilderFacet()
    {
    }
}
