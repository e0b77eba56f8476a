/*
 * Presents a java.util.List whose entries are either IDOMNode objects or DOMSourceElement objects
 * as a list of IDOMNode, resolving each entry in item(). Serialization writes the resolved nodes,
 * so a deserialized list holds nodes only.
 */
package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMNodeList;

public class DOMNodeList implements IDOMNodeList,Serializable
{
	public DOMNodeList( List list )
	{
		_lst = list;
	}
	
	public IDOMNode item( int i )
	{
		if ( i < 0 || i >= getLength() )
			return null;
		// A DOMSourceElement entry yields the node it wraps through its _node field; an
		// out-of-range index returns null.
		Object ret = _lst.get(i);
		if ( ret instanceof IDOMNode )
			return (IDOMNode)ret;
		else if ( ret instanceof DOMSourceElement )
			return (IDOMNode)((DOMSourceElement)ret)._node;
		else
		{
			assert false;
			return null;
		}
	}

	public int getLength()
	{
		// A null backing list counts as empty.
		return _lst == null ? 0 : _lst.size();
	}
	
	protected List _lst;

	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		// Writes a new list of resolved nodes rather than the backing list.
		List lstNew = new ArrayList();
		for ( int i = 0 ; i < getLength(); i++ )
			lstNew.add( item(i) );
		out.writeObject( lstNew );
	}
	
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		_lst = (List)in.readObject();
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for ( int i = 0 ; i < getLength() ; i++ )
			buf.append( item(i) );
		return buf.toString();
	}

}
