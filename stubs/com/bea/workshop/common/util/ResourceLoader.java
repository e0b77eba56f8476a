/* Stand-in for the vendor's common utility plug-in (not served by any registry): message lookup
   for a class. The strings of class C live in <C's package>/<C's simple name>.properties, loaded
   through C's class loader. */
package com.bea.workshop.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Looks up the messages of one class. A missing file or key gives the key itself back, never an
 * exception, since loaders are made in static initializers.
 */
public class ResourceLoader
{
    private final Properties _strings = new Properties();

    public ResourceLoader( Class c )
    {
        InputStream in = c.getResourceAsStream( c.getSimpleName() + ".properties" );
        if( in != null )
        {
            try
            {
                _strings.load( in );
            }
            catch( IOException e )
            {
                // An unreadable file counts as a missing one: every key comes back as itself.
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch( IOException e )
                {
                }
            }
        }
    }

    /**
     * Returns the string stored under key, or key when there is none.
     */
    public String resource( String key )
    {
        return _strings.getProperty( key, key );
    }

    /**
     * Returns the string stored under key with its {n} placeholders filled from args (as
     * MessageFormat does), or key when there is none.
     */
    public String resource( String key, Object... args )
    {
        String pattern = _strings.getProperty( key );
        if( pattern == null )
        {
            return key;
        }
        if( args == null || args.length == 0 )
        {
            // Without arguments the text is taken as it stands, quotes included.
            return pattern;
        }
        try
        {
            return MessageFormat.format( pattern, args );
        }
        catch( IllegalArgumentException e )
        {
            return pattern;
        }
    }
}
