/* Stand-in for the vendor's JSP/HTML parser (not served by any registry): a lossless page scanner. */
package javelin.jsp;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Scans a JSP, JSP document (XML syntax) or HTML page into a tree of JspNode without losing a
 * character: directives, actions, scriptlets, expressions, declarations, EL, JSP and HTML
 * comments, CDATA, elements, attributes (with their quotes) and text. Constructs that do not
 * close are kept as text. The JDK XML parsers cannot do this: pages hold &lt;% %&gt;, unquoted
 * attributes and tags inside attribute values.
 */
public class JspScanner
{
    /** Elements that never have content. */
    private static final String EMPTY_TAGS =
        ";area;base;basefont;br;col;frame;hr;img;input;isindex;keygen;link;meta;param;spacer;wbr;";

    /** Elements whose content is raw text: only JSP constructs and their own end tag count. */
    private static final String RAW_TAGS = ";script;style;";

    private static final int MODE_ELEMENT = 0;
    private static final int MODE_ACTION = 1;
    private static final int MODE_DIRECTIVE = 2;

    /**
     * @param text the page text
     * @param fJsp true to recognise JSP constructs and EL (false for plain HTML)
     * @param fXMLSyntax true for JSP documents (jspx, tagx): every element is an action and the
     *        &lt;% forms are not recognised
     */
    public JspScanner(String text, boolean fJsp, boolean fXMLSyntax)
    {
        this(text, fJsp || fXMLSyntax, fXMLSyntax, true);
    }

    private JspScanner(String text, boolean fJsp, boolean fXml, boolean fUnused)
    {
        _s = text;
        _len = text.length();
        _fJsp = fJsp;
        _fXml = fXml;
        _prefixes.add("jsp");
    }

    /**
     * A scanner for plain XML: every element is kept with its exact name, and neither JSP
     * constructs nor EL are recognised.
     */
    public static JspScanner forXml(String text)
    {
        return new JspScanner(text, false, true, true);
    }

    public boolean isXMLSyntax()
    {
        return _fXml;
    }

    /** True once a page directive says isELIgnored="true". */
    public boolean isELIgnored()
    {
        return _fELIgnored;
    }

    /** The taglib prefixes declared by the page (plus "jsp"). */
    public Set<String> getPrefixes()
    {
        return _prefixes;
    }

    public JspNode parse()
    {
        JspNode root = new JspNode(JspNode.Kind.DOCUMENT, 0, _len);
        if (!_fXml && _fJsp && startsWithRoot())
        {
            _fXml = true;
        }
        _stack.clear();
        _stack.push(root);
        _textStart = 0;
        int pos = 0;
        while (pos < _len)
        {
            char c = _s.charAt(pos);
            JspNode top = _stack.peek();
            boolean fRaw = top._kind == JspNode.Kind.ELEMENT
                && RAW_TAGS.indexOf(";" + top._name.toLowerCase() + ";") >= 0;
            if (c == '<')
            {
                int next;
                if (fRaw)
                {
                    next = regionMatches(pos, "</" + top._name, true) ? scanEndTag(pos) : -1;
                    if (next < 0 && regionMatches(pos, "<%", false))
                    {
                        next = scanMarkup(pos);
                    }
                }
                else
                {
                    next = scanMarkup(pos);
                }
                pos = next < 0 ? pos + 1 : next;
            }
            else if (c == '$' && _fJsp && !_fELIgnored && pos + 1 < _len && _s.charAt(pos + 1) == '{')
            {
                int close = findElEnd(pos + 2);
                if (close < 0)
                {
                    pos++;
                }
                else
                {
                    flush(pos);
                    JspNode el = new JspNode(JspNode.Kind.EL, pos, close + 1);
                    el._value = _s.substring(pos + 2, close);
                    add(el);
                    pos = close + 1;
                }
            }
            else if (c == '\\' && _fJsp && pos + 1 < _len && _s.charAt(pos + 1) == '$')
            {
                pos += 2;
            }
            else
            {
                pos++;
            }
        }
        flush(_len);
        while (_stack.size() > 1)
        {
            JspNode el = _stack.pop();
            el._end = _len;
        }
        return root;
    }

