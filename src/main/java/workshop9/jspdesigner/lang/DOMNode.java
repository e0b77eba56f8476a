package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;

import workshop9.lang.jsp.IDOMDocument;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMNodeList;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IJspAction;
import workshop9.lang.jsp.IJspTaglibDirective;
import workshop9.lang.jsp.TagLibraryInfoSvc;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * Base class for the nodes of the document model, implementing {@link IDOMNode}
 * on top of a {@link DOMSourceElement}.
 */
public abstract class DOMNode implements IDOMNode, Serializable
{
	public void setSourceElement( DOMSourceElement el )
	{
		// A source element can be wrapped by only one node. The link is set in both directions.
		assert el._node == null;
		el._node = this;
		_el = el;
	}
	
	public IDOMNodeList getChildNodes()
	{
		return new DOMNodeList( _el.getChildren() );
	}
	   
	/** Returns the specified child node, or null */
	public IDOMNode getChildNode( int i )
	{
		if ( i < 0 || i >= getChildCount() )
			return null;

		return (IDOMNode)((DOMSourceElement)_el.getChild(i))._node;
	}

	public int getChildCount()
	{
		return _el.getChildCount();
	}

	public abstract String getNodeName();

	/** Returns the value of this node. */
	public String getNodeValue()
	{
		return _strValue;
	}
	
	/** Returns the global document object that owns this node. */
	public IDOMDocument getOwnerDocument()
	{
		return _ownerDocument;
	}
	
	/** Sets the owner document of this node and all its descendants. */
	protected void setOwnerDocument( IDOMDocument doc )
	{
		_ownerDocument = doc;
		for ( int i = 0; i < getChildCount(); i++)
			((DOMNode)getChildNode(i)).setOwnerDocument( doc );
	}
	
	protected String _strValue;

	public IDOMNode getParentNode()
	{
		if ( _el.getParent() == null )
			return null;
		return (IDOMNode)((DOMSourceElement)_el.getParent())._node;
	}

	public IDOMNode insertBefore( IDOMNode newChild, IDOMNode refChild )
	{
		// The owner documents must be the same object. newChild must be a DOMNode. A non-null
		// refChild that is not a child throws IllegalArgumentException.
		if (newChild.getOwnerDocument() != getOwnerDocument())
			throw new IllegalArgumentException("Wrong document");

		if ( refChild == null )
			_el.addChild( ((DOMNode)newChild)._el );
		else
			_el.insertChild( findChild( refChild, true ),
							((DOMNode)newChild)._el );

		return newChild;
	}

	public IDOMNode insertAfter( IDOMNode newChild, IDOMNode refChild )
	{
		// A null refChild inserts at the front. For the last child nextSibling is null, and for an
		// empty node getChildNode(0) is null; both cases append.
		if ( refChild == null )
			insertBefore( newChild, getChildNode(0) );
		else
			insertBefore( newChild, refChild.nextSibling() );
		return newChild;
	}

	public int indexOf( IDOMNode child )
	{
		return findChild( child, false );
	}

	/** Finds a child, and optionally throws an exception if it's not there. */
	protected int findChild( IDOMNode child, boolean required )
	{
		for ( int i = 0 ; i < getChildCount() ; i++ )
		{
			// Children are matched by identity, not equality.
			if ( getChildNode(i) == child )
				return i;
		}

		if ( required )
			throw new IllegalArgumentException("Reference child does not have correct parent.");
		else
			return -1;
	}

	public IDOMNode removeChild( IDOMNode oldChild )
	{
		if ( oldChild == null )
			return null;
		if ( !(oldChild instanceof DOMNode ) )
			throw new IllegalArgumentException("Child must be " + DOMNode.class.getName() );
		
		if ( oldChild.getParentNode() != this )
			throw new IllegalArgumentException("Not found");

		_el.removeChild( ((DOMNode)oldChild)._el );
		
		return oldChild;
	}

	/** Removes all the children of this node, but not the node itself. */
	public void removeAllChildren()
	{
		// Removes index 0 until the count reaches zero, so removal never skips a shifting index.
		while ( getChildCount() != 0 )
			removeChild( getChildNode(0) );
	}
	
	/** Writes the source code for the children of this node */
	public void writeChildrenSource(	Writer writer ) throws IOException
	{
		_el.writeChildrenSource( writer );
	}

