package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import workshop9.jspdesigner.JspUtil;
import workshop9.jspdesigner.designinfo.ElementInfo;
import workshop9.jspdesigner.designinfo.HtmlElementInfo;
import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IHTMLElement;
import workshop9.lang.jsp.IJspComment;
import workshop9.lang.jsp.IJspDeclaration;
import workshop9.lang.jsp.IJspExpression;
import workshop9.lang.jsp.IJspScriptlet;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
 * <p>
 * HTMLElement represents a tag with the HTML tag library.
 * (The HTML tag library has special behavior that applies to this implementation,
 * like case-insensitivity and JSP attribute value parsing.)
 * </p>
 */
public class HTMLElement extends DOMElement implements IHTMLElement {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(HTMLElement.class);

    /**
     * True if the tag is an "empty" tag.
     * This defines the set of tags that cannot have children regardless of what's
     * in the JSP tag library descriptor.
     */
    public static boolean isEmptyTag(String strTagName) {
        // A null tag name counts as not empty, so JspUtil is never called with null.
        return strTagName != null && JspUtil.isEmptyTag(strTagName);
    }


    /**
     * Exception to the DOMNode.insertBefore contract that HTML elements (e.g., BR) cannot have children.
     */
    @Override
    public IDOMNode insertBefore(IDOMNode newChild, IDOMNode refChild) {
        // Empty tags such as BR refuse every child. Other tags follow the DOMElement rules.
        if (isEmptyTag(this.getTagName())) {
            throw new IllegalArgumentException(getTagName() + " cannot have children");  //NLS-1
        }
        return super.insertBefore(newChild, refChild);
    }

    @Override
    public void _writeSource(Writer writer) throws IOException {
        writer.write("<");  //NLS-1
        writer.write(getNodeName());
        getAttributeList()._el.writeSource(writer);
        writer.write(">");  //NLS-1
        writeChildrenSource(writer);
        // Empty tags never get an end tag, and an element with a null _strEndTag is written
        // without one.
        if (!isEmptyTag(getTagName()) && _strEndTag != null) {
            writer.write("</");  //NLS-1
            writer.write(_strEndTag);
            writer.write(">");  //NLS-1
        }
    }

    public HTMLElement(String strTagName) {
        super(strTagName);
    }

    @Override
    public ElementInfo getElementInfo() {
        return HtmlElementInfo.getHtmlElementInfo(getTagName());
    }

    @Override
    public boolean hasNoEndTag() {
        // Empty tags and elements without an end tag string have no end tag.
        return JspUtil.isEmptyTag(getTagName()) || _strEndTag == null;
    }

    @Override
    public boolean isTerminated() {
        // Complete when an end tag string was recorded, or when the tag can never have one.
        return _strEndTag != null || JspUtil.isEmptyTag(getTagName());
    }

    private static boolean regionMatches(String str, int offset, String strCompare) {
        // String.regionMatches returns false rather than throwing when the region runs past the
        // end, so a '<' at the last index just fails to match.
        return str.regionMatches(offset, strCompare, 0, strCompare.length());
    }

