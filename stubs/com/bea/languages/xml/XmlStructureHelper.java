/* Stand-in for the vendor's XML language (not served by any registry): the structure helper of XML files. */
package com.bea.languages.xml;

import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.lang.StructureCode;
import com.bea.wlw.lang.XmlConstants;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import javelin.jsp.JspNode;
import javelin.jsp.JspStructureHelper;

/**
 * Builds the XML structure: DOCUMENT, then ELEMENT nodes whose first children are their
 * ATTRIBUTE nodes, followed by TEXT nodes (character data and CDATA) and child elements, in
 * source order. NAMEPROP is a QName resolved against the xmlns declarations in scope (attributes
 * without a prefix have no namespace); TEXTPROP is the attribute value or the text with entity and
 * character references replaced; COMMENTPROP is the text of the comment just before an element.
 * The cookie of each node is its scanned JspNode, which gives the ranges. XML files are not
 * edited through this helper.
 */
public class XmlStructureHelper extends StructureHelper
{
    /** The parse result. */
    public static class XmlTree
    {
        XmlTree(JspNode root, String text)
        {
            _root = root;
            _text = text;
        }

        final JspNode _root;
        final String _text;
    }

    public XmlStructureHelper(XmlTree tree)
    {
        _tree = tree;
    }

    public IStructureNode createStructure(IStructureBuilder builder)
    {
        IStructureNode doc = builder.createNode(XmlConstants.DOCUMENT, _tree._root);
        Map<String, String> ns = new HashMap<String, String>();
        ns.put("xml", "http://www.w3.org/XML/1998/namespace");
        ns.put("xmlns", "http://www.w3.org/2000/xmlns/");
        buildChildren(builder, _tree._root, doc, ns);
        return doc;
    }

    private void buildChildren(IStructureBuilder builder, JspNode parent, IStructureNode node,
                               Map<String, String> ns)
    {
        String comment = null;
        for (JspNode child : parent.getChildren())
        {
            switch (child.getKind())
            {
                case ACTION:
                case ELEMENT:
                    buildElement(builder, child, node, ns, comment);
                    comment = null;
                    break;
                case TEXT:
                case CDATA:
                    if (parent.getKind() == JspNode.Kind.DOCUMENT)
                    {
                        // prolog, doctype and whitespace outside the root element
                        break;
                    }
                    IStructureNode t = builder.createNode(XmlConstants.TEXT, child);
                    builder.setProperty(t, XmlConstants.TEXTPROP, textOf(child));
                    builder.addChild(node, t);
                    break;
                case HTML_COMMENT:
                    comment = textOf(child);
                    break;
                default:
                    break;
            }
        }
    }

    private void buildElement(IStructureBuilder builder, JspNode el, IStructureNode parent,
                              Map<String, String> outer, String comment)
    {
        Map<String, String> ns = outer;
        JspNode attrs = el.getAttributeList();
        if (attrs != null)
        {
            for (JspNode a : attrs.getChildren())
            {
                if (a.getKind() != JspNode.Kind.ATTRIBUTE)
                {
                    continue;
                }
                String name = a.getName();
                if (name.equals("xmlns") || name.startsWith("xmlns:"))
                {
                    if (ns == outer)
                    {
                        ns = new HashMap<String, String>(outer);
                    }
                    ns.put(name.equals("xmlns") ? "" : name.substring(6), valueOf(a));
                }
            }
        }
        IStructureNode node = builder.createNode(XmlConstants.ELEMENT, el);
        builder.setProperty(node, XmlConstants.NAMEPROP, qname(el.getName(), ns, false));
        if (comment != null)
        {
            builder.setProperty(node, XmlConstants.COMMENTPROP, comment);
        }
        builder.addChild(parent, node);
        if (attrs != null)
        {
            for (JspNode a : attrs.getChildren())
            {
                if (a.getKind() == JspNode.Kind.ATTRIBUTE)
                {
                    IStructureNode an = builder.createNode(XmlConstants.ATTRIBUTE, a);
                    builder.setProperty(an, XmlConstants.NAMEPROP, qname(a.getName(), ns, true));
                    builder.setProperty(an, XmlConstants.TEXTPROP, valueOf(a));
                    builder.addChild(node, an);
                }
            }
        }
        buildChildren(builder, el, node, ns);
    }