    private boolean startsWithRoot()
    {
        int i = 0;
        while (i < _len && Character.isWhitespace(_s.charAt(i)))
        {
            i++;
        }
        if (regionMatches(i, "<?xml", false))
        {
            int e = _s.indexOf("?>", i);
            if (e < 0)
            {
                return false;
            }
            i = e + 2;
            while (i < _len && Character.isWhitespace(_s.charAt(i)))
            {
                i++;
            }
        }
        return regionMatches(i, "<jsp:root", false);
    }

    /** Adds the pending text before pos to the current container. */
    private void flush(int pos)
    {
        if (_textStart < pos)
        {
            _stack.peek().addChild(text(_textStart, pos));
        }
        _textStart = pos;
    }

    private JspNode text(int start, int end)
    {
        JspNode t = new JspNode(JspNode.Kind.TEXT, start, end);
        t._value = _s.substring(start, end);
        return t;
    }

    private void add(JspNode node)
    {
        _stack.peek().addChild(node);
        _textStart = node._end;
    }

    /**
     * Scans a node of the given kind from open at pos to close, its inner text (if any) as its one
     * child; returns the position after it or -1 if close is missing.
     */
    private int scanEnclosed(int pos, String open, String close, JspNode.Kind kind)
    {
        int start = pos + open.length();
        int e = _s.indexOf(close, start);
        if (e < 0)
        {
            return -1;
        }
        flush(pos);
        JspNode n = new JspNode(kind, pos, e + close.length());
        if (e > start)
        {
            n.addChild(text(start, e));
        }
        add(n);
        return n._end;
    }

    /** Scans the markup construct at pos; returns the position after it or -1 if there is none. */
    private int scanMarkup(int pos)
    {
        if (!_fXml && _fJsp && regionMatches(pos, "<%", false))
        {
            if (regionMatches(pos, "<%--", false))
            {
                int e = _s.indexOf("--%>", pos + 4);
                if (e < 0)
                {
                    return -1;
                }
                flush(pos);
                JspNode n = new JspNode(JspNode.Kind.JSP_COMMENT, pos, e + 4);
                n._value = _s.substring(pos + 4, e);
                add(n);
                return n._end;
            }
            if (regionMatches(pos, "<%@", false))
            {
                return scanDirective(pos);
            }
            JspNode code = scanCode(pos);
            if (code == null)
            {
                return -1;
            }
            flush(pos);
            add(code);
            return code._end;
        }
        if (regionMatches(pos, "<!--", false))
        {
            return scanEnclosed(pos, "<!--", "-->", JspNode.Kind.HTML_COMMENT);
        }
        if (regionMatches(pos, "<![CDATA[", false))
        {
            return scanEnclosed(pos, "<![CDATA[", "]]>", JspNode.Kind.CDATA);
        }
        if (regionMatches(pos, "</", false))
        {
            return scanEndTag(pos);
        }
        if (pos + 1 < _len && isNameStart(_s.charAt(pos + 1)))
        {
            JspNode el = scanStartTag(pos);
            if (el == null)
            {
                return -1;
            }
            flush(pos);
            if (el._kind == JspNode.Kind.ELEMENT)
            {
                closeImplied(el._name.toLowerCase(), pos);
            }
            int tagEnd = el._attributes._end;
            add(el);
            if (el._end < 0)
            {
                // open: its content follows
                _stack.push(el);
                _textStart = tagEnd;
            }
            return tagEnd;
        }
        return -1;
    }

    /**
     * Ends the open HTML elements that the start tag of name ends by HTML's rules (a block ends
     * a paragraph, an item the previous item, a cell the previous cell...), at pos and without an
     * end tag. Keeps the nesting of pages that leave such end tags out as flat as the browser's.
     */
    private void closeImplied(String name, int pos)
    {
        while (_stack.size() > 1 && _stack.peek()._kind == JspNode.Kind.ELEMENT
               && endsImplicitly(_stack.peek()._name.toLowerCase(), name))
        {
            _stack.pop()._end = pos;
        }
    }

    private static boolean endsImplicitly(String open, String next)
    {
        if (open.equals("p"))
        {
            return P_ENDERS.indexOf(";" + next + ";") >= 0;
        }
        if (open.equals("li"))
        {
            return next.equals("li");
        }
        if (open.equals("dt") || open.equals("dd"))
        {
            return next.equals("dt") || next.equals("dd");
        }
        if (open.equals("option"))
        {
            return next.equals("option") || next.equals("optgroup");
        }
        if (open.equals("td") || open.equals("th"))
        {
            return ";td;th;tr;thead;tbody;tfoot;".indexOf(";" + next + ";") >= 0;
        }
        if (open.equals("tr"))
        {
            return ";tr;thead;tbody;tfoot;".indexOf(";" + next + ";") >= 0;
        }
        if (open.equals("thead") || open.equals("tbody") || open.equals("tfoot"))
        {
            return ";thead;tbody;tfoot;".indexOf(";" + next + ";") >= 0;
        }
        return false;
    }

