/*
 * Represents one attribute of a JSP or HTML element as a node whose children hold the raw value:
 * text nodes that still carry their surrounding quotes, mixed with nodes such as JSP expressions.
 * The attribute finds its element by walking up to the enclosing DOMAttributeList and taking that
 * list's parent, and most value handling then defers to that element for display encoding and
 * parsing. getNodeValue turns the children into a display string, setNodeValue(String) parses a
 * display string back into children, and _writeSource emits name=value source. The quote character
 * comes from the first text child, or from _strQuoteDelimiter when the only child is a JSP
 * expression.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMCDATASection;
import workshop9.lang.jsp.IDOMElement;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMNodeList;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IJspExpression;
import workshop9.lang.jsp.TagLibraryInfoSvc;

public class DOMAttribute extends DOMNode implements IDOMAttribute
{
    public DOMAttribute(String strName)
    {
        _strNodeName = strName;
    }
    
    public String getNodeName()
    {
        return _strNodeName;
    }
    
    public boolean canHaveParent( IDOMNode nodeParent )
    {
        return false;
    }

    public boolean canHaveChild( IDOMNode nodeChild )
    {
        return false;
    }
    
    public String getNodeValue()
    {
        if( getChildCount() == 0 )
        {
            return "";
        }

        StringBuffer ret = null;
        // The quote character defaults to a double quote when none can be read from the children,
        // and it is handed to the element's encoders along with each piece of the value.
        String strQuote = getQuoteDelimiter();
        DOMElement el = getOwningElement();
        char chQuote = '\"';
        if( strQuote != null )
        {
            chQuote = strQuote.charAt( 0 );
        }
        for( int i = 0; i < getChildCount(); i++ )
        {
            String strText;
            IDOMNode child = getChildNode( i );
            if( child instanceof IDOMTextNode )
            {
                strText = child.getNodeValue();
                // Quotes are stripped only at the outer ends: the first child loses a leading
                // quote and the last child a trailing one. So children ["a, <%=x%>, b"] give the
                // pieces a, the encoded expression and b. Text is display-encoded only when a
                // delimiter is known.
                if( strQuote != null )
                {
                    if( i == 0 && strText.startsWith( strQuote ) )
                    {
                        strText = strText.substring( 1 );
                    }
                    if( i == getChildCount() - 1 && strText.endsWith( strQuote ) )
                    {
                        strText = strText.substring( 0, strText.length() - 1 );
                    }
                    if( el != null )
                    {
                        strText = el.encodeDisplayText( strText, chQuote );
                    }
                }
            }
            else       // an expression
            {
                // Non-text children fall back to toString, and the element's display encoding
                // replaces that when an owning element exists.
                strText = child.toString();
                if( el != null )
                {
                    strText = el.encodeDisplayValue( child, chQuote);
                }
            }
            
            if( i == 0 )
            {
                if( getChildCount() == 0 )
                {
                    return strText;
                }
                // The first piece seeds the buffer and later pieces are appended in child order.
                ret = new StringBuffer( strText );
            }
            else
            {
                ret.append( strText );
            }
        }
        return ret.toString();
    }
    
    /**
     * Writes the name and then the value exactly as the children hold it. A text value already
     * contains its quotes, so only a lone JSP expression needs the delimiter written around it,
     * e.g. title="<%= t %>".
     */
    public void _writeSource( Writer writer ) throws IOException
    {
        writer.write( getNodeName() );
        switch( getChildCount() )
        {
            // No children means an attribute written as its bare name, with no = or value.
            case 0:
                assert _strValue == null;
                break;
            
            // A single child that is not a JSP expression falls through to the default branch,
            // whose text carries its own quotes.
            case 1:
                if( getChildNode( 0 ) instanceof IJspExpression )
                {
                    String strQuote = getQuoteDelimiter();
                    writer.write( "=" );
                    writer.write( strQuote );
                    writeChildrenSource( writer );
                    writer.write( strQuote );
                    break;
                }
                // fall through
            default:
                writer.write( "=" );
                writeChildrenSource( writer );
        }
    }

    /**
     * Clears the current value first, so null leaves a value-less attribute. Without an owning
     * element the string is escaped into one quoted text node. Otherwise a delimiter is chosen and
     * the element's parser splits the string into text and expression nodes.
     */
    public void setNodeValue( String strValue )
    {
        removeAllChildren();
        if( strValue != null )
        {
            DOMElement el = getOwningElement();
            if( el == null )
            {
                appendChild( encodeNodeValue( strValue ) );
                return;
            }
            _strQuoteDelimiter = "\"";
            // Double quotes are preferred; single quotes are picked only when the value holds a
            // double quote and no single quote. So say "hi" gets ' while it's "x" keeps ".
            if( strValue.indexOf( '"' ) >= 0 && strValue.indexOf( '\'' ) < 0 )
            {
                _strQuoteDelimiter = "\'";
            }
            // The parsed list goes to the list overload, which passes each node through the owner
            // document's importNode before appending it.
            IDOMNodeList nl = el.parseDisplayValue( getNodeName(), strValue, _strQuoteDelimiter.charAt( 0 ) );
            
            setNodeValue( nl );
        }
    }
    
    public void setNodeValue( IDOMNodeList nlValue )
    {
        removeAllChildren();
        for( int i = 0; i < nlValue.getLength(); i++ )
        {
            // importNode is called with the deep flag set, so each item's nested children come
            // along.
            appendChild( getOwnerDocument().importNode( nlValue.item( i ), true ) );
        }
    }
    
    public boolean matches( Class klazz, String strNodeName )
    {
        // The name test ignores case; the superclass check then runs with a null name.
        if( strNodeName != null && !strNodeName.equalsIgnoreCase( getNodeName() ) )
        {
            return false;
        }
        
        return super.matches( klazz, null );
    }
    
    /**
     * Walks up through any intermediate nodes until a DOMAttributeList is met and returns that
     * list's parent. An attribute with no such ancestor yields null.
     */
    public DOMElement getOwningElement()
    {
        IDOMNode nodeParent = getParentNode();
        while( nodeParent != null && !(nodeParent instanceof DOMAttributeList) )
        {
            nodeParent = nodeParent.getParentNode();
        }
        if( nodeParent == null )
        {
            return null;
        }
        return (DOMElement)nodeParent.getParentNode();
    }
    
    /**
     * For HTML elements the value is entity-encoded, quoted, and turned into a node by the owner
     * document. For other elements backslashes are doubled first, so the backslashes added later
     * for quotes and for the <% and %> delimiters are not doubled again; e.g. a"b<%c becomes
     * "a\"b<\%c".
     */
    public IDOMTextNode encodeNodeValue( String strValue )
    {
        DOMElement el = getOwningElement();
        if( el instanceof HTMLElement )
        {
            String strEncoded = "\"" + HtmlEncoding.encodeAttribute( strValue ) + "\"";
            return getOwnerDocument().encodeNodeValue( strEncoded );
        }
        else
        {
            String strEncoded = StringUtil.replaceAll( strValue, "\\", "\\\\" );
            strEncoded = StringUtil.replaceAll( strEncoded, "\"", "\\\"" );
            strEncoded = StringUtil.replaceAll( strEncoded, "%>", "%\\>" );
            strEncoded = StringUtil.replaceAll( strEncoded, "<%", "<\\%" );
            return getOwnerDocument().createTextNode( "\"" + strEncoded + "\"" );
        }
    }

    /**
     * Trims the value and strips one pair of matching outer quotes. It returns the inner text and
     * the quote used, or null as the quote when the ends do not match; e.g. 'x' gives x and ',
     * while a lone " of length one is kept as is.
     */
    private String[] unquoteAttribute( IDOMTextNode node )
    {
        String strValue = node.getNodeValue().trim();
        String strQuote = null;
        if( strValue.length() >= 2 )
        {
            if( strValue.startsWith( "\"" ) && strValue.endsWith( "\"" ) )
            {
                strValue = strValue.substring( 1, strValue.length() - 1 );
                strQuote = "\"";
            }
            else if( strValue.startsWith( "\'" ) && strValue.endsWith( "\'" ) )
            {
                strValue = strValue.substring( 1, strValue.length() - 1 );
                strQuote = "\'";
            }
        }
        return new String[] { strValue, strQuote };
    }
    
    /**
     * For non-HTML elements this undoes encodeNodeValue in reverse order. Delimiters and escaped
     * quotes are restored before backslashes are halved, so "a\"b" becomes a"b. Only the quote
     * type that wrapped the value is unescaped.
     */
    public String decodeNodeValue( IDOMTextNode node )
    {
        DOMElement el = getOwningElement();
        String[] unquoted = unquoteAttribute( node );
        String strValue = unquoted[0];
        String strQuote = unquoted[1];
        if( el instanceof HTMLElement )
        {
            strValue = HtmlEncoding.decodeString( strValue );
            return strValue;
        }
        else
        {
            strValue = StringUtil.replaceAll( strValue, "<\\%", "<%" );
            strValue = StringUtil.replaceAll( strValue, "%\\>", "%>" );
            if( "\'".equals( strQuote ) )
            {
                strValue = StringUtil.replaceAll( strValue, "\\\'", "\'" );
            }
            else
            {
                strValue = StringUtil.replaceAll( strValue, "\\\"", "\"" );
            }
            strValue = StringUtil.replaceAll( strValue, "\\\\", "\\" );
            return strValue;
        }
    }
    
    /**
     * Returns null when the attribute has no owning element or the element has no tag information,
     * so callers must handle both cases.
     */
    public TagLibraryInfoSvc.ITagAttributeInfo getITagAttributeInfo()
    {
        IDOMElement el = getOwningElement();
        if( el == null )
        {
            return null;
        }
        TagLibraryInfoSvc.ITagInfo ti = el.getITagInfo();
        if( ti == null )
        {
            return null;
        }
        return ti.getAttribute( getNodeName() );
    }
    
    /**
     * A lone JSP expression has no quote text of its own, so the stored delimiter is used.
     * Otherwise the leading character of the trimmed first text child decides. Null comes back
     * when that character is not a quote, or when the first and last children are not both text.
     */
    public String getQuoteDelimiter()
    {
        if( getChildCount() == 1 && getChildNode( 0 ) instanceof IJspExpression )
        {
            return _strQuoteDelimiter;
        }
        
        IDOMNode nodeFirst = getFirstChild();
        IDOMNode nodeLast = getLastChild();
        if( nodeFirst instanceof IDOMTextNode && nodeLast instanceof IDOMTextNode )
        {
            String strTextFirst = nodeFirst.getNodeValue().trim();
            if( strTextFirst.startsWith( "\'" ) )
            {
                return "\'";
            }
            if( strTextFirst.startsWith( "\"" ) )
            {
                return "\"";
            }
            return null;
        }
        else
        {
            return null;
        }
    }
 
    /**
     * Removes the leading quote from the first item. Only when one was found is the same quote
     * removed from the end of the last text item. Replacements are new text nodes set into the
     * list, so the original nodes are left unchanged.
     */
    protected void dequoteNodeList( DOMNodeList nl )
    {
        String strQuote = null;
        if( nl.item( 0 ) instanceof IDOMTextNode )
        {
            String strNodeValue = nl.item( 0 ).getNodeValue();
            if( strNodeValue.length() > 0 )
            {
                char ch = strNodeValue.charAt( 0 );
                
                if( Character.isWhitespace( ch ) )
                {
                    strNodeValue = strNodeValue.substring( 1 );
                }
                
                if( ch == '\"' || ch == '\'' )
                {
                    strNodeValue = strNodeValue.substring( 1 );
                    strQuote = new String( new char[] { ch } );
                }
            }
            nl._lst.set( 0, getOwnerDocument().createTextNode( strNodeValue ) );
        }
        if( strQuote != null && nl.item( nl.getLength() - 1 ) instanceof IDOMTextNode )
        {
            String strNodeValue = nl.item( nl.getLength() - 1 ).getNodeValue();
            if( strNodeValue.endsWith( strQuote ) )
            {
                nl._lst.set( nl.getLength() - 1, getOwnerDocument().createTextNode( strNodeValue.substring( 0, strNodeValue.length() - 1 ) ) );
            }
        }
    }

    public IDOMNodeList getValueAsList()
    {
        // The children are copied into a new ArrayList so that dequoteNodeList replaces entries in
        // the copy, not in the attribute's own child list.
        DOMNodeList ret = new DOMNodeList( new ArrayList( _el.getChildren() ) );
        
        dequoteNodeList( ret );
        return ret;
    }

    public String getTypeLabel()
    {
        return getNodeName();
    }

    /**
     * True when every child is text, JSP code, an EL expression or CDATA; an attribute with no
     * children counts as editable.
     */
    public boolean isEditable()
    {
        for( int i = 0; i < getChildCount(); i++ )
        {
            if( !isEditableNode( getChildNode( i ) ) )
            {
                return false;
            }
        }
        return true;
    }

    protected boolean isEditableNode( IDOMNode node )
    {
        if( node instanceof IDOMTextNode )
        {
            return true;
        }
        if( node instanceof JspCode )
        {
            return true;
        }
        if( node instanceof JspELExpression )
        {
            return true;
        }
        if( node instanceof IDOMCDATASection )
        {
            return true;
        }
        return false;
    }

    public boolean isRTExpr()
    {
        // Any non-text child, such as a JSP expression, makes this true; an attribute with only
        // text or no children returns false.
        for( int i = 0; i < getChildCount(); i++ )
        {
            if( !(getChildNode( i ) instanceof IDOMTextNode) )
            {
                return true;
            }
        }
        return false;
    }

    String _strNodeName;
    /**
     * Set by the builder from parsed source and by setNodeValue(String); getQuoteDelimiter returns
     * it only when the value is a single JSP expression.
     */
    String _strQuoteDelimiter;
}