    private static QName qname(String name, Map<String, String> ns, boolean fAttribute)
    {
        int colon = name.indexOf(':');
        if (colon > 0)
        {
            String prefix = name.substring(0, colon);
            String uri = ns.get(prefix);
            return new QName(uri == null ? "" : uri, name.substring(colon + 1), prefix);
        }
        if (fAttribute)
        {
            return new QName(name);
        }
        String uri = ns.get("");
        return new QName(uri == null ? "" : uri, name);
    }

    /** The decoded text of a text node, or the inner text of a CDATA section or comment. */
    private String textOf(JspNode n)
    {
        if (n.getKind() == JspNode.Kind.TEXT)
        {
            return decode(n.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (JspNode c : n.getChildren())
        {
            sb.append(c.getValue() == null ? "" : c.getValue());
        }
        return sb.toString();
    }

    private static String valueOf(JspNode attr)
    {
        StringBuilder sb = new StringBuilder();
        for (JspNode part : attr.getChildren())
        {
            if (part.getValue() != null)
            {
                sb.append(part.getValue());
            }
        }
        String s = sb.toString();
        if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0))
        {
            s = s.substring(1, s.length() - 1);
        }
        return decode(s);
    }

    /** Replaces the predefined entity references and character references. */
    static String decode(String s)
    {
        if (s == null || s.indexOf('&') < 0)
        {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i + 1 && semi - i <= 10)
            {
                String ref = s.substring(i + 1, semi);
                String rep = null;
                if (ref.equals("lt"))
                {
                    rep = "<";
                }
                else if (ref.equals("gt"))
                {
                    rep = ">";
                }
                else if (ref.equals("amp"))
                {
                    rep = "&";
                }
                else if (ref.equals("quot"))
                {
                    rep = "\"";
                }
                else if (ref.equals("apos"))
                {
                    rep = "'";
                }
                else if (ref.startsWith("#"))
                {
                    try
                    {
                        int cp = ref.startsWith("#x") || ref.startsWith("#X")
                            ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
                        rep = new String(Character.toChars(cp));
                    }
                    catch (IllegalArgumentException e)
                    {
                        rep = null;
                    }
                }
                if (rep != null)
                {
                    sb.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public Range[] getRangeInSource(IStructureNode node)
    {
        JspNode n = JspStructureHelper.nodeOf(node);
        if (n == null)
        {
            return null;
        }
        return new Range[] { new Range(n.getStart(), n.getEnd()) };
    }

    public Range[] getRangeInSource(IStructureNode node, StructureCode propertyCode)
    {
        JspNode n = JspStructureHelper.nodeOf(node);
        if (n == null)
        {
            return null;
        }
        if (propertyCode == XmlConstants.NAMEPROP && n.getName() != null)
        {
            int start = n.getKind() == JspNode.Kind.ATTRIBUTE ? n.getStart() : n.getStart() + 1;
            return new Range[] { new Range(start, start + n.getName().length()) };
        }
        if (propertyCode == XmlConstants.TEXTPROP)
        {
            if (n.getKind() == JspNode.Kind.ATTRIBUTE && n.getChildCount() > 0)
            {
                return new Range[] { new Range(n.getChild(0).getStart(), n.getChild(n.getChildCount() - 1).getEnd()) };
            }
            if (n.getKind() == JspNode.Kind.TEXT)
            {
                return new Range[] { new Range(n.getStart(), n.getEnd()) };
            }
        }
        return null;
    }

    public Object getSourceValue(IStructureNode node, StructureCode propCode)
    {
        return null;
    }

    private final XmlTree _tree;
}
