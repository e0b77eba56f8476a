/* Stand-in for WTP's server core (org.eclipse.wst.server.core, not served by any registry): the
   workspace's server runtimes, kept in the instance preferences of org.eclipse.wst.server.core
   (the workspace metadata), one child node per runtime. */
package org.eclipse.wst.server.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class ServerCore
{
    private static final String PLUGIN_ID = "org.eclipse.wst.server.core";
    private static final String RUNTIMES_NODE = "runtimes";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_TYPE = "type";

    private static List<IRuntime> _runtimes;

    private ServerCore()
    {
    }

    /**
     * The known runtimes, in the order they were added. The same objects come back each time.
     */
    public static synchronized IRuntime[] getRuntimes()
    {
        return runtimes().toArray( new IRuntime[0] );
    }

    /**
     * The runtime with the given id, or null.
     */
    public static synchronized IRuntime findRuntime( String id )
    {
        for( IRuntime r : runtimes() )
        {
            if( r.getId().equals( id ) )
            {
                return r;
            }
        }
        return null;
    }

    /**
     * Adds a runtime of the given type (may be null) at location and saves it. A name already
     * taken gets " (2)", " (3)", ... appended. Returns the new runtime.
     */
    public static synchronized IRuntime createRuntime( String typeId, String name, IPath location )
    {
        // WTP's ServerCore has no such method: there a runtime comes from
        // IRuntimeType.createRuntime as a working copy and is stored only when that copy is saved.
        // Here the runtime is added and stored at once, with no runtime type object and no check
        // of the location.
        List<IRuntime> list = runtimes();
        String unique = name;
        for( int i = 2; findByName( list, unique ) != null; i++ )
        {
            unique = name + " (" + i + ")";
        }
        String id = unique.replaceAll( "[^A-Za-z0-9._-]", "_" );
        for( int i = 2; findRuntime( id ) != null; i++ )
        {
            id = unique.replaceAll( "[^A-Za-z0-9._-]", "_" ) + "_" + i;
        }
        Runtime r = new Runtime( id, unique, location, typeId );
        list.add( r );
        save( r );
        return r;
    }

    private static IRuntime findByName( List<IRuntime> list, String name )
    {
        for( IRuntime r : list )
        {
            if( r.getName().equals( name ) )
            {
                return r;
            }
        }
        return null;
    }

    private static List<IRuntime> runtimes()
    {
        if( _runtimes == null )
        {
            _runtimes = new ArrayList<IRuntime>();
            Preferences node = node();
            if( node != null )
            {
                try
                {
                    for( String id : node.childrenNames() )
                    {
                        Preferences child = node.node( id );
                        String name = child.get( KEY_NAME, null );
                        String location = child.get( KEY_LOCATION, null );
                        if( name != null && location != null )
                        {
                            _runtimes.add( new Runtime( id, name, new Path( location ), child.get( KEY_TYPE, null ) ) );
                        }
                    }
                }
                catch( BackingStoreException e )
                {
                    // Unreadable store: start with no runtimes.
                }
            }
        }
        return _runtimes;
    }

    private static void save( Runtime r )
    {
        Preferences node = node();
        if( node == null )
        {
            // No workspace preferences (plain Java use): the runtime lives in memory only.
            return;
        }
        Preferences child = node.node( r.getId() );
        child.put( KEY_NAME, r.getName() );
        child.put( KEY_LOCATION, r.getLocation().toOSString() );
        if( r.getRuntimeTypeId() != null )
        {
            child.put( KEY_TYPE, r.getRuntimeTypeId() );
        }
        try
        {
            node.flush();
        }
        catch( BackingStoreException e )
        {
            // Kept for this session only.
        }
    }

    private static Preferences node()
    {
        try
        {
            IEclipsePreferences root = InstanceScope.INSTANCE.getNode( PLUGIN_ID );
            return root == null ? null : root.node( RUNTIMES_NODE );
        }
        catch( RuntimeException e )
        {
            return null;
        }
    }

    private static final class Runtime implements IRuntime
    {
        private final String _id;
        private final String _name;
        private final IPath _location;
        private final String _typeId;

        Runtime( String id, String name, IPath location, String typeId )
        {
            _id = id;
            _name = name;
            _location = location;
            _typeId = typeId;
        }

        public String getId()
        {
            return _id;
        }

        public String getName()
        {
            return _name;
        }

        public IPath getLocation()
        {
            return _location;
        }

        public String getRuntimeTypeId()
        {
            return _typeId;
        }

        public String toString()
        {
            return _name + " [" + _location + "]";
        }
    }
}
