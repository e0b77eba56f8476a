/* Stand-in for the vendor's server core plug-in (not served by any registry): finding the
   application server runtime of a project or a facet runtime, and adding the default one. */
package com.bea.workshop.wls.core;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.server.core.ServerCore;

public final class WlsRuntimeUtil
{
    /** The facet runtime component type of the server (plugin.xml declares versions 9.2 and 10.0). */
    public static final String RUNTIME_COMPONENT_TYPE = "wls.runtime";
    /** The component property holding the server's home directory. */
    public static final String PROP_LOCATION = "location";
    /** Server runtime type ids are this prefix plus the version, e.g. "wls.server.runtime.9.2". */
    public static final String SERVER_RUNTIME_TYPE_PREFIX = "wls.server.runtime.";
    public static final String VERSION_92 = "9.2";
    public static final String VERSION_100 = "10.0";

    private WlsRuntimeUtil()
    {
    }

    /**
     * The server component of the project's runtime: the primary runtime's first, else that of
     * the first targeted runtime that has one; null when none has.
     */
    public static IRuntimeComponent getWlsRuntimeComponent( IFacetedProject fproj )
    {
        if( fproj == null )
        {
            return null;
        }
        IRuntimeComponent rc = getWlsRuntimeComponent( fproj.getPrimaryRuntime() );
        if( rc != null )
        {
            return rc;
        }
        for( IRuntime r : fproj.getTargetedRuntimes() )
        {
            rc = getWlsRuntimeComponent( r );
            if( rc != null )
            {
                return rc;
            }
        }
        return null;
    }

    /**
     * The server component of a facet runtime, or null (also for a null runtime).
     */
    public static IRuntimeComponent getWlsRuntimeComponent( IRuntime runtime )
    {
        if( runtime == null )
        {
            return null;
        }
        for( IRuntimeComponent rc : runtime.getRuntimeComponents() )
        {
            if( RUNTIME_COMPONENT_TYPE.equals( rc.getRuntimeComponentType().getId() ) )
            {
                return rc;
            }
        }
        return null;
    }

    /**
     * The home directory of the server the project targets, or null when it targets none.
     */
    public static File getWlsRuntimePath( IProject project )
    {
        try
        {
            IFacetedProject fproj = ProjectFacetsManager.create( project );
            IRuntimeComponent rc = getWlsRuntimeComponent( fproj );
            String location = rc == null ? null : rc.getProperty( PROP_LOCATION );
            return location == null ? null : new File( location );
        }
        catch( CoreException e )
        {
            return null;
        }
    }

    /**
     * Adds a server runtime for the server home named by the system property weblogic.home, unless
     * one with that location exists already. Returns that runtime, or null when the property is
     * unset or names no directory.
     */
    public static org.eclipse.wst.server.core.IRuntime createDefaultWlsRuntime()
    {
        String home = System.getProperty( "weblogic.home" );
        if( home == null || !new File( home ).isDirectory() )
        {
            return null;
        }
        File dir = new File( home );
        for( org.eclipse.wst.server.core.IRuntime r : ServerCore.getRuntimes() )
        {
            if( r.getLocation().toFile().equals( dir ) )
            {
                return r;
            }
        }
        String version = detectVersion( dir );
        return ServerCore.createRuntime( SERVER_RUNTIME_TYPE_PREFIX + version, "Server runtime " + version,
                                         new Path( home ) );
    }

    /**
     * The server version ("9.2" or "10.0") of a server runtime: the one its type names, else the
     * one found in its home.
     */
    public static String getVersion( org.eclipse.wst.server.core.IRuntime runtime )
    {
        String type = runtime.getRuntimeTypeId();
        if( type != null && type.startsWith( SERVER_RUNTIME_TYPE_PREFIX ) )
        {
            String v = type.substring( SERVER_RUNTIME_TYPE_PREFIX.length() );
            if( VERSION_92.equals( v ) || VERSION_100.equals( v ) )
            {
                return v;
            }
        }
        return detectVersion( runtime.getLocation().toFile() );
    }

    /**
     * The version of the server installed in home, from the Implementation-Version (or
     * Specification-Version) of home/server/lib/weblogic.jar's manifest: 9.x gives "9.2", anything
     * else "10.0", as does a home without that jar or version.
     */
    public static String detectVersion( File home )
    {
        File jar = new File( home, "server" + File.separator + "lib" + File.separator + "weblogic.jar" );
        if( jar.isFile() )
        {
            try( JarFile jf = new JarFile( jar ) )
            {
                Manifest mf = jf.getManifest();
                if( mf != null )
                {
                    Attributes main = mf.getMainAttributes();
                    String v = main.getValue( Attributes.Name.IMPLEMENTATION_VERSION );
                    if( v == null )
                    {
                        v = main.getValue( Attributes.Name.SPECIFICATION_VERSION );
                    }
                    if( v != null && v.trim().startsWith( "9." ) )
                    {
                        return VERSION_92;
                    }
                }
            }
            catch( IOException e )
            {
                // An unreadable jar says nothing about the version.
            }
        }
        return VERSION_100;
    }
}
