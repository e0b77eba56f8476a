/*
 * Stand-in for WTP's org.eclipse.jst.common.project.facet.JavaFacetUtils (not served by any
 * registry): handles on the jst.java facet declared in the stand-in bundle's plugin.xml.
 */
package org.eclipse.jst.common.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * This stub has only the facet and three version handles, whereas WTP's class also offers helper
 * methods such as getCompilerLevel.
 */
public final class JavaFacetUtils {

    public static final IProjectFacet JAVA_FACET = ProjectFacetsManager.getProjectFacet("jst.java");

    public static final IProjectFacetVersion JAVA_14 = JAVA_FACET.getVersion("1.4");

    public static final IProjectFacetVersion JAVA_50 = JAVA_FACET.getVersion("5.0");

    public static final IProjectFacetVersion JAVA_60 = JAVA_FACET.getVersion("6.0");

    private JavaFacetUtils() {
    }
}
