/* Stand-in for the vendor's JSP/HTML structure helper (not served by any registry): turns a scanned page into the page DOM structure. */
package javelin.jsp;

import com.bea.compiler.ICPL;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.html.HtmlStructureX;
import com.bea.compiler.jsp.DOMStructureX;
import com.bea.compiler.jsp.ITagLibraryFeature;
import com.bea.compiler.jsp.JspStructureX;
import com.bea.wlw.lang.StructureCode;

/**
 * Feeds a page's JspNode tree to a structure builder, top down: each node is created, named
 * (NodeName first) and given its value, then attached to its parent, then its attribute list and
 * its children follow. The document gets XMLSyntax, ELIgnored and the CPL's tag library feature
 * first and SourceText (the whole text) last, once the tree is complete. The cookie of every
 * structure node is its JspNode, which gives the ranges. Pages are edited through the DOM, which
 * writes its own source, so the two-way edit operations make no edits.
 */
public class JspStructureHelper extends StructureHelper
{
    public JspStructureHelper(JspLanguage.JspPage page, ISourceFile file)
    {
        _page = page;
        _file = file;
    }

    public IStructureNode createStructure(IStructureBuilder builder)
    {
        JspNode root = _page.getRoot();
        IStructureNode doc = builder.createNode(
            _page.isJsp() ? JspStructureX.Document : HtmlStructureX.Document, root);
        if (_page.isJsp())
        {
            builder.setProperty(doc, JspStructureX.XMLSyntax, Boolean.valueOf(_page.isXMLSyntax()));
            builder.setProperty(doc, JspStructureX.ELIgnored, Boolean.valueOf(_page.isELIgnored()));
        }
        ITagLibraryFeature feature = getTagLibraryFeature();
        if (feature != null)
        {
            builder.setProperty(doc, DOMStructureX.TagLibraryInfoFeature, feature);
        }
        for (JspNode child : root.getChildren())
        {
            build(builder, child, doc);
        }
        builder.setProperty(doc, DOMStructureX.SourceText, _page.getText());
        return doc;
    }

    private ITagLibraryFeature getTagLibraryFeature()
    {
        ICPL cpl = _file == null ? null : _file.getCPL();
        if (cpl == null)
        {
            return null;
        }
        try
        {
            return cpl.getFeature(ITagLibraryFeature.class);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    private void build(IStructureBuilder builder, JspNode n, IStructureNode parent)
    {
        IStructureNode sn = builder.createNode(getCode(n), n);
        switch (n.getKind())
        {
            case DIRECTIVE:
            case ACTION:
            case ELEMENT:
            case ATTRIBUTE:
                builder.setProperty(sn, DOMStructureX.NodeName, n.getName());
                break;
            case TEXT:
            case JSP_COMMENT:
            case EXPRESSION:
            case SCRIPTLET:
            case DECLARATION:
            case EL:
                builder.setProperty(sn, DOMStructureX.NodeValue, n.getValue());
                break;
            default:
                break;
        }
        if (n.isUnparseable())
        {
            builder.setProperty(sn, DOMStructureX.Unparseable, Boolean.TRUE);
        }
        builder.addChild(parent, sn);
        if (n.getAttributeList() != null)
        {
            build(builder, n.getAttributeList(), sn);
        }
        if (n.getKind() == JspNode.Kind.ATTRIBUTE && n.getQuote() != null)
        {
            builder.setProperty(sn, DOMStructureX.QuoteDelimiter, n.getQuote());
        }
        if (n.getEndTag() != null)
        {
            builder.setProperty(sn, DOMStructureX.EndTag, n.getEndTag());
        }
        for (JspNode child : n.getChildren())
        {
            build(builder, child, sn);
        }
    }

    static StructureCode getCode(JspNode n)
    {
        switch (n.getKind())
        {
            case DOCUMENT:
                return JspStructureX.Document;
            case TEXT:
                return DOMStructureX.Text;
            case HTML_COMMENT:
                return HtmlStructureX.Comment;
            case JSP_COMMENT:
                return JspStructureX.Comment;
            case DIRECTIVE:
                return JspStructureX.Directive;
            case ACTION:
                return JspStructureX.Action;
            case ELEMENT:
                return HtmlStructureX.Element;
            case ATTRIBUTE_LIST:
                return DOMStructureX.AttributeList;
            case ATTRIBUTE:
                return DOMStructureX.Attribute;
            case EXPRESSION:
                return JspStructureX.Expression;
            case SCRIPTLET:
                return JspStructureX.Scriptlet;
            case DECLARATION:
                return JspStructureX.Declaration;
            case EL:
                return JspStructureX.ELExpression;
            case CDATA:
                return DOMStructureX.CDATA;
            default:
                throw new IllegalArgumentException(String.valueOf(n.getKind()));
        }
    }

    /** The page node behind a structure node, or null when it has none. */
    public static JspNode nodeOf(IStructureNode node)
    {
        Object cookie = node == null ? null : node.getCookie();
        return cookie instanceof JspNode ? (JspNode)cookie : null;
    }

    public Range[] getRangeInSource(IStructureNode node)
    {
        JspNode n = nodeOf(node);
        if (n == null)
        {
            return null;
        }
        return new Range[] { new Range(n.getStart(), n.getEnd()) };
    }

    /** The name of a named node, or its value. */
    public Range[] getRangeInSource(IStructureNode node, StructureCode propertyCode)
    {
        JspNode n = nodeOf(node);
        if (n == null)
        {
            return null;
        }
        if (propertyCode == DOMStructureX.NodeName && n.getName() != null)
        {
            int start = _page.getText().indexOf(n.getName(), n.getStart());
            if (start >= 0 && start < n.getEnd())
            {
                return new Range[] { new Range(start, start + n.getName().length()) };
            }
        }
        else if (propertyCode == DOMStructureX.NodeValue && n.getValue() != null)
        {
            int start = n.getKind() == JspNode.Kind.TEXT ? n.getStart()
                : _page.getText().indexOf(n.getValue(), n.getStart());
            if (start >= 0)
            {
                return new Range[] { new Range(start, start + n.getValue().length()) };
            }
        }
        return null;
    }

    public Object getSourceValue(IStructureNode node, StructureCode propCode)
    {
        JspNode n = nodeOf(node);
        if (n == null)
        {
            return null;
        }
        if (propCode == DOMStructureX.NodeName)
        {
            return n.getName();
        }
        if (propCode == DOMStructureX.NodeValue)
        {
            return n.getValue();
        }
        if (propCode == DOMStructureX.SourceText)
        {
            return _page.getText().substring(n.getStart(), n.getEnd());
        }
        return null;
    }

    private final JspLanguage.JspPage _page;
    private final ISourceFile _file;
}
