/*
 * Builds the designer DOM from parser callbacks. createNode wraps each structure code in a
 * DOMSourceElement and attaches a DOM node, addChild links the tree, and setProperty stores parsed
 * values on the nodes. A static table maps each structure code to a factory. Plain nodes are made
 * in createNode, while elements, attributes and directives wait for the NodeName property because
 * their constructors take the name. A reverse table maps node classes back to structure codes for
 * getStructureCodeFromClass.
 */
package workshop9.jspdesigner.lang;

import com.bea.compiler.html.HtmlStructureX;
import com.bea.compiler.jsp.DOMStructureX;
import com.bea.compiler.jsp.ITagLibraryFeature;
import com.bea.compiler.jsp.JspStructureX;
import com.bea.wlw.lang.StructureCode;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.structure.IStructureNode;

public class DOMBuilder implements ILanguageBuilder
{
    /**
     * Maps structure codes to factories; filled once in the static block below and then used to
     * derive the reverse class map.
     */
    static Map s_mapStructureCodeFactory = new HashMap();
    /**
     * Maps node classes to structure codes; derived from the factory table after all
     * registrations.
     */
    static Map s_mapClassStructureCode;
    
    /**
     * Pairs a creation method with the class it produces; _interface becomes the key in the
     * reverse map.
     */
    private static abstract class NodeFactory
    {      
        NodeFactory( Class theInterface )
        {
            _interface = theInterface;
        }

        abstract DOMNode createNode();

        Class _interface;
    }

    /**
     * Factory for nodes that need a name. Its createNode returns null, so the source element has
     * no DOM node until setProperty receives NodeName.
     */
    private static abstract class ElementFactory extends NodeFactory
    {      
        ElementFactory( Class theInterface )
        {
            super( theInterface );
        }

        DOMNode createNode()
        {
            return null;
        }

        abstract DOMNode createElement( String strName );
    }

