package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import workshop9.jspdesigner.designinfo.ElementInfo;
import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMDocument;
import workshop9.lang.jsp.IDOMElement;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMNodeList;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.PropertyValidationException;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
 * An element is the type of object that is created when you mark up something like
 * &lt;head&gt;Hello, World&lt;/head&gt;.
 * The element contains attributes, which are added like &lt;map
 * attribute-name="attribute-value" another-attrib="value" &gt;. The element also
 * contains children, such as {@link IDOMTextNode} and
 * {@link IDOMElement}. You can add or remove children by using the
 * {@link #insertBefore(IDOMNode,IDOMNode) insertBefore} and
 * {@link #removeChild(IDOMNode) removeChild} functions.
 */
public abstract class DOMElement extends DOMNode implements IDOMElement,Serializable
{
	public DOMElement( String strTagName )
	{
		_strTagName = strTagName;
	}
	
	protected void setOwnerDocument( IDOMDocument doc )
	{
		super.setOwnerDocument( doc );
		if ( getAttributeList() != null )
			getAttributeList().setOwnerDocument( doc );
	}

	/**
	 * Returns null when this element has no attribute source element. getAttribute,
	 * removeAttribute, getAttributeNode and normalize use the result unchecked; only getAttributes
	 * and setOwnerDocument handle null.
	 */
	public DOMAttributeList getAttributeList()
	{
		if ( _el._elAttributes != null )
			return (DOMAttributeList)_el._elAttributes._node;
		return null;	
	}
	
	/** Get the value of the attribute with the specified name. It can be null
	  * if the attribute value isn't set. See {@link #setAttribute(String,String)}
	*/
	public String getAttribute( String strName )
	{
		IDOMAttribute attr = getAttributeList().findAttribute( strName );
		if ( attr == null )
			return null;
		else
			return attr.getNodeValue();
	}
	
	public String getNodeName()
	{
		return getTagName();
	}
	
	public String getTagName()
	{
		return _strTagName;
	}

	/** Removes the attribute with the specified name. */
	public void removeAttribute( String strName )
	{
		IDOMAttribute attr = getAttributeList().findAttribute( strName );
		if ( attr != null )
			getAttributeList().removeChild( attr );
	}

	/** Sets or creates the attribute with the specified name and value.
	  * Null attribute values are allowed (see {@link #removeAttribute(String)}). */
	public void setAttribute( String strName, String strValue )
	{
		// A null value is never stored. It removes the attribute, so getAttribute returning null
		// always means the attribute is absent.
		if ( strValue == null )
		{
			removeAttribute( strName );
			return;
		}

		boolean fEdit = beforeEdit();
		try
		{
			IDOMAttribute attr = getAttributeNode(strName);
			if ( attr != null )
			{
				attr.setNodeValue( strValue );
			}
			else
			{
				// The new attribute is inserted before its value is set. Once it has a parent, its
				// setNodeValue goes through beforeEdit/afterEdit; a detached node skips them. The
				// owner document must be a DOMDocument, or the cast throws.
				attr = ((workshop9.jspdesigner.lang.DOMDocument)getOwnerDocument()).createAttribute( strName );
				getAttributeList().insertAfterLast( attr );
				attr.setNodeValue(strValue);
			}
		}
		finally
		{
			// Runs even if setting the value throws, so every beforeEdit is matched.
			afterEdit( fEdit );
		}
	}

	public void setAttribute( String name, IDOMNodeList nlValue )
	{
		if ( nlValue == null )
		{
			removeAttribute( name );
			return;
		}

		boolean fEdit = beforeEdit();
		try
		{
			IDOMAttribute attr = getAttributeNode(name);
			if ( attr != null )
			{
				attr.setNodeValue( nlValue );
			}
			else
			{
				attr = ((workshop9.jspdesigner.lang.DOMDocument)getOwnerDocument()).createAttribute( name );
				getAttributeList().insertAfterLast( attr );
				attr.setNodeValue(nlValue);
			}
		}
		finally
		{
			afterEdit( fEdit );
		}
	}

	public void setAttributeFromDisplay( String strName, String strValue )
		throws PropertyValidationException
	{
		// An empty display value removes the attribute, and getAttributeForDisplay shows an absent
		// one as "". So an attribute whose value is "" cannot be kept through the display round
		// trip.
		if ( "".equals(strValue) )
			strValue = null;
		setAttribute( strName, strValue );
	}

	public String getAttributeForDisplay( String strName )
	{
		String ret = getAttribute( strName );
		if ( ret == null )
			return "";
		else
			return ret;
	}

	public boolean isAttributeEditable( String strName )
	{
		// An attribute that is not set yet counts as editable.
		IDOMAttribute attr = getAttributeNode( strName );
		if ( attr == null )
			return true;
		else
			return attr.isEditable();
	}

	public boolean isAttributeRTExpr( String strName )
	{
		IDOMAttribute attr = getAttributeNode( strName );
		if ( attr == null )
			return false;
		else
			return attr.isRTExpr();
	}

	public IDOMNodeList getAttributes()
	{
		DOMAttributeList attrs = getAttributeList();
		if ( attrs != null )
			return attrs.getChildNodes();
		else
			return new DOMNodeList( new ArrayList<DOMSourceElement>() );
	}

	public IDOMAttribute getAttributeNode( String strAttributeName )
	{
		return getAttributeList().findAttribute( strAttributeName );
	}

	/** Returns true if object inherits from the specified type, and if element name is equal. */
	public boolean matches( Class klazz, String strNodeName )
	{
		if ( klazz != null && !klazz.isInstance(this) )
			return false;
		// The class is checked first. The name is then compared ignoring case, so "C:OUT" matches
		// a tag named "c:out".
		if ( strNodeName != null && !strNodeName.equalsIgnoreCase( getNodeName() ) )
			return false;

		return true;
	}
	
	String _strTagName;
	String _strEndTag;
	
	/**
	 * The write order (tag name, end tag, attribute list) must match the read order in readObject.
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.writeObject( _strTagName );
		out.writeObject( _strEndTag );
		out.writeObject( getAttributeList() );
	}
	
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		_strTagName = (String)in.readObject();
		_strEndTag = (String)in.readObject();
		
		// DOMNode.readObject has already run and created _el. The attribute list's source element
		// is reattached here as both the attribute slot and a child-to-parent link.
		DOMAttributeList attrs = (DOMAttributeList) in.readObject();
		if ( attrs != null )
		{
			_el._elAttributes = attrs._el;
			attrs._el.setParent( _el );
		}
	}

	public void normalize()
	{
		super.normalize();
		getAttributeList().normalize();
	}

	// The element info describes where this node may be placed in the document.
	// Without element info, any parent and ancestor is accepted, but no child.
	public abstract ElementInfo getElementInfo();

	public boolean canHaveParent( IDOMNode nodeParent )
	{
		ElementInfo ei = getElementInfo();
		if ( ei != null )
			return ei.canHaveParent( this, nodeParent );
		return true;
	}

	public boolean canHaveChild( IDOMNode nodeChild )
	{
		ElementInfo ei = getElementInfo();
		if ( ei != null )
			return ei.canHaveChild( this, nodeChild );
		// Without element info, no child is allowed, while parents and ancestors are always
		// accepted.
		return false;
	}

	public boolean canHaveAncestor( IDOMNode nodeAncestor )
	{
		ElementInfo ei = getElementInfo();
		if ( ei != null )
			return ei.canHaveAncestor( this, nodeAncestor );
		return true;
	}

	public boolean copyProperties( IDOMNode other )
	{
		boolean retVal = super.copyProperties( other );
		// The other node must be a DOMElement, or this throws ClassCastException. Only the
		// inherited value decides the returned equality; the tag name and end tag are copied
		// without affecting it.
		DOMElement elOther = (DOMElement)other;
		_strTagName = elOther._strTagName;
		_strEndTag = elOther._strEndTag;
		return retVal;
	}
	
	/** Returns true if the tag for this element should never have an end tag. */
	public abstract boolean hasNoEndTag();
	
	/** Converts a text representation of the specified attribute's value to a node list. */
	protected abstract DOMNodeList parseDisplayValue( String strAttributeName,
							 						  String strDisplayValue,
							 						  char chQuote );

	protected abstract String encodeDisplayText( String strText, char chQuote );
	protected abstract String encodeDisplayValue( IDOMNode node, char chQuote );
	
	/**
	 * Makes sure the list starts and ends with a text node, adding empty ones where needed, then
	 * wraps it in chQuote. With '"', [element] becomes ["\"", element, "\""]. A single text node
	 * abc is both first and last and becomes "abc" in quotes. An empty list gets one empty node
	 * that becomes two quote characters. The list's _lst must accept insertion.
	 */
	protected void quoteNodeList( DOMNodeList nl, char chQuote )
	{
		IDOMTextNode tnFirst, tnLast;
		if ( nl.item(0) instanceof IDOMTextNode )
		{
			tnFirst = (IDOMTextNode) nl.item(0);
		}
		else
		{
			tnFirst = getOwnerDocument().createTextNode("");
			nl._lst.add( 0, tnFirst );
		}
		if ( nl.item( nl.getLength()-1) instanceof IDOMTextNode )
		{
			tnLast = (IDOMTextNode) nl.item( nl.getLength()-1);
		}
		else
		{
			tnLast = getOwnerDocument().createTextNode("");
			nl._lst.add( tnLast );
		}
		
		// The boundary text nodes must be detached, so changing their values triggers no source
		// edit.
		assert tnFirst.getParentNode() == null;
		assert tnLast.getParentNode() == null;
		
		// Wrap the list in quote characters by extending its first and last text nodes.
		tnFirst.setNodeValue( chQuote + tnFirst.getNodeValue() );
		tnLast.setNodeValue( tnLast.getNodeValue() + chQuote );
	}
	
	/** Gets the tag library info for this tag, if applicable. Null if unknown or
	  * if not relevant 
	  */
	protected abstract TagLibraryInfoSvc.ITagLibraryInfo getTagLibrary();

	public TagLibraryInfoSvc.ITagInfo getITagInfo()
	{
		TagLibraryInfoSvc.ITagLibraryInfo tli = getTagLibrary();
		if ( tli == null )
			return null;
		return tli.getTag( getNodeName() );
	}

	public String getPrefix()
	{
		int ichColon = getTagName().indexOf(":");
		// A colon at index 0 counts as no prefix. "c:out" gives prefix "c" and suffix "out";
		// "html" gives "" and "html".
		if ( ichColon <= 0 )
			return "";
		return getTagName().substring( 0, ichColon );
	}

	public String getSuffix()
	{
		int ichColon = getTagName().indexOf(":");
		if ( ichColon <= 0 )
			return getTagName();
		else
			return getTagName().substring( ichColon+1 );
	}
	
	public void setAttribute( String strAttribute, boolean fValue )
	{
		// True is stored as the attribute's own name, as in checked="checked"; false removes it.
		if ( fValue )
			setAttribute( strAttribute, strAttribute );
		else
			removeAttribute( strAttribute );
	}
	
}
