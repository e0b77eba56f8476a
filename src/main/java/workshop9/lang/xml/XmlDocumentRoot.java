/*
 * Represents the root of an XML document tree. It has no properties of its own, so it reports an
 * empty descriptor array, and it exposes its children to the IDocumentNode view through
 * index-based access and a child count.
 */
package workshop9.lang.xml;

import com.bea.languages.xml.ast.IDocumentNode;
import com.bea.languages.xml.ast.IXmlNode;
import com.bea.wlw.lang.StructureCode;
import com.bea.wlw.lang.XmlConstants;

public class XmlDocumentRoot extends XmlNode implements IDocumentNode
{

    public XmlDocumentRoot(Object compilerCookie)
    {
        super(compilerCookie);
    }

    /**
     * One shared zero-length array, returned to every instance.
     */
    private static final CompilerPropertyDescriptor[] EMPTY_PROPDESCARRAY = new CompilerPropertyDescriptor[0];

    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {
        return EMPTY_PROPDESCARRAY;
    }

    public StructureCode getTypeCode()
    {
        return XmlConstants.DOCUMENT;
    }

    public IXmlNode getXmlChild(int index)
    {
        // The cast requires every child to implement IXmlNode; the nodes that XmlBuilder creates
        // do.
        return (IXmlNode)getChild(index);
    }

    public int howManyChildren()
    {
        return getChildCount();
    }

    public int getNodeType()
    {
        return org.w3c.dom.Node.DOCUMENT_NODE;
    }

}