    static 
    {
        s_mapStructureCodeFactory.put( 
            DOMStructureX.Attribute, new ElementFactory( DOMAttribute.class ) {
                DOMNode createElement( String strName )
                {
                    return new DOMAttribute( strName );
                }                
            } );
        s_mapStructureCodeFactory.put( 
            DOMStructureX.AttributeList, new NodeFactory( DOMAttributeList.class ) {
                DOMNode createNode()
                {
                    return new DOMAttributeList();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            DOMStructureX.Text, new NodeFactory( DOMTextNode.class ) {
                DOMNode createNode()
                {
                    return new DOMTextNode();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            DOMStructureX.CDATA, new NodeFactory( DOMCDATASection.class ) {
                DOMNode createNode()
                {
                    return new DOMCDATASection();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            HtmlStructureX.Document, new NodeFactory( DOMDocument.class ) {
                DOMNode createNode()
                {
                    return new DOMDocument();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            HtmlStructureX.Comment, new NodeFactory( HTMLComment.class ) {
                DOMNode createNode()
                {
                    return new HTMLComment();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            HtmlStructureX.Element, new ElementFactory( HTMLElement.class ) {
                DOMNode createElement( String strName )
                {
                    return new HTMLElement( strName );
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Action, new ElementFactory( JspAction.class ) {
                DOMNode createElement( String strName )
                {
                    return new JspAction( strName );
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Comment, new NodeFactory( JspComment.class ) {
                DOMNode createNode()
                {
                    return new JspComment();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Declaration, new NodeFactory( JspDeclaration.class ) {
                DOMNode createNode()
                {
                    return new JspDeclaration();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Directive, new ElementFactory( JspDirective.class ) {
                DOMNode createElement( String strName )
                {
                    // The taglib directive gets its own class; every other directive name maps to
                    // JspDirective.
                    if( "taglib".equals( strName ) )
                    {
                        return new JspTaglibDirective( strName );
                    }
                    return new JspDirective( strName );
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Document, new NodeFactory( DOMDocument.class ) {
                DOMNode createNode()
                {
                    return new DOMDocument();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Expression, new NodeFactory( JspExpression.class ) {
                DOMNode createNode()
                {
                    return new JspExpression();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.Scriptlet, new NodeFactory( JspScriptlet.class ) {
                DOMNode createNode()
                {
                    return new JspScriptlet();
                }                
            } );
        s_mapStructureCodeFactory.put( 
            JspStructureX.ELExpression, new NodeFactory( JspELExpression.class ) {
                DOMNode createNode()
                {
                    return new JspELExpression();
                }
            } );
            
        // Built after all puts so it sees every factory. DOMDocument is registered under both the
        // HTML and JSP document codes, so it maps to only one of them: whichever the HashMap
        // iteration reaches last.
        s_mapClassStructureCode = new HashMap();
        Iterator it = s_mapStructureCodeFactory.entrySet().iterator();
        while( it.hasNext() )
        {
            Map.Entry e = (Map.Entry)it.next();
            NodeFactory factory = (NodeFactory)e.getValue();
            s_mapClassStructureCode.put( factory._interface, e.getKey() );
        }
        
}
          
    public DOMBuilder( URI uriDocumentLocation, boolean fJspFile )
    {
        _uriDocumentLocation = uriDocumentLocation;
        _fJspFile = fJspFile;
    }

    /**
     * An attribute list is not an ordinary child. It is stored as the node's _elAttributes, with
     * the node as its parent. When the node's DOM node already has a parent, its owner document is
     * set to that parent's owner document.
     */
    public void addChild( IStructureNode node, IStructureNode child )
    {
        DOMSourceElement elChild = (DOMSourceElement)child;
        if( elChild.getTypeCode().equals( DOMStructureX.AttributeList ) )
        {
            ((DOMSourceElement)node)._elAttributes = elChild;
            elChild.setParent( (DOMSourceElement)node );
            DOMNode domNode = (((DOMSourceElement)node))._node;
            if( domNode.getParentNode() != null )
            {
                domNode.setOwnerDocument( domNode.getParentNode().getOwnerDocument() );
            }
        }
        else
        {
            ((DOMSourceElement)node).addChild( (DOMSourceElement)child );
        }
    }
    
    /**
     * Codes without a factory and element codes both yield a source element with no DOM node at
     * this point. Document nodes take their JSP flag from the constructor.
     */
    public IStructureNode createNode( StructureCode typeCode, Object cookie )
    {
        DOMSourceElement elRet = new DOMSourceElement( typeCode, cookie );
        DOMNode nodeRet = null;
        NodeFactory factory = (NodeFactory)s_mapStructureCodeFactory.get( typeCode );
        if( factory != null )
        {
            nodeRet = factory.createNode();
            if( nodeRet instanceof DOMDocument )
            {
                ((DOMDocument)nodeRet)._fJsp = _fJspFile;
            }
        }
        
        if( nodeRet != null )
        {
            nodeRet.setSourceElement( elRet );
        }
        
        return elRet;
    }

    /**
     * Dispatches on the property code, and each branch casts the node or its DOM node to the type
     * that owns the property. For element codes, NodeName has to arrive before EndTag,
     * QuoteDelimiter or NodeValue, because until then getDOMNode is null.
     */
    public void setProperty( IStructureNode node, StructureCode propCode, Object value )
    {
        if( propCode.equals( DOMStructureX.NodeName ) )
        {
            DOMSourceElement pageElement = (DOMSourceElement)node;
            StructureCode typeCode = node.getTypeCode();
            String strNodeName = (String)value;
            
            // The source element must still lack a DOM node; this holds because element factories
            // return null from createNode.
            assert pageElement.getDOMNode() == null;
            
            ElementFactory factory = (ElementFactory)s_mapStructureCodeFactory.get( typeCode );
            DOMNode elNew = factory.createElement( strNodeName );
            elNew.setSourceElement( pageElement );
        }
        else if( propCode.equals( DOMStructureX.NodeValue ) )
        {
            ((DOMSourceElement)node).getDOMNode().setNodeValue( (String)value );
        }
        else if( propCode.equals( DOMStructureX.SourceText ) )
        {
            ((DOMSourceElement)node)._srcText = (String)value;
        }
        else if( propCode.equals( DOMStructureX.Unparseable ) )
        {
            ((DOMSourceElement)node)._fUnparseable = ((Boolean)value).booleanValue();
        }
        else if( propCode.equals( DOMStructureX.EndTag ) )
        {
            ((DOMElement)((DOMSourceElement)node).getDOMNode())._strEndTag = (String)value;
        }
        else if( propCode.equals( DOMStructureX.QuoteDelimiter ) )
        {
            ((DOMAttribute)((DOMSourceElement)node).getDOMNode())._strQuoteDelimiter = (String)value;
        }
        else if( propCode.equals( JspStructureX.XMLSyntax ) )
        {
            ((DOMDocument)((DOMSourceElement)node).getDOMNode())._fXMLSyntax = ((Boolean)value).booleanValue();
        }
        else if( propCode.equals( JspStructureX.ELIgnored ) )
        {
            ((DOMDocument)((DOMSourceElement)node).getDOMNode())._fELIgnored = ((Boolean)value).booleanValue();
        }
        else if( propCode.equals( DOMStructureX.TagLibraryInfoFeature ) )
        {
            ((DOMDocument)((DOMSourceElement)node).getDOMNode())._taglibFeature = (ITagLibraryFeature)value;
        }
    }
    
    /**
     * Walks up the superclass chain, so a subclass without its own entry maps to the nearest
     * registered ancestor. Interfaces are not consulted, and null comes back when no class in the
     * chain is registered.
     */
    static StructureCode getStructureCodeFromClass( Class clazz )
    {
        while( clazz != null )
        {
            StructureCode code = (StructureCode)s_mapClassStructureCode.get( clazz );
            if( code != null )
            {
                return code;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
    
    protected URI _uriDocumentLocation;
    /**
     * Copied onto each DOMDocument that createNode makes.
     */
    protected boolean _fJspFile;
}
