/*
 * Models an HTML comment node named "#comment" that writes its children's source between the
 * comment delimiters; it accepts any parent, but canHaveChild refuses every child.
 */
package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.Writer;

import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IHTMLComment;

/**
 * HTMLComment represents a HTML comment like &lt;!-- ... --&gt;
 */
public class HTMLComment extends DOMNode implements IHTMLComment {
    @Override
    public String getNodeName() {
        return "#comment";
    }

    @Override
    protected void _writeSource(Writer writer) throws IOException {
        // Only the delimiters come from this method; the text between them comes from
        // writeChildrenSource.
        writer.write("<!--");
        writeChildrenSource(writer);
        writer.write("-->");
    }

    @Override
    public boolean canHaveParent(IDOMNode nodeParent) {
        return true;
    }

    @Override
    public boolean canHaveChild(IDOMNode nodeChild) {
        return false;
    }

    public String getTypeLabel() {
        return getNodeName(); // do not localize
    }
}
