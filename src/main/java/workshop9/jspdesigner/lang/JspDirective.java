/*
 * Models a JSP directive such as a page directive, described by the directives tag library. It
 * writes "<%@ name attributes%>" followed by any child source, and always reports no end tag. Each
 * attribute display value becomes a single quoted text node with the active quote
 * backslash-escaped, and encodeDisplayText reverses that escaping.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import workshop9.jspdesigner.designinfo.DirectiveElementInfo;
import workshop9.jspdesigner.designinfo.ElementInfo;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IJspDirective;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
 * JspDirective represents a JSP directive like &lt;%@ page ... %&gt;,
 * described by the directives tag library.
 */
public class JspDirective extends DOMElement implements IJspDirective {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(JspDirective.class);

    public JspDirective(String strTagName) {
        super(strTagName);
    }

    @Override
    public void _writeSource(Writer writer) throws IOException {
        writer.write("<%@ ");  // do not localize
        writer.write(getNodeName());
        getAttributeList()._el.writeSource(writer);
        writer.write("%>");    // do not localize
        // Child source is written after "%>", so anything nested follows the directive in the
        // output.
        _el.writeChildrenSource(writer);
    }

    /**
     * This method is called to get general information about a tag.
     */
    @Override
    public ElementInfo getElementInfo() {
        // Builds new design info from the tag info on every call.
        return new DirectiveElementInfo(getITagInfo());
    }

    @Override
    protected TagLibraryInfoSvc.ITagLibraryInfo getTagLibrary() {
        return TagLibraryInfoSvc.get().getDirectivesTagLibraryInfo();
    }

    @Override
    public boolean hasNoEndTag() {
        // With no end tag, the writer never emits a closing tag for a directive.
        return true;
    }

    /**
     * With chQuote '\'' the value it's becomes the text node 'it\'s', quotes included; a double
     * quote in such a value is left as is.
     */
    @Override
    protected DOMNodeList parseDisplayValue(String strAttr, String strValue, char chQuote) {
        if (chQuote == '"') {
            strValue = StringUtil.replaceAll(strValue, "\"", "\\\"");  //NLS-1
        } else {
            strValue = StringUtil.replaceAll(strValue, "'", "\\'");  //NLS-1
        }
        IDOMNode node = getOwnerDocument().createTextNode(chQuote + strValue + chQuote);
        ArrayList lst = new ArrayList(1);
        lst.add(node);
        return new DOMNodeList(lst);
    }

    @Override
    protected String encodeDisplayText(String str, char chQuote) {
        // Removes only the backslash before the active quote, so a\"b read with '"' gives a"b.
        if (chQuote == '"') {
            str = StringUtil.replaceAll(str, "\\\"", "\"");   // do not localize
        } else {
            assert chQuote == '\'';
            str = StringUtil.replaceAll(str, "\\'", "'");   // do not localize
        }
        return str;
    }

    @Override
    protected String encodeDisplayValue(IDOMNode node, char chQuote) {
        return encodeDisplayText(node.toString(), chQuote);
    }

    public String getTypeLabel() {
        return _resourceLoader.resource("Directive-type-name", new Object[0]);
    }
}
