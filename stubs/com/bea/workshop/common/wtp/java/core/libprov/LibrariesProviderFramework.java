/* Stand-in for the vendor's common WTP Java plug-in (not served by any registry): the registry of
   libraries providers. */
package com.bea.workshop.common.wtp.java.core.libprov;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LibrariesProviderFramework
{
    private static final Map<String, ILibrariesProvider> _providers =
        new LinkedHashMap<String, ILibrariesProvider>();

    private LibrariesProviderFramework()
    {
    }

    /**
     * The registered provider with the given id, or null.
     */
    public static synchronized ILibrariesProvider getProvider( String id )
    {
        return _providers.get( id );
    }

    /**
     * Registers provider under its id, replacing any earlier one.
     */
    public static synchronized void registerProvider( ILibrariesProvider provider )
    {
        _providers.put( provider.getId(), provider );
    }
}
