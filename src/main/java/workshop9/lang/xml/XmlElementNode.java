/*
 * Represents an XML element in the IDE structure tree. It reuses XmlDocumentRoot's child access
 * for its attributes, child elements and text, and adds a comment property next to the inherited
 * name and text. Its descriptor array maps these three properties to the codes that XmlBuilder
 * sets, and toString builds the tree label from the element's local name plus an identifying
 * attribute value when one is present.
 */
package workshop9.lang.xml;

import com.bea.languages.xml.ast.IElementNode;
import com.bea.languages.xml.ast.IXmlNode;
import com.bea.wlw.lang.StructureCode;
import com.bea.wlw.lang.XmlConstants;

import java.beans.IntrospectionException;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Extends the document root to inherit getXmlChild and howManyChildren, and overrides the empty
 * descriptor set with three entries.
 */
public class XmlElementNode extends XmlDocumentRoot implements IElementNode
{
    /**
     * Built lazily on first request and kept per instance.
     */
    private CompilerPropertyDescriptor m_pd[];

    public XmlElementNode(Object cookie)
    {
        super(cookie);
    }

    public StructureCode getTypeCode()
    {
        return XmlConstants.ELEMENT;
    }

    private CompilerPropertyDescriptor[] buildDefaultPDs()
    {
        CompilerPropertyDescriptor[] result;
        try
        {
            // Descriptor order is name, text, comment, matching the property codes XmlBuilder
            // handles.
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
        if (m_pd == null)
        {
            // If introspection failed earlier, the field is still null and the build is tried
            // again.
            m_pd = buildDefaultPDs();
        }
        return m_pd;
    }

    public void setComment(String text)
    {
        setProperty(XmlNode.PROP_COMMENT, text);
    }

    public String getComment()
    {
        return (String)getProperty(XmlNode.PROP_COMMENT);
    }

    /**
     * The label is the local name, followed by " : " and the value of an id or name attribute when
     * one exists; an element without a name uses the superclass label.
     */
    public String toString()
    {
        QName qname = getName();
        if (qname == null)
        {
            return super.toString();
        }
        else
        {
            String result = qname.getLocalPart();
            // Attempt to get a nicer name for the element.

            List attrs = getChildrenByClass(XmlAttributeNode.class);

            // Only attribute children are checked; matching is case-insensitive on the local part
            // and ignores namespaces.
            if (attrs != null && attrs.size() > 0)
            {
                String id = null;
                for (int i=0; i < attrs.size(); i++)
                {
                    XmlAttributeNode attr = (XmlAttributeNode) attrs.get(i);
                    qname = attr.getName();
                    if (qname != null)
                    {
                        // An id attribute wins at once and ends the loop; a name attribute is only
                        // a fallback, and a later name replaces an earlier one. With id="x" and
                        // name="y" the label is "bean : x".
                        if (0 == "id".compareToIgnoreCase(qname.getLocalPart()))
                        {
                            id = attr.getText();
                            break;
                        }
                        else if (0 == "name".compareToIgnoreCase(qname.getLocalPart()))
                        {
                            id = attr.getText();
                        }
                    }
                }
                if (null != id)
                {
                    // Runs of whitespace collapse to single spaces: name="  my \n bean " becomes
                    // "my bean", giving "bean : my bean".
                    id = id.trim().replaceAll("[\\s]+"," ");
                    // A value that is empty after trimming adds nothing, so the label is just the
                    // local name.
                    if (id.length() > 0)
                    {
                        result += " : " + id;
                    }
                }
            }

            return result;
        }
    }

    public QName getQName()
    {
        return getName();
    }

    public IXmlNode getXmlChild(int index)
    {
        return (IXmlNode)getChild(index);
    }

    public int howManyChildren()
    {
        return getChildCount();
    }

    public int getNodeType()
    {
        return org.w3c.dom.Node.ELEMENT_NODE;
    }

}