    @Override
    protected DOMNodeList parseDisplayValue(String strAttribute, String strValue, char chQuote) {
        // Splits an attribute value into display nodes. In a JSP file, a"<%=x%>"b quoted with '"'
        // gives the text node "a, an expression node x, and the text node b".
        ArrayList ret = new ArrayList();

        // Outside JSP files no code nodes are made. The value is escaped and wrapped in a single
        // text node.
        if (!((DOMDocument) getOwnerDocument()).isJspFile()) {
            if (chQuote == '"') {      // replace " -> &quot;
                strValue = StringUtil.replaceAll(strValue, "\"", "&quot;");   //NLS-1
            } else {
                assert chQuote == '\'';
                strValue = StringUtil.replaceAll(strValue, "'", "&#39;");     //NLS-1
            }
            strValue = StringUtil.replaceAll(strValue, "<", "&lt;");  //NLS-1 replace < -> &lt; for non-JSP file types
            ret.add(getOwnerDocument().createTextNode(chQuote + strValue + chQuote));
            return new DOMNodeList(ret);
        }

        // ichLast marks the start of input text that is not yet copied into bufCur.
        int ichLast = 0;

        StringBuffer bufCur = new StringBuffer();  // Buffer of text that is being processed
        bufCur.append(chQuote);

        for (int ich = 0; ich < strValue.length(); ich++) {
            char ch = strValue.charAt(ich);

            String strSubst = null;       // Substitute this for ch.
            String strTokenFound = null;  // Opening JSP sequence found at ich
            String strTokenSeek = null;   // Closing JSP sequence to look for
            String strTokenReplace = null;
            Class classCreate = null;     // Node type to create for the JSP sequence
            switch (ch) {
                case '"':                 // replace " -> &quot;
                    if (chQuote == '"') {
                        strSubst = "&quot;";  //NLS-1
                    }
                    break;

                case '\'':                 // replace ' -> &#39;
                    if (chQuote == '\'') {
                        strSubst = "&#39;";  //NLS-1
                    }
                    break;

                case '<':                 // replace < -> &lt;
                    // Checked longest first, since "<%--", "<%=" and "<%!" all begin with "<%"
                    // too.
                    if (regionMatches(strValue, ich, "<%--")) { // <%-- ... --%>
                        strTokenFound = "<%--";
                        strTokenSeek = "--%>";
                        classCreate = IJspComment.class;
                    } else if (regionMatches(strValue, ich, "<%=")) { // <%= ... %>
                        strTokenFound = "<%=";
                        strTokenSeek = "%>";
                        classCreate = IJspExpression.class;
                    } else if (regionMatches(strValue, ich, "<%!")) { // <%! ... %>
                        strTokenFound = "<%!";
                        strTokenSeek = "%>";
                        classCreate = IJspDeclaration.class;
                    } else if (regionMatches(strValue, ich, "<%")) { // <% ... %>
                        strTokenFound = "<%";
                        strTokenSeek = "%>";
                        classCreate = IJspScriptlet.class;
                    }

                    // If strTokenFound is not set, no JSP sequence starts here. Use the default.
                    if (strTokenFound == null) {
                        strSubst = "&lt;";
                    }
                    break;
            }

            // Add the special character to the array in place of ch.
            // If strToken is not set, it means that the code above did not
            // start a special substring, so handle strSubst now.
            if (strSubst != null || strTokenSeek != null) {
                // Copies the pending plain text before the substitute or JSP sequence.
                bufCur.append(strValue.substring(ichLast, ich)); // add text before special substring

                ichLast = ich;

                if (strSubst != null) {
                    bufCur.append(strSubst);
                }

                if (strTokenSeek != null) { // substring if JSP token to find
                    // Find the ending sequence of the JSP token.
                    int ichEnd = strValue.indexOf(strTokenSeek, ich + strTokenFound.length());
                    // With no closing sequence, only the '<' is escaped as &lt;. The rest of the
                    // opening sequence is copied later as plain text.
                    if (ichEnd < 0) {
                        assert strValue.charAt(ich) == '<';
                        bufCur.append("&lt;");
                    } else {
                        // Create a text node from the accumulated text (thus far)
                        ret.add(getOwnerDocument().createTextNode(bufCur.toString()));
                        bufCur.setLength(0);

                        // Create a separate substring for the JspExpression/Scriptlet/etc. (the text to be displayed).
                        IDOMNode node = getOwnerDocument().createNode(classCreate);
                        String strNodeValue = strValue.substring(ich + strTokenFound.length(), ichEnd); // extract everything between the <%,<%!,... and the %>,--%>,...
                        node.setNodeValue(strNodeValue);
                        ret.add(node);

                        // Moves ich to the last character of the closing sequence, so the loop
                        // increment steps past it.
                        ich = ichEnd + strTokenSeek.length() - 1;
                    }
                }
                ichLast = ich + 1; // Text after the handled character or sequence is copied later.
            }
        }

        // Add the trailing text and the ending quote.
        bufCur.append(strValue.substring(ichLast));
        // The closing quote always lands in the last text node. When the value ends with a JSP
        // sequence, that node holds only the quote.
        bufCur.append(chQuote);

        // Create a text node from the accumulated text
        ret.add(getOwnerDocument().createTextNode(bufCur.toString()));

        return new DOMNodeList(ret);
    }

    @Override
    protected String encodeDisplayText(String str, char chQuote) {
        // Undoes the escapes parseDisplayValue applies to text nodes. Only the entity of the
        // active quote is decoded.
        if (chQuote == '"') {
            str = StringUtil.replaceAll(str, "&quot;", "\"");  //NLS-1
        } else {
            assert chQuote == '\'';
            str = StringUtil.replaceAll(str, "&#39;", "'");  //NLS-1
        }

        str = StringUtil.replaceAll(str, "&lt;", "<");   //NLS-1
        return str;
    }

    @Override
    protected String encodeDisplayValue(IDOMNode node, char chQuote) {
        assert !(node instanceof IDOMTextNode);  // Text nodes are decoded with encodeDisplayText().
        // Code nodes are written through their toString form, unchanged.
        return node.toString();
    }

    @Override
    protected TagLibraryInfoSvc.ITagLibraryInfo getTagLibrary() {
        return TagLibraryInfoSvc.get().getHtmlTagLibraryInfo();
    }

    @Override
    protected boolean isCaseSensitive() {
        // HTML tag and attribute names are matched without regard to case.
        return false;
    }

    /**
     * setAttribute() sets or removes a flag attribute.
     *
     * @param name  name of the attribute to set
     * @param value true to add the flag attribute, false to remove the attribute
     */
    @Override
    public void setAttribute(String name, boolean value) {
        // A flag attribute has a name only. An existing one is kept, so setting it twice adds no
        // duplicate.
        if (value) {
            IDOMAttribute attr = getAttributeNode(name);
            if (attr == null) {
                attr = ((DOMDocument) getOwnerDocument()).createAttribute(name);
                getAttributeList().insertAfterLast(attr);
            }
        } else {
            removeAttribute(name);
        }
    }

    public String getTypeLabel() {
        return _resourceLoader.resource("HTMLElement-type-name", new Object[0]);
    }
}