	/** Returns true if object inherits from the specified type and no node name is given. */
	public boolean matches( Class klazz, String strNodeName )
	{
		// A plain node never matches by name. DOMElement overrides this to compare tag names.
		if ( strNodeName != null )
			return false;
		if ( klazz != null && !klazz.isInstance(this) )
			return false;

		return true;
	}

	public IDOMNode appendChild( IDOMNode newChild )
	{
		return insertBefore( newChild, null );
	}

	public void setNodeValue( String strValue )
	{
		boolean fEdit = beforeEdit();
		try
		{
			// Setting a value discards all children inside the same edit bracket.
			removeAllChildren();
			_strValue = strValue;
		}
		finally
		{
			afterEdit(fEdit);
		}
	}
	
	/** The owning document. */
	private IDOMDocument _ownerDocument;

	public boolean copyProperties( IDOMNode other )
	{
		String _strValueOther = ((DOMNode)other)._strValue;
		// Null-safe comparison. It returns true when the values already matched, for example null
		// and null, and copies only when they differ.
		boolean equal = (_strValue == _strValueOther);
		if ( !equal && null != _strValue )
			equal = _strValue.equals(_strValueOther);
		
		if ( !equal )
			_strValue = ((DOMNode)other)._strValue;
		
		return equal;
	}

	public IDOMNode nextSibling()
	{
		IDOMNode parent = getParentNode();
		if ( parent == null )
			return null;
		for ( int i = 0 ; i < parent.getChildCount() ; i++ )
			if ( parent.getChildNode(i) == this )
				return parent.getChildNode( i + 1 );
		// Reached only if the parent does not list this node among its children.
		assert false;
		return null;
	}
	
	public IDOMNode previousSibling()
	{
		IDOMNode parent = getParentNode();
		if ( parent == null )
			return null;
		for ( int i = 0 ; i < parent.getChildCount() ; i++ )
			if ( parent.getChildNode(i) == this )
				return parent.getChildNode( i - 1 );
		assert false;
		return null;
	}
	
	protected abstract void _writeSource( java.io.Writer writer ) throws java.io.IOException;

	/** DOM source element, which this node wraps. */
	protected DOMSourceElement _el;
	
