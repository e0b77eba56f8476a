/* Stand-in for the vendor's web application feature of a CPL (not served by any registry): where a web project's resources live. */
package com.bea.compiler.jsp;

import com.bea.compiler.ICPL;

import java.net.URI;

/**
 * The web application a CPL compiles pages for. The project implements it (CPLManager) and sets
 * it on its CPL; the tag library feature resolves taglib URIs and TLD paths through it.
 */
public interface IWebAppProjectFeature
{
    /** @return the URI of the resource at the context-relative path, or null if none exists */
    URI findResource(String path);

    /** @return the root that holds the resource (an absolute URI or a relative path), or null */
    URI findRoot(String resource);

    /** @return the web application's context path, or null */
    String getContextPath();

    ICPL getCPL();

    /** @return the document roots, as directory URIs */
    URI[] getRoots();

    URI[] getVirtualRoots();

    IWebAppProjectFeature[] getWebAppProjects();

    /** @return the servlet specification version of the web application, or null */
    String getVersion();
}
