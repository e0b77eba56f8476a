/* Stand-in for the vendor's tag library support (not served by any registry): a parsed tag library descriptor. */
package javelin.jsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The content of one TLD (JSP 1.1 to 2.1 element names), or of a tag directory. Parsed with the
 * JDK DOM parser; DTDs and schemas are not loaded. Every element with text only is also kept as a
 * property by its local name (the first occurrence wins), so TLD extensions can be read through
 * getPropertyEx.
 */
public class TldDescriptor
{
    public static class Tag
    {
        public String name;
        public String tagClass;
        public String teiClass;
        public String bodyContent = "JSP";
        public String displayName;
        public String info;
        public boolean dynamicAttributes;
        public final List<Attribute> attributes = new ArrayList<Attribute>();
        public final Map<String, String> properties = new LinkedHashMap<String, String>();
    }

    public static class Attribute
    {
        public String name;
        public boolean required;
        public boolean rtexprvalue;
        public boolean fragment;
        public String type;
        public String info;
        public final Map<String, String> properties = new LinkedHashMap<String, String>();
    }

    public static class TagFile
    {
        public String name;
        public String path;
        public Tag tag;
    }

    public static class Function
    {
        public String name;
        public String functionClass;
        public String signature;
    }

    /** Where the descriptor was read from (file: or jar: URI), or null for built-in ones. */
    public URI location;
    public String uri;
    public String shortName;
    public String displayName;
    public String info;
    public String tlibVersion;
    public String jspVersion;
    public boolean caseSensitive = true;
    public final List<Tag> tags = new ArrayList<Tag>();
    public final List<TagFile> tagFiles = new ArrayList<TagFile>();
    public final List<Function> functions = new ArrayList<Function>();
    public final Map<String, String> properties = new LinkedHashMap<String, String>();

    /** Parses a TLD; the stream is not closed. */
    public static TldDescriptor parse(InputStream in, URI location) throws IOException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setValidating(false);
            f.setExpandEntityReferences(false);
            try
            {
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e)
            {
                // the entity resolver below keeps the DTD away as well
            }
            DocumentBuilder b = f.newDocumentBuilder();
            b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            b.setErrorHandler(null);
            doc = b.parse(in);
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e);
        }
        catch (SAXException e)
        {
            throw new IOException("Malformed tag library descriptor " + location + ": " + e.getMessage(), e);
        }
        TldDescriptor d = new TldDescriptor();
        d.location = location;
        Element root = doc.getDocumentElement();
        if (root == null || !"taglib".equals(localName(root)))
        {
            throw new IOException("Not a tag library descriptor: " + location);
        }
        for (Element e : children(root))
        {
            String n = localName(e);
            String t = text(e);
            if ("tag".equals(n))
            {
                d.tags.add(parseTag(e));
            }
            else if ("tag-file".equals(n))
            {
                TagFile tf = new TagFile();
                tf.name = childText(e, "name");
                tf.path = childText(e, "path");
                d.tagFiles.add(tf);
            }
            else if ("function".equals(n))
            {
                Function fn = new Function();
                fn.name = childText(e, "name");
                fn.functionClass = childText(e, "function-class");
                fn.signature = childText(e, "function-signature");
                d.functions.add(fn);
            }
            else if ("uri".equals(n))
            {
                d.uri = t;
            }
            else if ("short-name".equals(n) || "shortname".equals(n))
            {
                d.shortName = t;
            }
            else if ("display-name".equals(n))
            {
                d.displayName = t;
            }
            else if ("description".equals(n) || "info".equals(n))
            {
                d.info = t;
            }
            else if ("tlib-version".equals(n) || "tlibversion".equals(n))
            {
                d.tlibVersion = t;
            }
            else if ("jsp-version".equals(n) || "jspversion".equals(n))
            {
                d.jspVersion = t;
            }
            collectProperties(e, d.properties);
        }
        if (d.jspVersion == null)
        {
            // A JSP 1.1 descriptor without jspversion gets 1.2 here, though the JSP 1.1 DTD gives
            // that element a default of 1.1.
            d.jspVersion = root.getAttribute("version").length() > 0 ? root.getAttribute("version") : "1.2";
        }
        return d;
    }

    private static Tag parseTag(Element el)
    {
        Tag tag = new Tag();
        for (Element e : children(el))
        {
            String n = localName(e);
            String t = text(e);
            if ("attribute".equals(n))
            {
                Attribute a = new Attribute();
                for (Element ae : children(e))
                {
                    String an = localName(ae);
                    String at = text(ae);
                    if ("name".equals(an))
                    {
                        a.name = at;
                    }
                    else if ("required".equals(an))
                    {
                        a.required = isTrue(at);
                    }
                    else if ("rtexprvalue".equals(an))
                    {
                        a.rtexprvalue = isTrue(at);
                    }
                    else if ("fragment".equals(an))
                    {
                        a.fragment = isTrue(at);
                    }
                    else if ("type".equals(an))
                    {
                        a.type = at;
                    }
                    else if ("description".equals(an))
                    {
                        a.info = at;
                    }
                    collectProperties(ae, a.properties);
                }
                if (a.type == null)
                {
                    a.type = a.fragment ? "javax.servlet.jsp.tagext.JspFragment" : "java.lang.String";
                }
                tag.attributes.add(a);
                continue;
            }
            if ("name".equals(n))
            {
                tag.name = t;
            }
            else if ("tag-class".equals(n) || "tagclass".equals(n))
            {
                tag.tagClass = t;
            }
            else if ("tei-class".equals(n) || "teiclass".equals(n))
            {
                tag.teiClass = t;
            }
            else if ("body-content".equals(n) || "bodycontent".equals(n))
            {
                tag.bodyContent = t;
            }
            else if ("display-name".equals(n))
            {
                tag.displayName = t;
            }
            else if ("description".equals(n) || "info".equals(n))
            {
                tag.info = t;
            }
            else if ("dynamic-attributes".equals(n))
            {
                tag.dynamicAttributes = isTrue(t);
            }
            // Children with no branch above, such as variable, are kept only as properties by
            // local name (for a variable, its name-given, variable-class and so on), so the tag's
            // variables are never built from them.
            collectProperties(e, tag.properties);
        }
        return tag;
    }

    /** Adds the element (if it holds text only) and its text-only descendants by local name. */
    private static void collectProperties(Element e, Map<String, String> props)
    {
        List<Element> kids = children(e);
        if (kids.isEmpty())
        {
            String n = localName(e);
            if (!props.containsKey(n))
            {
                props.put(n, text(e));
            }
            return;
        }
        for (Element k : kids)
        {
            collectProperties(k, props);
        }
    }

    static boolean isTrue(String s)
    {
        return s != null && ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s));
    }

    static String localName(Node n)
    {
        String s = n.getLocalName();
        if (s == null)
        {
            s = n.getNodeName();
            int colon = s.indexOf(':');
            if (colon >= 0)
            {
                s = s.substring(colon + 1);
            }
        }
        return s;
    }

    static List<Element> children(Element e)
    {
        List<Element> ret = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                ret.add((Element)n);
            }
        }
        return ret;
    }

    static String text(Element e)
    {
        return e.getTextContent() == null ? null : e.getTextContent().trim();
    }

    static String childText(Element e, String name)
    {
        for (Element k : children(e))
        {
            if (name.equals(localName(k)))
            {
                return text(k);
            }
        }
        return null;
    }
}
