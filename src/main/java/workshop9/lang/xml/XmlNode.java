/*
 * Forms the common base of the XML structure nodes. It defines the property keys shared with
 * XmlBuilder and stores the name and text through the inherited generic property map, casting on
 * read. Each concrete subclass has to supply its own descriptor array.
 */
package workshop9.lang.xml;

import com.bea.languages.xml.ast.IXmlNode;

import javax.xml.namespace.QName;

import workshop9.sourceeditor.element.DefaultSourceElement;

public abstract class XmlNode extends DefaultSourceElement implements IXmlNode
{
    /**
     * These keys are the link between the builder's setProperty calls and the typed getters here.
     */
    public static final String PROP_NAME = "name";

    public static final String PROP_TEXT = "text";

    public static final String PROP_COMMENT = "comment";

    protected XmlNode(Object compilerCookie)
    {
        super(compilerCookie);
    }

    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {
        // Reached only by a subclass that does not override this; every concrete subclass shown
        // overrides it.
        throw new IllegalStateException("XmlNode should not be used directly");
    }

    public void setName(QName name)
    {
        setProperty(PROP_NAME, name);
    }

    public QName getName()
    {
        // The cast relies on XmlBuilder always storing names as QName.
        return (QName)getProperty(PROP_NAME);
    }

    public void setText(String text)
    {
        setProperty(PROP_TEXT, text);
    }

    public String getText()
    {
        return (String)getProperty(PROP_TEXT);
    }
}
