/*
 * Represents a CDATA section in the designer DOM; it is written back to source as its children's
 * text between the CDATA start and end markers.
 */
package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.Writer;

import workshop9.lang.jsp.IDOMCDATASection;
import workshop9.lang.jsp.IDOMNode;

public class DOMCDATASection extends DOMNode implements IDOMCDATASection
{
    protected void _writeSource( Writer writer ) throws IOException
    {
        writer.write( "<![CDATA[" );
        writeChildrenSource( writer );
        writer.write( "]]>" );
    }
    
    /**
     * Reports false for any proposed child, yet _writeSource still writes whatever children the
     * section holds.
     */
    public boolean canHaveChild( IDOMNode nodeChild )
    {
        return false;
    }

    public boolean canHaveParent( IDOMNode nodeParent )
    {
        return true;
    }

    public String getNodeName()
    {
        return "#CDATA";
    }

    public String getTypeLabel()
    {
        return getNodeName();
    }

}
