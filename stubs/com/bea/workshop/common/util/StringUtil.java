/* Stand-in for the vendor's common utility plug-in (not served by any registry): string helpers. */
package com.bea.workshop.common.util;

public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Replaces every occurrence of the literal text find in s with replace, left to right and
     * without rescanning replaced text. A null s gives null; an empty find leaves s unchanged.
     */
    public static String replaceAll( String s, String find, String replace )
    {
        if( s == null || find == null || find.length() == 0 )
        {
            return s;
        }
        int idx = s.indexOf( find );
        if( idx < 0 )
        {
            return s;
        }
        StringBuilder sb = new StringBuilder( s.length() + 16 );
        int start = 0;
        while( idx >= 0 )
        {
            sb.append( s, start, idx ).append( replace == null ? "" : replace );
            start = idx + find.length();
            idx = s.indexOf( find, start );
        }
        sb.append( s, start, s.length() );
        return sb.toString();
    }

    /**
     * Escapes s for use inside a Java string literal (the quotes are not added): backslash,
     * double quote and the usual control characters get their escapes; other control characters
     * and non-ASCII characters become unicode escapes. A null s gives null.
     */
    public static String escapeJava( String s )
    {
        if( s == null )
        {
            return null;
        }
        StringBuilder sb = new StringBuilder( s.length() + 16 );
        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch( c )
            {
                case '\\': sb.append( "\\\\" ); break;
                case '"': sb.append( "\\\"" ); break;
                case '\n': sb.append( "\\n" ); break;
                case '\r': sb.append( "\\r" ); break;
                case '\t': sb.append( "\\t" ); break;
                case '\b': sb.append( "\\b" ); break;
                case '\f': sb.append( "\\f" ); break;
                default:
                    if( c < 0x20 || c > 0x7e )
                    {
                        sb.append( String.format( "\\u%04X", (int)c ) );
                    }
                    else
                    {
                        sb.append( c );
                    }
            }
        }
        return sb.toString();
    }
}
