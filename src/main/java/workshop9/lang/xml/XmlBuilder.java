/*
 * Turns the compiler's structure callbacks into IDE tree nodes for XML sources. createNode maps
 * each structure code to the matching node class, setProperty converts the compiler's property
 * values into the keys that XmlNode defines, and addChild links the nodes into a tree. The
 * compiler is expected to create a node before it sets properties on it or attaches children to
 * it.
 */
package workshop9.lang.xml;

import com.bea.wlw.lang.StructureCode;
import com.bea.wlw.lang.XmlConstants;

import javax.xml.namespace.QName;

import weblogic.xml.stream.XMLName;

import workshop9.element.DefaultTreeElement;
import workshop9.element.IElement;
import workshop9.element.ITreeElement;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.structure.IStructureNode;

/**
 * Builds the IDE structure tree for XML sources from the compiler's structure callbacks.
 */
public class XmlBuilder implements ILanguageBuilder
{
    public IStructureNode createNode(StructureCode typeCode, Object structureCookie)
    {
        // Structure codes are compared by identity, so only the shared XmlConstants instances
        // match.
        if(typeCode == XmlConstants.DOCUMENT)
        {
            return new XmlDocumentRoot(structureCookie);
        }
        else if(typeCode == XmlConstants.ELEMENT)
        {
            return new XmlElementNode(structureCookie);
        }
        else if(typeCode == XmlConstants.ATTRIBUTE)
        {
            return new XmlAttributeNode(structureCookie);
        }
        else if(typeCode == XmlConstants.TEXT)
        {
            return new XmlTextNode(structureCookie);
        }

        // When assertions are disabled, an unknown code falls through and the caller receives
        // null.
        assert false : "Unknown structure class encountered by JavaBuilder: " + typeCode;
        return null;
    }

    public void setProperty(IStructureNode node, StructureCode typeCode, Object obj)
    {
        assert node instanceof IElement : "Asked to set property on a node not created in the IDE.";
        IElement xmlNode = (IElement)node;

        if(typeCode == XmlConstants.NAMEPROP)
        {
            // Names may come as a QName or a streaming-API XMLName; the second is rebuilt from its
            // namespace URI and local name so that the node always stores a QName. A value of any
            // other type is ignored and the name stays unset.
            if(obj instanceof QName)
            {
                xmlNode.setProperty(XmlNode.PROP_NAME, obj);
            }
            else if(obj instanceof XMLName)
            {
                XMLName xmlName = (XMLName)obj;
                QName qName = new QName(xmlName.getNamespaceUri(), xmlName.getLocalName());
                xmlNode.setProperty(XmlNode.PROP_NAME, qName);
            }
        }
        else if(typeCode == XmlConstants.TEXTPROP)
        {
            xmlNode.setProperty(XmlNode.PROP_TEXT, obj);
        }
        else if(typeCode == XmlConstants.COMMENTPROP)
        {
            xmlNode.setProperty(XmlNode.PROP_COMMENT, obj);
        }
        else
        {
            // The exception is thrown even when assertions are off, so an unknown property code
            // never goes unnoticed.
            assert false : "unknown property passed to JavaBuilder: " + typeCode;
            throw new IllegalStateException();
        }
    }

    /**
     * The parent has to be a DefaultTreeElement and the child an ITreeElement, or the cast throws
     * ClassCastException.
     */
    public void addChild(IStructureNode node, IStructureNode node1)
    {
        ((DefaultTreeElement)node).addChild((ITreeElement)node1);
    }
}
