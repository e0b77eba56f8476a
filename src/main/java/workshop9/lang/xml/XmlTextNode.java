/*
 * Represents a run of character data in the XML structure tree. It keeps its content in the
 * inherited text property and lazily builds a per-instance descriptor array with the same name,
 * text and comment entries as an element. It reports the DOM TEXT_NODE type for the IXmlNode view.
 */
package workshop9.lang.xml;

import com.bea.languages.xml.ast.ITextNode;
import com.bea.wlw.lang.StructureCode;
import com.bea.wlw.lang.XmlConstants;

import java.beans.IntrospectionException;

public class XmlTextNode extends XmlNode implements ITextNode
{
    private CompilerPropertyDescriptor m_pd[];

    public XmlTextNode(Object cookie)
    {
        super(cookie);
    }

    public StructureCode getTypeCode()
    {
        return XmlConstants.TEXT;
    }

    /**
     * The descriptors are declared against XmlElementNode.class, the same bean class the element
     * node uses for its own set.
     */
    private CompilerPropertyDescriptor[] buildDefaultPDs()
    {
        CompilerPropertyDescriptor[] result;
        try
        {
            result = new CompilerPropertyDescriptor[] {
                new CompilerPropertyDescriptor(XmlNode.PROP_NAME, XmlElementNode.class, null,
                        XmlConstants.NAMEPROP, false),
                new CompilerPropertyDescriptor(XmlNode.PROP_TEXT, XmlElementNode.class, null,
                        XmlConstants.TEXTPROP, false),
                new CompilerPropertyDescriptor(XmlNode.PROP_COMMENT, XmlElementNode.class, null,
                        XmlConstants.COMMENTPROP, false) };
        }
        catch (IntrospectionException e)
        {
            System.err.println("Introspection exception in class " +
                XmlNode.class.getName() + ".  Continuing, but errors may result.");
            result = null;
        }
        return result;
    }

    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {
        // A null array, as left by a failed build, triggers a new build on the next request.
        if (m_pd == null)
        {
            m_pd = buildDefaultPDs();
        }
        return m_pd;
    }

    public boolean isWhiteSpace()
    {
        throw new UnsupportedOperationException();
    }

    public int getNodeType()
    {
        // The DOM constant tells consumers of the IXmlNode view to treat this node as text.
        return org.w3c.dom.Node.TEXT_NODE;
    }
}