    /** The elements whose start tag ends an open paragraph. */
    private static final String P_ENDERS = ";address;blockquote;center;dd;dir;div;dl;dt;fieldset;form;"
        + "h1;h2;h3;h4;h5;h6;hr;li;menu;noframes;ol;p;pre;table;ul;";

    /** &lt;%= %&gt;, &lt;%! %&gt; or &lt;% %&gt; at pos, or null when it does not close. */
    private JspNode scanCode(int pos)
    {
        int e = _s.indexOf("%>", pos + 2);
        if (e < 0)
        {
            return null;
        }
        JspNode n;
        if (regionMatches(pos, "<%=", false))
        {
            n = new JspNode(JspNode.Kind.EXPRESSION, pos, e + 2);
            n._value = _s.substring(pos + 3, e);
        }
        else if (regionMatches(pos, "<%!", false))
        {
            n = new JspNode(JspNode.Kind.DECLARATION, pos, e + 2);
            n._value = _s.substring(pos + 3, e);
        }
        else
        {
            n = new JspNode(JspNode.Kind.SCRIPTLET, pos, e + 2);
            n._value = _s.substring(pos + 2, e);
        }
        return n;
    }

    private int scanDirective(int pos)
    {
        int p = pos + 3;
        while (p < _len && Character.isWhitespace(_s.charAt(p)))
        {
            p++;
        }
        int nameStart = p;
        while (p < _len && (Character.isLetterOrDigit(_s.charAt(p)) || _s.charAt(p) == '.'))
        {
            p++;
        }
        if (p == nameStart)
        {
            return -1;
        }
        JspNode dir = new JspNode(JspNode.Kind.DIRECTIVE, pos, -1);
        dir._name = _s.substring(nameStart, p);
        JspNode list = new JspNode(JspNode.Kind.ATTRIBUTE_LIST, pos, -1);
        int term = scanAttributes(list, p, MODE_DIRECTIVE);
        if (term < 0)
        {
            return -1;
        }
        dir._end = list._end = term + 2;
        dir.setAttributeList(list);
        flush(pos);
        add(dir);
        if ("taglib".equals(dir._name))
        {
            String prefix = dir.getAttributeValue("prefix");
            if (prefix != null)
            {
                _prefixes.add(prefix);
            }
        }
        else if ("page".equals(dir._name))
        {
            if ("true".equalsIgnoreCase(dir.getAttributeValue("isELIgnored")))
            {
                _fELIgnored = true;
            }
        }
        return dir._end;
    }

    /**
     * Scans a start tag at pos. The result's attribute list covers the whole start tag; the
     * result's end is set when the element is closed already (empty or self-closed), -1 when its
     * content follows.
     */
    private JspNode scanStartTag(int pos)
    {
        int p = pos + 1;
        while (p < _len && isNameChar(_s.charAt(p)))
        {
            p++;
        }
        String name = _s.substring(pos + 1, p);
        boolean fAction = isAction(name);
        JspNode el = new JspNode(fAction ? JspNode.Kind.ACTION : JspNode.Kind.ELEMENT, pos, -1);
        el._name = name;
        JspNode list = new JspNode(JspNode.Kind.ATTRIBUTE_LIST, pos, -1);
        int term = scanAttributes(list, p, fAction ? MODE_ACTION : MODE_ELEMENT);
        if (term < 0)
        {
            return null;
        }
        boolean fSelfClosed = _s.charAt(term) == '/';
        int tagEnd = fSelfClosed ? term + 2 : term + 1;
        list._end = tagEnd;
        el.setAttributeList(list);
        if (fSelfClosed || (!fAction && !_fXml && EMPTY_TAGS.indexOf(";" + name.toLowerCase() + ";") >= 0))
        {
            el._end = tagEnd;
        }
        return el;
    }

