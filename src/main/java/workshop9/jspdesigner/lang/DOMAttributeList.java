/*
 * Holds an element's attributes together with the whitespace text nodes between them, so source
 * formatting survives when attributes are added and removed. Every insert path goes through
 * insertChild, which pads a new attribute with the spacing already used most often. removeChild
 * also drops the whitespace just before a removed attribute. findAttribute searches by name and
 * retries ignoring case when the parent is not case-sensitive, and _writeSource emits the children
 * as they stand.
 */
package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import workshop9.jspdesigner.JspUtil;
import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;

public class DOMAttributeList extends DOMNode
{
    public String getNodeName()
    {
        return "#AttributeList";
    }
    
    private boolean nameMatches( IDOMAttribute attr, String strName, boolean caseSensitive )
    {
        if( caseSensitive )
        {
            return attr.getNodeName().equals( strName );
        }
        else
        {
            return attr.getNodeName().equalsIgnoreCase( strName );
        }
    }
    
    /**
     * The first pass compares names exactly. A second, case-insensitive pass runs only when the
     * parent is a DOMNode that reports itself not case-sensitive, so a lookup for NAME can then
     * match name. Children that are not attributes, such as whitespace, are skipped.
     */
    public IDOMAttribute findAttribute( String strName)
    {
        boolean caseSensitive = true;
        while( true )
        {
            for( int i = 0; i < getChildCount(); i++)
            {
                IDOMNode child = getChildNode( i );
                if( child instanceof IDOMAttribute )
                {
                    if( nameMatches( (IDOMAttribute)child, strName, caseSensitive ) )
                    {
                        return (IDOMAttribute)child;
                    }
                }
            }
            if( !caseSensitive )
            {
                return null;
            }
            if( getParentNode() instanceof DOMNode && !((DOMNode)getParentNode()).isCaseSensitive() )
            {
                caseSensitive = false;
            }
            else
            {
                return null;
            }
        }
    }
    
    public boolean canHaveParent( IDOMNode nodeParent )
    {
        return false;
    }

    public boolean canHaveChild( IDOMNode nodeChild )
    {
        return false;
    }
    
    public IDOMNode insertAfterLast( IDOMNode newChild )
    {
        // A trailing whitespace child pushes the insert point one back, so the list keeps ending
        // with that whitespace.
        int index = getChildCount();
        if( isWhitespace( index - 1 ) )
        {
            index--;
        }
        insertChild( index, newChild );
        return newChild;
    }
    
    public IDOMNode insertBefore( IDOMNode newChild, IDOMNode refChild )
    {
        if( refChild == null )
        {
            // A null reference appends at the end; otherwise findChild gives the position of the
            // reference node.
            insertChild( getChildCount(), newChild );
        }
        else
        {
            insertChild( findChild( refChild, true ), newChild );
        }
        return newChild;
    }

    public IDOMNode insertAfter( IDOMNode newChild, IDOMNode refChild )
    {
        if( refChild == null )
        {
            insertChild( getChildCount(), newChild );
        }
        else
        {
            // Adding one places the new node directly after the reference.
            insertChild( findChild( refChild, true ) + 1, newChild );
        }
        return newChild;
    }
    
   /**
    * Tracks the whitespace node immediately before the attribute, resetting on any non-whitespace
    * child, and removes it along with the attribute so the gap is not doubled. Children that are
    * not attributes are removed alone.
    */
   public IDOMNode removeChild( IDOMNode oldChild )
   {
       if( oldChild instanceof IDOMAttribute )
       {
           IDOMNode whitespace = null;
           for( int i = 0; i < getChildCount(); i++ )
           {
               IDOMNode child = getChildNode( i );
               if( child == oldChild )
               {
                   break;
               }
               if( isWhitespace( i ) )
               {
                   whitespace = child;
               }
               else
               {
                   whitespace = null;
               }
           }
           if( whitespace != null )
           {
               super.removeChild( whitespace );
           }
       }
       return super.removeChild( oldChild );
   }   
   
   /**
    * For an attribute not appended at the end, whitespace is first ensured at index, so it ends up
    * after the new node. After insertion, whitespace is added before the node unless some already
    * precedes it. E.g. [ws, a1, ws] with insertAfterLast(a2) becomes [ws, a1, ws, a2, ws].
    */
   private void insertChild( int index, IDOMNode child )
   {
       boolean attribute = child instanceof IDOMAttribute;
       if( attribute )
       {
           if( index != getChildCount() )
           {
               if( !isWhitespace( index ) )
               {
                   insertWhitespace( index );
               }
           }
       }
       
       _el.insertChild( index, ((DOMNode)child)._el );
       
       if( attribute )
       {
           if( index == 0 || !isWhitespace( index - 1 ) )
           {
               insertWhitespace( index );
           }
       }
   }
   
   private boolean isWhitespace( int index )
   {
       IDOMNode child = getChildNode( index );
       return JspUtil.isWhitespace( child );
   }
   
   private void insertWhitespace( int index )
   {
       IDOMTextNode space = getOwnerDocument().createTextNode( getWhitespaceBestMatch() );
       _el.insertChild( index, ((DOMNode)space)._el );
   }
   
   // Returns the whitespace string that occurs most often between the attributes
   private String getWhitespaceBestMatch()
   {
       // A single space is returned when no whitespace child is found.
       String wspaceBestMatch = " ";
       int countSingle = 0;
       Map spaces = null;
       // The last child is left out of the count. A single counter is used until a second distinct
       // string appears; only then does counting switch to a map seeded with the counts so far.
       for( int i = 0; i < getChildCount() - 1; i++)
       {
           if( isWhitespace( i ) )
           {
               IDOMNode child = getChildNode( i );
               String childSpace = child.getNodeValue();
               if( spaces != null )
               {
                   Integer count = (Integer)spaces.get( childSpace );
                   if( count == null )
                   {
                       spaces.put( childSpace, new Integer( 1 ) );
                   }
                   else
                   {
                       spaces.put( childSpace, new Integer( count.intValue() + 1 ) );
                   }
               }
               else if( countSingle == 0 )
               {
                   wspaceBestMatch = childSpace;
                   countSingle++;
               }
               else if( wspaceBestMatch.equals( childSpace ) )
               {
                   countSingle++;
               }
               else
               {
                   spaces = new HashMap();
                   spaces.put( wspaceBestMatch, new Integer( countSingle ) );
                   spaces.put( childSpace, new Integer( 1 ) );
               }
           }
       }
       if( spaces != null )
       {
           Iterator it = spaces.keySet().iterator();
           int max = 0;
           while( it.hasNext() )
           {
               String childSpace = (String)it.next();
               Integer count = (Integer)spaces.get( childSpace );
               // Only a strictly larger count replaces the pick, so a tie keeps whichever string
               // the HashMap iterator reaches first.
               if( count.intValue() > max )
               {
                   max = count.intValue();
                   wspaceBestMatch = childSpace;
               }
           }
       }
       return wspaceBestMatch;
   }
   
   public void _writeSource( Writer writer ) throws IOException
   {
       writeChildrenSource( writer );
   }

    public String getTypeLabel()
    {
        return getNodeName();
    }

}
