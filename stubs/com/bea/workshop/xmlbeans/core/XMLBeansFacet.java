/* Stand-in for the vendor's XMLBeans plug-in (not served by any registry): the XMLBeans facet
   (a project holding XML schemas for XMLBeans types), declared in plugin.xml. */
package com.bea.workshop.xmlbeans.core;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class XMLBeansFacet
{
    public static final String ID = "xmlbeans";
    public static final IProjectFacet FACET = ProjectFacetsManager.getProjectFacet( ID );

    private XMLBeansFacet()
    {
    }
}
