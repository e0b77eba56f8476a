/*
 * Models a tag-library action element, using its prefix to find its tag library, its taglib
 * directive and its design info. Source is written as a self-closing tag when there are no
 * children and as an open and close pair otherwise. An attribute value becomes one JSP expression
 * node when the whole value is a "<%=...%>" expression, or else one quoted text node with the
 * quote character backslash-escaped, which encodeDisplayText undoes. Case sensitivity comes from
 * the tag library and is cached after the first successful lookup.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import workshop9.jspdesigner.designinfo.ActionElementInfo;
import workshop9.jspdesigner.designinfo.ElementInfo;
import workshop9.jspdesigner.designinfo.HtmlElementInfo;
import workshop9.lang.jsp.IDOMDocument;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IJspAction;
import workshop9.lang.jsp.IJspDocument;
import workshop9.lang.jsp.IJspExpression;
import workshop9.lang.jsp.IJspTaglibDirective;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
 * <p>
 * JspAction represents a tag from a tag library (custom or standard actions).
 * </p>
 * <p>
 * JspAction differs from other tags in that there are no end tags, unless
 * there is a body. I.e &lt;prefix:tag&gt;body&lt;/prefix:tag&gt; versus
 * &lt;prefix:tag/&gt;
 * </p>
 */
public class JspAction extends DOMElement implements IJspAction {

    static final ResourceLoader _resourceLoader = new ResourceLoader(JspAction.class);

    public JspAction(String strTagName) {
        super(strTagName);
    }

    @Override
    protected void _writeSource(Writer writer) throws IOException {
        writer.write("<");  //NLS-1
        writer.write(getNodeName());
        getAttributeList()._el.writeSource(writer);
        // hasNoEndTag is true only with no children, so writeChildrenSource after "/>" writes
        // nothing here.
        if (hasNoEndTag()) {
            writer.write("/>");  //NLS-1
            writeChildrenSource(writer);
        } else {
            writer.write(">");  //NLS-1
            writeChildrenSource(writer);
            writer.write("</");  //NLS-1
            writer.write(getNodeName());
            writer.write(">");  //NLS-1
        }
    }

    /**
     * Returns null while the element has no owner document.
     */
    public IJspTaglibDirective getTaglibDirective() {
        String strPrefix = getPrefix();
        if (getOwnerDocument() != null) {
            return ((IJspDocument) getOwnerDocument()).getTaglibDirectiveFromPrefix(strPrefix);
        } else {
            return null;
        }
    }

    @Override
    public ElementInfo getElementInfo() {
        TagLibraryInfoSvc.ITagLibraryInfo tli = getTagLibraryInfoFromPrefix(getPrefix());

        // A prefix-less tag with no tag library found is described as an HTML element; any other
        // tag goes to ActionElementInfo, even when tli is null.
        if (tli == null && getPrefix().length() == 0) {
            return HtmlElementInfo.getHtmlElementInfo(getSuffix());
        }

        return ActionElementInfo.getActionElementInfo(tli, getSuffix());
    }

    @Override
    public boolean hasNoEndTag() {
        return getChildCount() == 0;
    }

    @Override
    protected DOMNodeList parseDisplayValue(String strAttr, String strValue, char chQuote) {
        IDOMDocument owner = getOwnerDocument();

        // Escapes the active quote with a backslash, so with chQuote '"' the value a"b becomes
        // a\"b and is stored as the text "a\"b", quotes included.
        if (chQuote == '"') {
            strValue = StringUtil.replaceAll(strValue, "\"", "\\\"");  //NLS-1
        } else {
            assert chQuote == '\'';
            strValue = StringUtil.replaceAll(strValue, "'", "\\'");  //NLS-1
        }

        ArrayList ret = new ArrayList();

        // Escaping runs before this check, so a whole-value expression such as <%= x %> becomes
        // one expression node with value " x "; substring drops the three-character opener and the
        // two-character closer.
        if (strValue.startsWith("<%=") && strValue.endsWith("%>")) {
            IJspExpression expr = (IJspExpression) owner.createNode(IJspExpression.class);
            expr.setNodeValue(strValue.substring(3, strValue.length() - 2));
            ret.add(expr);
        } else {
            ret.add(owner.createTextNode(chQuote + strValue + chQuote));
        }

        return new DOMNodeList(ret);
    }

    @Override
    protected String encodeDisplayText(String str, char chQuote) {
        // Reverses the backslash escaping from parseDisplayValue for the quote character in use
        // only.
        if (chQuote == '"') {
            str = StringUtil.replaceAll(str, "\\\"", "\"");  //NLS-1
        } else {
            assert chQuote == '\'';
            str = StringUtil.replaceAll(str, "\\'", "'");  //NLS-1
        }
        return str;
    }

    @Override
    protected String encodeDisplayValue(IDOMNode node, char chQuote) {
        return encodeDisplayText(node.toString(), chQuote);
    }

    @Override
    protected boolean isCaseSensitive() {
        // A null cache means not yet resolved; it stays null while no tag library is found, so
        // later calls retry the lookup and return true meanwhile.
        if (_isCaseSensitive == null) {
            TagLibraryInfoSvc.ITagLibraryInfo tli = getTagLibrary();
            if (tli != null) {
                _isCaseSensitive = Boolean.valueOf(tli.isCaseSensitive());
            }
        }

        return _isCaseSensitive != null ? _isCaseSensitive.booleanValue() : true;
    }

    @Override
    protected TagLibraryInfoSvc.ITagLibraryInfo getTagLibrary() {
        TagLibraryInfoSvc.ITagLibraryInfo tli = getTagLibraryInfoFromPrefix(getPrefix());
        if (tli != null) {
            return tli;
        }
        // All prefix-less tags default to the HTML tag library.
        if (getPrefix().length() == 0) {
            return TagLibraryInfoSvc.get().getHtmlTagLibraryInfo();
        }

        // tli is null here, so a prefixed tag with no known library returns null.
        return tli;
    }

    @Override
    public TagLibraryInfoSvc.ITagInfo getITagInfo() {
        TagLibraryInfoSvc.ITagLibraryInfo tli = getTagLibrary();
        // Without a tag library there is no tag info to look up.
        if (tli == null) return null;
        return tli.getTag(getSuffix());
    }

    public String getTypeLabel() {
        TagLibraryInfoSvc.ITagInfo ti = getITagInfo();
        // Tags from a pseudo library get the standard-action label; all others get the generic
        // action label.
        if (ti != null && ti.getTagLibrary().isPseudoLibrary()) {
            return _resourceLoader.resource("Action-type-name-standard", new Object[0]);
        } else {
            return _resourceLoader.resource("Action-type-name", new Object[0]);
        }
    }
    /**
     * Cached case sensitivity from the tag library; see isCaseSensitive.
     */
    private Boolean _isCaseSensitive = null;
}
