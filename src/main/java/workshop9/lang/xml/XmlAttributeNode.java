/*
 * Represents an XML attribute in the IDE structure tree. Its name and value are stored through the
 * inherited XmlNode name and text properties, and getQName and getValue read them back for the
 * IXmlNode view. The per-instance descriptor array ties those two properties to the NAMEPROP and
 * TEXTPROP codes that XmlBuilder uses when it sets properties.
 */
package workshop9.lang.xml;

import com.bea.languages.xml.ast.IAttributeNode;
import com.bea.wlw.lang.StructureCode;
import com.bea.wlw.lang.XmlConstants;

import java.beans.IntrospectionException;

import javax.xml.namespace.QName;

public class XmlAttributeNode extends XmlNode implements IAttributeNode
{

    public XmlAttributeNode(Object cookie)
    {
        super(cookie);
    }

    public StructureCode getTypeCode()
    {
        return XmlConstants.ATTRIBUTE;
    }

    /**
     * Built during instance construction, so each attribute node gets its own descriptor array.
     */
    private CompilerPropertyDescriptor m_pd[] = buildDefaultPDs();

    private CompilerPropertyDescriptor[] buildDefaultPDs()
    {
        CompilerPropertyDescriptor[] result;
        try
        {
            // The text descriptor is given "" where the name descriptor is given null.
            result = new CompilerPropertyDescriptor[] {
                new CompilerPropertyDescriptor(XmlNode.PROP_NAME, XmlAttributeNode.class, null,
                        XmlConstants.NAMEPROP, false),
                new CompilerPropertyDescriptor(XmlNode.PROP_TEXT, XmlAttributeNode.class, "",
                        XmlConstants.TEXTPROP, false) };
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
        // A failed build leaves the array null, so the next call tries again instead of returning
        // null for good.
        if (m_pd == null)
            m_pd = buildDefaultPDs();
        return m_pd;
    }

    /**
     * Same QName as getName, exposed under the IAttributeNode name.
     */
    public QName getQName()
    {
        return getName();
    }

    /**
     * The attribute value is the node's text property.
     */
    public String getValue()
    {
        return getText();
    }

    public int getNodeType()
    {
        return org.w3c.dom.Node.ATTRIBUTE_NODE;
    }

}
