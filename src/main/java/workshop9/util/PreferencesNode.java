package workshop9.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A preferences tree held in memory and read from (and optionally written back to) an XML file,
 * such as an 8.1 application (.work) file.
 * <p>
 * The XML form: the document element is this root node, and its attributes are keys of the root
 * (for instance the application's <code>name</code>). Inside any node:
 * <ul>
 * <li><code>&lt;option name="k" value="v"/&gt;</code> (or <code>&lt;entry key="k" value="v"/&gt;</code>,
 * the value may also be the element's text) is the key k;</li>
 * <li><code>&lt;map&gt;</code> is transparent: its entries belong to the enclosing node;</li>
 * <li>any other element is a child node, named by its <code>name</code> attribute, else by its
 * tag; its other attributes are keys of that child.</li>
 * </ul>
 * So <code>&lt;projects&gt;&lt;project name="P"&gt;&lt;option name="type" value="..."/&gt;</code> is read as the
 * key <code>projects/P/type</code>. The JDK's preferences export format (<code>&lt;preferences&gt;&lt;root&gt;</code>)
 * reads the same way. Children keep the order of the file.
 */
public class PreferencesNode extends AbstractPreferences
{
    private final String _name;
    private final Map<String, String> _values = new LinkedHashMap<String, String>();
    private final Map<String, PreferencesNode> _children = new LinkedHashMap<String, PreferencesNode>();
    private File _store;
    private boolean _saveOnFlush;

    /**
     * @param parent the parent node, or null for a root
     * @param name the node's name; a root may have any name (AbstractPreferences itself only
     *            accepts "" for a root, so the root's name is kept here)
     */
    public PreferencesNode( PreferencesNode parent, String name )
    {
        super( parent, parent == null ? "" : name );
        _name = name == null ? "" : name;
    }

    public String name()
    {
        return _name;
    }

    /**
     * The tree is not one of the JDK's user or system trees; this answers without touching them.
     */
    public boolean isUserNode()
    {
        return true;
    }

    /**
     * Sets the file this tree belongs to.
     * 
     * @param file the XML file
     * @param saveOnFlush true to write the tree back to the file on flush(); false keeps the
     *            file read-only
     */
    public void setBackingStore( File file, boolean saveOnFlush )
    {
        _store = file;
        _saveOnFlush = saveOnFlush;
    }

    public File getBackingStore()
    {
        return _store;
    }

    /**
     * Replaces this node's keys and children with the content of the XML file.
     */
    public void load( File file ) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware( false );
        factory.setValidating( false );
        factory.setExpandEntityReferences( false );
        try
        {
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
        catch( Exception e )
        {
            // the parser reads without the DTD anyway
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse( file );
        Element top = doc.getDocumentElement();

        // The JDK's export format wraps the tree in <preferences><root>.
        if( "preferences".equals( top.getTagName() ) )
        {
            Element root = firstChildElement( top, "root" );
            if( root != null )
                top = root;
        }

        synchronized( lock )
        {
            _values.clear();
            // removeNode takes each child out of _children and out of the cache node() reads
            for( PreferencesNode kid : new ArrayList<PreferencesNode>( _children.values() ) )
                kid.removeNode();
            NamedNodeMap attributes = top.getAttributes();
            for( int i = 0; i < attributes.getLength(); i++ )
            {
                Node attribute = attributes.item( i );
                if( top.getTagName().equals( "root" ) && attribute.getNodeName().equals( "type" ) )
                    continue;
                _values.put( attribute.getNodeName(), attribute.getNodeValue() );
            }
            readChildren( this, top );
        }
    }

    private static Element firstChildElement( Element parent, String tag )
    {
        for( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            if( n instanceof Element && tag.equals( ( (Element) n ).getTagName() ) )
                return (Element) n;
        }
        return null;
    }

    private static void readChildren( PreferencesNode node, Element element )
    {
        NodeList children = element.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ )
        {
            if( !( children.item( i ) instanceof Element ) )
                continue;
            Element child = (Element) children.item( i );
            String tag = child.getTagName();

            if( tag.equals( "option" ) || tag.equals( "entry" ) )
            {
                String key = child.hasAttribute( "name" ) ? child.getAttribute( "name" ) : child.getAttribute( "key" );
                String value = child.hasAttribute( "value" ) ? child.getAttribute( "value" ) : child.getTextContent();
                if( key.length() > 0 )
                    node._values.put( key, value );
            }
            else if( tag.equals( "map" ) )
            {
                readChildren( node, child );
            }
            else
            {
                PreferencesNode kid = node.readChild( child );
                NamedNodeMap attributes = child.getAttributes();
                for( int j = 0; j < attributes.getLength(); j++ )
                {
                    Node attribute = attributes.item( j );
                    if( !attribute.getNodeName().equals( "name" ) )
                        kid._values.put( attribute.getNodeName(), attribute.getNodeValue() );
                }
                readChildren( kid, child );
            }
        }
    }

    /**
     * A named element joins the sibling of the same name; unnamed elements repeating a tag get
     * distinct names (tag, tag_1, tag_2, ...) so that none is lost.
     */
    private PreferencesNode readChild( Element child )
    {
        String name;
        if( child.getAttribute( "name" ).length() > 0 )
        {
            name = child.getAttribute( "name" ).replace( '/', '.' );
        }
        else
        {
            name = child.getTagName();
            for( int n = 1; _children.containsKey( name ); n++ )
                name = child.getTagName() + "_" + n;
        }
        PreferencesNode kid = _children.get( name );
        if( kid == null )
        {
            kid = new PreferencesNode( this, name );
            _children.put( name, kid );
        }
        return kid;
    }

    /**
     * Writes this node and its subtree to the file in the form load reads.
     */
    public void save( File file ) throws IOException
    {
        OutputStream out = new FileOutputStream( file );
        try
        {
            Writer writer = new OutputStreamWriter( out, "UTF-8" );
            writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
            synchronized( lock )
            {
                write( writer, "application".equals( _name ) ? "application" : "node", 0 );
            }
            writer.flush();
        }
        finally
        {
            out.close();
        }
    }

    private void write( Writer writer, String tag, int depth ) throws IOException
    {
        String indent = "                                        ".substring( 0, Math.min( 40, depth * 2 ) );
        // A child is named by its attribute; the root's attribute holds its "name" key.
        boolean root = parent() == null;
        String name = root ? _values.get( "name" ) : _name;
        writer.write( indent + "<" + tag + ( name != null ? " name=\"" + escape( name ) + "\"" : "" ) + ">\n" );
        for( Map.Entry<String, String> entry : _values.entrySet() )
        {
            if( root && entry.getKey().equals( "name" ) )
                continue;
            writer.write( indent + "  <option name=\"" + escape( entry.getKey() ) + "\" value=\""
                          + escape( entry.getValue() ) + "\"/>\n" );
        }
        for( PreferencesNode child : _children.values() )
            child.write( writer, "node", depth + 1 );
        writer.write( indent + "</" + tag + ">\n" );
    }

    private static String escape( String s )
    {
        StringBuffer buf = new StringBuffer();
        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch( c )
            {
                case '&': buf.append( "&amp;" ); break;
                case '<': buf.append( "&lt;" ); break;
                case '>': buf.append( "&gt;" ); break;
                case '"': buf.append( "&quot;" ); break;
                default:
                    if( c < ' ' || c > '~' )
                    {
                        int cp = s.codePointAt( i );
                        buf.append( "&#" ).append( cp ).append( ';' );
                        i += Character.charCount( cp ) - 1;
                    }
                    else
                        buf.append( c );
            }
        }
        return buf.toString();
    }

    /**
     * The children in the order of the file (AbstractPreferences would sort them).
     */
    public String[] childrenNames() throws BackingStoreException
    {
        synchronized( lock )
        {
            if( isRemoved() )
                throw new IllegalStateException( "Node has been removed." );
            return _children.keySet().toArray( new String[_children.size()] );
        }
    }

    protected void putSpi( String key, String value )
    {
        _values.put( key, value );
    }

    protected String getSpi( String key )
    {
        return _values.get( key );
    }

    protected void removeSpi( String key )
    {
        _values.remove( key );
    }

    protected void removeNodeSpi() throws BackingStoreException
    {
        PreferencesNode parent = (PreferencesNode) parent();
        if( parent != null )
            parent._children.remove( _name );
    }

    protected String[] keysSpi() throws BackingStoreException
    {
        return _values.keySet().toArray( new String[_values.size()] );
    }

    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        return _children.keySet().toArray( new String[_children.size()] );
    }

    protected AbstractPreferences childSpi( String name )
    {
        PreferencesNode kid = _children.get( name );
        if( kid == null )
        {
            kid = new PreferencesNode( this, name );
            _children.put( name, kid );
        }
        return kid;
    }

    protected void syncSpi() throws BackingStoreException
    {
    }

    protected void flushSpi() throws BackingStoreException
    {
        if( parent() == null && _store != null && _saveOnFlush )
        {
            try
            {
                save( _store );
            }
            catch( IOException e )
            {
                throw new BackingStoreException( e );
            }
        }
    }
}
