/*
 * Reads the prefix, uri and tagdir attributes of a JSP taglib directive and resolves its tag
 * library through the owning DOMDocument. A tagdir is tried before a uri.
 */
package workshop9.jspdesigner.lang;

import workshop9.lang.jsp.IJspTaglibDirective;
import workshop9.lang.jsp.TagLibraryInfoSvc;

public class JspTaglibDirective extends JspDirective implements IJspTaglibDirective
{
    public JspTaglibDirective( String strTagName )
    {
        super( strTagName );
    }

    @Override
    public String getPrefix()
    {
        return getAttribute( "prefix" );
    }

    public TagLibraryInfoSvc.ITagLibraryInfo getITagLibraryInfo()
    {
        // A tagdir wins when both attributes are present; the tagdir path passes 1 and the uri
        // path passes 0 to resolveTagLibrary. With neither attribute, the result is null.
        if( getTagDir() != null )
        {
            return ((DOMDocument)getOwnerDocument()).resolveTagLibrary( getTagDir(), getPrefix(), 1 );
        }
        else if( getURI() != null )
        {
            return ((DOMDocument)getOwnerDocument()).resolveTagLibrary( getURI(), getPrefix(), 0 );
        }

        return null;
    }


    public String getURI()
    {
        // Any value that is not a String, including an absent attribute, yields null.
        Object oURI = getAttribute( "uri" );
        if( oURI instanceof String )
        {
            return (String)oURI;
        }
        return null;
    }

    public String getTagDir()
    {
        Object oTagDir = getAttribute( "tagdir" );
        if( oTagDir instanceof String )
        {
            return (String)oTagDir;
        }
        return null;
    }
}
