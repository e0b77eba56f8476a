/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.project.facet.EARFacetUtils (not served by any registry):
 * handles on the jst.ear facet declared in the stand-in bundle's plugin.xml.
 */
package org.eclipse.jst.j2ee.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Only the 1.4 and 5.0 handles exist here; WTP's class also declares other EAR versions.
 */
public final class EARFacetUtils {

    public static final IProjectFacet EAR_FACET = ProjectFacetsManager.getProjectFacet("jst.ear");

    public static final IProjectFacetVersion EAR_14 = EAR_FACET.getVersion("1.4");

    public static final IProjectFacetVersion EAR_50 = EAR_FACET.getVersion("5.0");

    private EARFacetUtils() {
    }
}