	public ISourceElement getSourceElement()
	{
		return _el;
	}
	
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		// The read order in readObject must match. The class is written so the source element can
		// be rebuilt from its structure code.
		out.writeObject( getClass() );
		out.writeObject( _strValue );
		out.writeObject( _ownerDocument );
		out.writeObject( getChildNodes() );
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		Class clazz = (Class)in.readObject();
		_strValue = (String)in.readObject();
		_ownerDocument = (IDOMDocument)in.readObject();
		IDOMNodeList nl = (IDOMNodeList)in.readObject();
		setSourceElement( new DOMSourceElement( DOMBuilder.getStructureCodeFromClass(clazz), null));
		// Children are reattached with appendChild, which requires the same owner document object.
		// Shared references within one stream deserialize as one object.
		for ( int i = 0 ; i < nl.getLength(); i++ )
			this.appendChild( nl.item(i) );
	}

	/** Begins an edit of the source element, if this node has a parent.
	  * @returns The value to pass to {@link #afterEdit(boolean)}; false if nothing was done.
	  */
	protected boolean beforeEdit()
	{
		// Detached nodes are edited without starting a source edit. afterEdit checks the parent
		// again, so a node should not gain or lose its parent between the two calls.
		if (getParentNode() == null)
			return false;
		return _el.beforeEdit();
	}
	
	/** @see #beforeEdit() */
	protected void afterEdit( boolean fEdit )
	{
		if (getParentNode() == null)
			return;
		_el.afterEdit( fEdit );
	}
	
	/** Combines adjacent text nodes into a single node and removes empty text nodes,
	  * recursing into the other children.
	  */
	public void normalize()
	{
		// Runs backwards so removals never shift children not yet visited. Text merges into the
		// previous sibling: ["a", "", "b"] first becomes ["a", "b"], then ["ab"].
		for ( int i = getChildCount()-1 ; i >= 0 ; i-- )
		{
			IDOMNode nodeChild = getChildNode(i);
			if ( nodeChild instanceof IDOMTextNode )
			{
				if (nodeChild.getNodeValue().equals( "" ))
				{
					removeChild( nodeChild );
				}
				else
				{
					IDOMNode nodePrev = nodeChild.previousSibling();
					if (nodePrev instanceof IDOMTextNode)
					{
						nodePrev.setNodeValue( nodePrev.getNodeValue() + nodeChild.getNodeValue());
						removeChild( nodeChild );
					}
				}
			}
			else
				nodeChild.normalize();
		}
	}

	public abstract boolean canHaveParent( IDOMNode nodeParent );

	public IDOMTextNode encodeNodeValue( String strValue )
	{
		return getOwnerDocument().encodeNodeValue( strValue );
	}
	
	public String decodeNodeValue( IDOMTextNode node )
	{
		return getOwnerDocument().decodeNodeValue( node );
	}

	public abstract boolean canHaveChild( IDOMNode nodeChild );
	public boolean canHaveAncestor( IDOMNode nodeAncestor )
	{
		return true;
	}

	public boolean isReadOnly()
	{
		// An unparseable source makes this node and all its descendants read-only.
		if (_el._fUnparseable)
			return true;
		if (getParentNode() != null)
			return getParentNode().isReadOnly();

		return false;
	}
	
	public IDOMNode getFirstChild()
	{
		return getChildNode( 0 );
	}
	
	public IDOMNode getLastChild()
	{
		// With no children, this asks for index -1, which returns null.
		return getChildNode( getChildCount() - 1 );
	}
	
	public String toString()
	{
		StringWriter writer = new StringWriter();
		try
		{
			_writeSource( writer );
		}
		catch ( java.io.IOException e )
		{
			// A write failure is logged, and whatever text was written so far is returned.
			MessageSvc.get().logException(e);
		}
		return writer.toString();
	}
	
	/** True if this tag needs an end tag, false if it doesn't. */
	public boolean isTerminated()
	{
		return true;
	}

	/** Returns true for tags which behave in xml mode as xml. */
	protected boolean isCaseSensitive()
	{
		return true;
	}

	/** Recursion lock for getTagLibraryInfoFromPrefix() */
	private boolean _gettingTagLibInfo;
	
	public TagLibraryInfoSvc.ITagLibraryInfo getTagLibraryInfoFromPrefix( String strPrefix )
	{
		// Re-entrant calls, for example through getAttribute on an ancestor, return null. The flag
		// is cleared in finally.
		if ( _gettingTagLibInfo )
			return null;
		try
		{
			_gettingTagLibInfo = true;
			DOMDocument doc = (DOMDocument)getOwnerDocument();

			if ( doc._fXMLSyntax )
			{
				String strNSAttrib;
				// A null or empty prefix looks up the default namespace attribute "xmlns".
				if ( strPrefix != null && !strPrefix.isEmpty() )
					strNSAttrib = "xmlns:" + strPrefix;
				else
					strNSAttrib = "xmlns";
				// Walks from this node up to the root. The nearest action declaring the namespace
				// decides, even if it does not resolve, and outer declarations are not consulted.
				for ( IDOMNode node = this; node != null; node = node.getParentNode() )
				{
					if ( node instanceof IJspAction )
					{
						IJspAction action = (IJspAction)node;
						String strVal = action.getAttribute( strNSAttrib );
						if ( strVal != null )
						{
							TagLibraryInfoSvc.ITagLibraryInfo tli = doc.resolveTagLibrary( strVal,
																strPrefix,
																2 );
							if ( tli == null )
								return null;
							else
								return tli;
						}
					}
				}
				return null;
			}
			else
			{
				if (strPrefix == null || strPrefix.isEmpty())
					return null;
				// Outside XML syntax, the "jsp" prefix always maps to the standard library without
				// a taglib directive.
				if ( "jsp".equals( strPrefix ) )
					return TagLibraryInfoSvc.get().getStandardTagLibraryInfo();
					
				IJspTaglibDirective dir = doc.getTaglibDirectiveFromPrefix( strPrefix );
				if ( dir == null )
					return null;
				else
					return dir.getITagLibraryInfo();
			}
		}
		finally
		{
			_gettingTagLibInfo = false;
		}
	}

	/** Sets the read lock on the source element of this node. */
	public void readLock()
	{
		_el.setReadLock( true );
	}
	
	public void readUnlock()
	{
		_el.setReadLock( false );
	}
}