    /**
     * Fills list with the attributes, whitespace and JSP code of a tag from p. Returns the index
     * of the terminator ("&gt;", "/&gt;", or "%&gt;" for directives), or -1 if the tag is
     * malformed. For HTML elements a "/" before "&gt;" stays in the trailing text, since the
     * element writes only "&gt;".
     */
    private int scanAttributes(JspNode list, int p, int mode)
    {
        int textStart = p;
        while (p < _len)
        {
            char c = _s.charAt(p);
            if (mode == MODE_DIRECTIVE)
            {
                if (regionMatches(p, "%>", false))
                {
                    addText(list, textStart, p);
                    return p;
                }
            }
            else if (c == '>')
            {
                addText(list, textStart, p);
                return p;
            }
            else if (c == '/' && p + 1 < _len && _s.charAt(p + 1) == '>')
            {
                addText(list, textStart, mode == MODE_ELEMENT ? p + 1 : p);
                return p;
            }
            if (c == '<')
            {
                if (_fXml || !_fJsp || !regionMatches(p, "<%", false) || regionMatches(p, "<%@", false)
                    || regionMatches(p, "<%--", false))
                {
                    return -1;
                }
                JspNode code = scanCode(p);
                if (code == null)
                {
                    return -1;
                }
                addText(list, textStart, p);
                list.addChild(code);
                p = textStart = code._end;
                continue;
            }
            if (Character.isWhitespace(c) || c == '=' || c == '"' || c == '\'' || c == '/' || c == '%')
            {
                p++;
                continue;
            }
            JspNode attr = scanAttribute(p, mode);
            if (attr == null)
            {
                return -1;
            }
            if (attr._name.length() == 0)
            {
                // a character that starts no attribute ("&gt;" in a directive): it stays text
                p++;
                continue;
            }
            addText(list, textStart, p);
            list.addChild(attr);
            p = textStart = attr._end;
        }
        return -1;
    }

    private void addText(JspNode parent, int start, int end)
    {
        if (start < end)
        {
            parent.addChild(text(start, end));
        }
    }

