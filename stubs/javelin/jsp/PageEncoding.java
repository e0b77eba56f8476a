/* Stand-in for the vendor's JSP encoding detection (not served by any registry): finds the character encoding a page declares. */
package javelin.jsp;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The encoding of a page, as the JSP specification determines it: a byte order mark, then for
 * JSP documents (XML syntax) the XML declaration, defaulting to UTF-8; for JSP pages and tag
 * files the pageEncoding of a page or tag directive, then the charset of its contentType,
 * defaulting to ISO-8859-1.
 */
public final class PageEncoding
{
    private PageEncoding()
    {
    }

    /** Only the start of a page is read when looking for declarations. */
    private static final int HEAD = 16384;

    private static final Pattern XML_DECL =
        Pattern.compile("^\\s*<\\?xml\\s[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");
    private static final Pattern DIRECTIVE =
        Pattern.compile("<%@\\s*(page|tag)\\b(.*?)%>", Pattern.DOTALL);
    private static final Pattern XML_DIRECTIVE =
        Pattern.compile("<jsp:directive\\.(page|tag)\\b(.*?)>", Pattern.DOTALL);
    private static final Pattern PAGE_ENCODING =
        Pattern.compile("\\bpageEncoding\\s*=\\s*[\"']\\s*([^\"'\\s]+)\\s*[\"']");
    private static final Pattern CONTENT_TYPE =
        Pattern.compile("\\bcontentType\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern CHARSET =
        Pattern.compile("charset\\s*=\\s*([^;\\s\"']+)", Pattern.CASE_INSENSITIVE);

    /**
     * @param content the raw bytes of the page
     * @param fXMLSyntax true for JSP documents (jspx, tagx)
     */
    public static String detect(byte[] content, boolean fXMLSyntax)
    {
        if (content == null)
        {
            return fXMLSyntax ? "UTF-8" : "ISO-8859-1";
        }
        String bom = fromByteOrderMark(content);
        if (bom != null)
        {
            return bom;
        }
        int n = Math.min(content.length, HEAD);
        if (n >= 4 && content[0] == 0 && content[1] == '<' && content[2] == 0 && content[3] == '?')
        {
            return "UTF-16BE";
        }
        if (n >= 4 && content[0] == '<' && content[1] == 0 && content[2] == '?' && content[3] == 0)
        {
            return "UTF-16LE";
        }
        return detect(new String(content, 0, n, StandardCharsets.ISO_8859_1), fXMLSyntax);
    }

    /**
     * @param text the text of the page
     * @param fXMLSyntax true for JSP documents (jspx, tagx)
     */
    public static String detect(CharSequence text, boolean fXMLSyntax)
    {
        String s = text == null ? "" : text.subSequence(0, Math.min(text.length(), HEAD)).toString();
        if (s.startsWith("\uFEFF"))
        {
            s = s.substring(1);
        }
        Matcher m = XML_DECL.matcher(s);
        // The XML declaration is honoured here for pages in standard syntax too, whereas the JSP
        // specification takes a standard-syntax page's encoding only from a byte order mark, a
        // page-encoding configuration element, the pageEncoding or contentType charset of the page
        // directive, and then ISO-8859-1.
        if (m.find() && isSupported(m.group(1)))
        {
            return m.group(1);
        }
        if (fXMLSyntax)
        {
            String e = fromDirectives(XML_DIRECTIVE.matcher(s));
            return e != null ? e : "UTF-8";
        }
        String e = fromDirectives(DIRECTIVE.matcher(s));
        return e != null ? e : "ISO-8859-1";
    }

    private static String fromDirectives(Matcher dirs)
    {
        String charset = null;
        while (dirs.find())
        {
            String attrs = dirs.group(2);
            Matcher pe = PAGE_ENCODING.matcher(attrs);
            if (pe.find() && isSupported(pe.group(1)))
            {
                return pe.group(1);
            }
            Matcher ct = CONTENT_TYPE.matcher(attrs);
            if (charset == null && ct.find())
            {
                Matcher cs = CHARSET.matcher(ct.group(1));
                if (cs.find() && isSupported(cs.group(1)))
                {
                    charset = cs.group(1);
                }
            }
        }
        return charset;
    }

    static String fromByteOrderMark(byte[] b)
    {
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
        {
            return "UTF-8";
        }
        if (b.length >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xFF) == 0xFE && (b[3] & 0xFF) == 0xFF)
        {
            return "UTF-32BE";
        }
        if (b.length >= 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE && b[2] == 0 && b[3] == 0)
        {
            return "UTF-32LE";
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
        {
            return "UTF-16BE";
        }
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE)
        {
            return "UTF-16LE";
        }
        return null;
    }

    private static boolean isSupported(String name)
    {
        try
        {
            return Charset.isSupported(name);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }
}