    private JspNode scanAttribute(int p, int mode)
    {
        int nameStart = p;
        while (p < _len)
        {
            char c = _s.charAt(p);
            if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '<' || c == '"' || c == '\''
                || (c == '/' && mode != MODE_DIRECTIVE) || (c == '%' && regionMatches(p, "%>", false)))
            {
                break;
            }
            p++;
        }
        JspNode attr = new JspNode(JspNode.Kind.ATTRIBUTE, nameStart, p);
        attr._name = _s.substring(nameStart, p);
        int q = p;
        while (q < _len && Character.isWhitespace(_s.charAt(q)))
        {
            q++;
        }
        if (q >= _len || _s.charAt(q) != '=')
        {
            return attr;
        }
        q++;
        while (q < _len && Character.isWhitespace(_s.charAt(q)))
        {
            q++;
        }
        if (q >= _len)
        {
            return null;
        }
        char c = _s.charAt(q);
        if (c == '"' || c == '\'')
        {
            return scanQuotedValue(attr, q, c, mode) ? attr : null;
        }
        // unquoted value
        if (!_fXml && _fJsp && regionMatches(q, "<%=", false))
        {
            JspNode code = scanCode(q);
            if (code == null)
            {
                return null;
            }
            attr.addChild(code);
            attr._end = code._end;
            return attr;
        }
        int v = q;
        while (v < _len)
        {
            char ch = _s.charAt(v);
            if (Character.isWhitespace(ch) || ch == '>' || ch == '<' || (ch == '/' && regionMatches(v, "/>", false))
                || (mode == MODE_DIRECTIVE && regionMatches(v, "%>", false)))
            {
                break;
            }
            v++;
        }
        if (v == q)
        {
            // "name=" with nothing after it: the "=" stays in the surrounding text
            return attr;
        }
        attr.addChild(text(q, v));
        attr._end = v;
        return attr;
    }

    /**
     * Scans the quoted value at q into attr: text runs (the first holds the opening quote, the
     * last the closing one), JSP code and self-closed actions. A value that is a single expression
     * becomes that expression alone, with the quote kept as the attribute's delimiter.
     */
    private boolean scanQuotedValue(JspNode attr, int q, char quote, int mode)
    {
        int segStart = q;
        int p = q + 1;
        boolean fEscapes = mode != MODE_ELEMENT && !_fXml;
        while (p < _len)
        {
            char c = _s.charAt(p);
            if (c == quote)
            {
                break;
            }
            if (fEscapes && c == '\\' && p + 1 < _len)
            {
                p += 2;
                continue;
            }
            if (c == '<' && !_fXml && _fJsp && regionMatches(p, "<%", false) && !regionMatches(p, "<%--", false))
            {
                JspNode code = scanCode(p);
                if (code == null)
                {
                    return false;
                }
                addText(attr, segStart, p);
                attr.addChild(code);
                p = segStart = code._end;
                continue;
            }
            if (c == '<' && p + 1 < _len && isNameStart(_s.charAt(p + 1)) && !_fXml)
            {
                int n = p + 1;
                while (n < _len && isNameChar(_s.charAt(n)))
                {
                    n++;
                }
                if (isAction(_s.substring(p + 1, n)))
                {
                    JspNode nested = scanStartTag(p);
                    if (nested != null && nested._end >= 0)
                    {
                        addText(attr, segStart, p);
                        attr.addChild(nested);
                        p = segStart = nested._end;
                        continue;
                    }
                }
            }
            p++;
        }
        if (p >= _len)
        {
            return false;
        }
        addText(attr, segStart, p + 1);
        attr._end = p + 1;
        if (attr.getChildCount() == 3 && attr.getChild(1)._kind == JspNode.Kind.EXPRESSION
            && attr.getChild(0)._end - attr.getChild(0)._start == 1
            && attr.getChild(2)._end - attr.getChild(2)._start == 1)
        {
            JspNode expr = attr.getChild(1);
            attr._children.clear();
            attr.addChild(expr);
            attr._quote = String.valueOf(quote);
        }
        return true;
    }

    /**
     * Scans the end tag at pos. It closes the nearest open element of that name (elements left
     * open inside it end without an end tag); an end tag that matches nothing stays text.
     */
    private int scanEndTag(int pos)
    {
        int p = pos + 2;
        while (p < _len && isNameChar(_s.charAt(p)))
        {
            p++;
        }
        if (p == pos + 2)
        {
            return -1;
        }
        String name = _s.substring(pos + 2, p);
        while (p < _len && Character.isWhitespace(_s.charAt(p)))
        {
            p++;
        }
        if (p >= _len || _s.charAt(p) != '>')
        {
            return -1;
        }
        int depth = 0;
        JspNode match = null;
        for (Iterator<JspNode> it = _stack.iterator(); it.hasNext(); depth++)
        {
            JspNode el = it.next();
            if (el._kind == JspNode.Kind.DOCUMENT)
            {
                break;
            }
            boolean fSame = el._kind == JspNode.Kind.ACTION || _fXml ? el._name.equals(name)
                : el._name.equalsIgnoreCase(name);
            if (fSame)
            {
                match = el;
                break;
            }
        }
        if (match == null)
        {
            return -1;
        }
        flush(pos);
        for (int i = 0; i < depth; i++)
        {
            JspNode open = _stack.pop();
            open._end = pos;
        }
        _stack.pop();
        match._end = p + 1;
        match._endTag = name;
        _textStart = match._end;
        return match._end;
    }

    private int findElEnd(int p)
    {
        char quote = 0;
        for (; p < _len; p++)
        {
            char c = _s.charAt(p);
            if (quote != 0)
            {
                if (c == '\\')
                {
                    p++;
                }
                else if (c == quote)
                {
                    quote = 0;
                }
            }
            else if (c == '"' || c == '\'')
            {
                quote = c;
            }
            else if (c == '}')
            {
                return p;
            }
            else if (c == '<' || (c == '$' && p + 1 < _len && _s.charAt(p + 1) == '{'))
            {
                return -1;
            }
        }
        return -1;
    }

    private boolean isAction(String name)
    {
        if (_fXml)
        {
            return true;
        }
        if (!_fJsp)
        {
            return false;
        }
        int colon = name.indexOf(':');
        return colon > 0 && _prefixes.contains(name.substring(0, colon));
    }

    private boolean regionMatches(int pos, String str, boolean fIgnoreCase)
    {
        return _s.regionMatches(fIgnoreCase, pos, str, 0, str.length());
    }

    private static boolean isNameStart(char c)
    {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static boolean isNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
    }

    private final String _s;
    private final int _len;
    private final boolean _fJsp;
    private boolean _fXml;
    private boolean _fELIgnored;
    private final Set<String> _prefixes = new HashSet<String>();
    private final Deque<JspNode> _stack = new ArrayDeque<JspNode>();
    private int _textStart;
}
