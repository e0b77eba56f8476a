/* Stand-in for the vendor's JSP tag library feature (not served by any registry): resolves taglib URIs to tag library descriptors of a web application. */
package javelin.jsp;

import com.bea.compiler.jsp.ITagLibraryFeature;
import com.bea.compiler.jsp.IWebAppProjectFeature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Resolves the tag libraries of one web application, following the JSP specification's taglib
 * map: the &lt;taglib&gt; entries of WEB-INF/web.xml first, then a context-relative path to a TLD
 * (or to a jar holding META-INF/taglib.tld), then the implicit map built from the &lt;uri&gt; of
 * every TLD under WEB-INF and in META-INF of the jars in WEB-INF/lib. A root that is itself named
 * WEB-INF (such as the temporary TLD folder) counts as a WEB-INF folder. The TLD's own
 * &lt;uri&gt; is the library's reliable URN. The default instance has no web application and knows
 * only the built-in libraries (standard actions, directives, HTML).
 */
public class JspTagLibraryFeature implements ITagLibraryFeature
{
    /** The JSP standard actions (prefix jsp). */
    public static final String STANDARD_URI = "http://java.sun.com/JSP/Page";
    /** Ending of the names the designer uses for its directives library. */
    public static final String DIRECTIVES_SUFFIX = "/jsp-directives-1.0";
    /** Ending of the names the designer uses for its HTML tags library. */
    public static final String HTML_SUFFIX = "/jsp-tags-html-1.0";

    private static final String URN_TLD = "urn:jsptld:";
    private static final String URN_TAGDIR = "urn:jsptagdir:";
    /** How long a scan of the web application stays current, in milliseconds. */
    private static final long INDEX_TTL = 5000;

    private static JspTagLibraryFeature s_default;
    private static TldDescriptor s_standard;
    private static TldDescriptor s_directives;
    private static TldDescriptor s_html;

    public static synchronized ITagLibraryFeature getDefaultImpl()
    {
        if (s_default == null)
        {
            s_default = new JspTagLibraryFeature(null);
        }
        return s_default;
    }

    /**
     * @param webApp the web application whose libraries are resolved; null for the built-in
     *        libraries only
     */
    public JspTagLibraryFeature(IWebAppProjectFeature webApp)
    {
        _webApp = webApp;
    }

    public ITagLibInfoEx getTagLibraryInfo(String uri, String prefix)
    {
        return getTagLibraryInfo(uri, prefix, SOURCE_URI);
    }

    public ITagLibInfoEx getTagLibraryInfo(String uri, String prefix, int source)
    {
        if (uri == null || uri.length() == 0)
        {
            return null;
        }
        TldDescriptor builtIn = getBuiltIn(uri);
        if (builtIn != null)
        {
            return new TagLibInfo(prefix, uri, uri, builtIn);
        }
        String path = uri;
        if (source == SOURCE_XMLNS)
        {
            if (uri.startsWith(URN_TAGDIR))
            {
                return getTagDirectory(uri.substring(URN_TAGDIR.length()), prefix, uri);
            }
            if (uri.startsWith(URN_TLD))
            {
                path = uri.substring(URN_TLD.length());
            }
        }
        else if (source == SOURCE_TAGDIR)
        {
            return getTagDirectory(uri, prefix, URN_TAGDIR + uri);
        }
        URI location = locate(path);
        if (location == null)
        {
            return null;
        }
        TldDescriptor d = load(location);
        if (d == null)
        {
            return null;
        }
        // A TLD without a <uri> keeps the name the page used.
        String urn = d.uri != null && d.uri.length() > 0 ? d.uri : uri;
        return new TagLibInfo(prefix, uri, urn, d);
    }

    /**
     * The TLD's file. A TLD inside a jar is answered with the jar's file: URI, since a file of
     * the file system layer cannot stand for an archive entry (the library goes with its jar).
     */
    public URI getTLDfileLocation(String uri)
    {
        URI location = locate(uri);
        if (location != null && "jar".equals(location.getScheme()))
        {
            File jar = fileOf(location);
            return jar == null ? null : jar.toURI();
        }
        return location;
    }

    /** Where the TLD the uri names is (a file: URI, or a jar: URI of a jar entry), or null. */
    private URI locate(String uri)
    {
        if (_webApp == null || uri == null || uri.length() == 0)
        {
            return null;
        }
        Index index = getIndex(false);
        URI ret = index.webXml.get(uri);
        if (ret != null)
        {
            return ret;
        }
        if (!hasScheme(uri))
        {
            ret = resolvePath(uri);
            if (ret != null)
            {
                return ret;
            }
        }
        ret = index.implicit.get(uri);
        if (ret == null && System.currentTimeMillis() - index.time > INDEX_TTL)
        {
            index = getIndex(true);
            ret = index.webXml.get(uri);
            if (ret == null)
            {
                ret = index.implicit.get(uri);
            }
        }
        return ret;
    }

    public ITagLibInfoEx[] getTagLibraries()
    {
        return getTagLibraries(ALL_LIBRARIES);
    }

    public ITagLibInfoEx[] getTagLibraries(int which)
    {
        List<ITagLibInfoEx> ret = new ArrayList<ITagLibInfoEx>();
        if (_webApp != null)
        {
            Index index = getIndex(false);
            Map<URI, String> byLocation = new LinkedHashMap<URI, String>();
            for (Map.Entry<String, URI> e : index.webXml.entrySet())
            {
                byLocation.putIfAbsent(e.getValue(), e.getKey());
            }
            for (Map.Entry<String, URI> e : index.implicit.entrySet())
            {
                byLocation.putIfAbsent(e.getValue(), e.getKey());
            }
            for (Map.Entry<URI, String> e : byLocation.entrySet())
            {
                TldDescriptor d = load(e.getKey());
                if (d != null)
                {
                    String urn = d.uri != null && d.uri.length() > 0 ? d.uri : e.getValue();
                    ret.add(new TagLibInfo(d.shortName, e.getValue(), urn, d));
                }
            }
        }
        return ret.toArray(new ITagLibInfoEx[ret.size()]);
    }

    // ---------------------------------------------------------------- built-in libraries

    private static synchronized TldDescriptor getBuiltIn(String uri)
    {
        if (STANDARD_URI.equals(uri))
        {
            if (s_standard == null)
            {
                s_standard = builtIn("jsp", STANDARD_URI, true, STANDARD_TAGS);
            }
            return s_standard;
        }
        if (uri.endsWith(DIRECTIVES_SUFFIX))
        {
            if (s_directives == null)
            {
                s_directives = builtIn("directives", uri, true, DIRECTIVE_TAGS);
            }
            return s_directives;
        }
        if (uri.endsWith(HTML_SUFFIX))
        {
            if (s_html == null)
            {
                s_html = builtIn("html", uri, false, new String[0]);
            }
            return s_html;
        }
        return null;
    }

    /** Each spec is "name body-content attr1 attr2 ...". */
    private static TldDescriptor builtIn(String shortName, String uri, boolean caseSensitive, String[] specs)
    {
        TldDescriptor d = new TldDescriptor();
        d.uri = uri;
        d.shortName = shortName;
        d.displayName = shortName;
        d.jspVersion = "2.1";
        d.tlibVersion = "1.0";
        d.caseSensitive = caseSensitive;
        for (String spec : specs)
        {
            String[] parts = spec.split(" ");
            TldDescriptor.Tag t = new TldDescriptor.Tag();
            t.name = parts[0];
            t.bodyContent = parts[1];
            for (int i = 2; i < parts.length; i++)
            {
                TldDescriptor.Attribute a = new TldDescriptor.Attribute();
                a.name = parts[i];
                a.type = "java.lang.String";
                a.rtexprvalue = true;
                t.attributes.add(a);
            }
            d.tags.add(t);
        }
        return d;
    }

    private static final String[] STANDARD_TAGS = {
        "useBean JSP id class type beanName scope",
        "setProperty empty name property param value",
        "getProperty empty name property",
        "include JSP page flush",
        "forward JSP page",
        "param empty name value",
        "params JSP",
        "plugin JSP type code codebase align archive height hspace jreversion name vspace width nspluginurl iepluginurl",
        "fallback JSP",
        "attribute JSP name trim",
        "body JSP",
        "invoke empty fragment var varReader scope",
        "doBody empty var varReader scope",
        "element JSP name",
        "text JSP",
        "output empty omit-xml-declaration doctype-root-element doctype-system doctype-public",
        "root JSP version",
        "declaration JSP",
        "scriptlet JSP",
        "expression JSP",
        "directive.page empty language extends import session buffer autoFlush isThreadSafe info errorPage isErrorPage contentType pageEncoding isELIgnored",
        "directive.include empty file",
        "directive.tag empty display-name body-content dynamic-attributes small-icon large-icon description example language import pageEncoding isELIgnored",
        "directive.attribute empty name required fragment rtexprvalue type description",
        "directive.variable empty name-given name-from-attribute alias variable-class declare scope description",
    };

    private static final String[] DIRECTIVE_TAGS = {
        "page empty language extends import session buffer autoFlush isThreadSafe info errorPage isErrorPage contentType pageEncoding isELIgnored deferredSyntaxAllowedAsLiteral trimDirectiveWhitespaces",
        "include empty file",
        "taglib empty uri tagdir prefix",
        "tag empty display-name body-content dynamic-attributes small-icon large-icon description example language import pageEncoding isELIgnored",
        "attribute empty name required fragment rtexprvalue type description",
        "variable empty name-given name-from-attribute alias variable-class declare scope description",
    };

    // ---------------------------------------------------------------- tag directories

    private ITagLibInfoEx getTagDirectory(String path, String prefix, String urn)
    {
        File dir = resolveFile(path);
        if (dir == null || !dir.isDirectory())
        {
            return null;
        }
        TldDescriptor d = new TldDescriptor();
        d.uri = urn;
        d.location = dir.toURI();
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        d.shortName = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        d.jspVersion = "2.0";
        File[] files = dir.listFiles();
        if (files != null)
        {
            java.util.Arrays.sort(files);
            for (File f : files)
            {
                String n = f.getName();
                int dot = n.lastIndexOf('.');
                String ext = dot < 0 ? "" : n.substring(dot + 1).toLowerCase();
                if (f.isFile() && ("tag".equals(ext) || "tagx".equals(ext)))
                {
                    TldDescriptor.TagFile tf = new TldDescriptor.TagFile();
                    tf.name = n.substring(0, dot);
                    tf.path = trimmed + "/" + n;
                    d.tagFiles.add(tf);
                }
            }
        }
        return new TagLibInfo(prefix, path, urn, d);
    }

    // ---------------------------------------------------------------- resolution

    private static boolean hasScheme(String uri)
    {
        int colon = uri.indexOf(':');
        if (colon <= 1)
        {
            // no scheme, or a drive letter
            return false;
        }
        for (int i = 0; i < colon; i++)
        {
            char c = uri.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.'))
            {
                return false;
            }
        }
        return true;
    }

    /** A context-relative path to a TLD or a jar (META-INF/taglib.tld inside it), or null. */
    private URI resolvePath(String path)
    {
        File f = resolveFile(path);
        if (f == null || !f.isFile())
        {
            return null;
        }
        if (f.getName().toLowerCase().endsWith(".jar"))
        {
            URI u = jarEntryURI(f, "META-INF/taglib.tld");
            return load(u) != null ? u : null;
        }
        return f.toURI();
    }

    /** The file or folder at a context-relative path under one of the roots, or null. */
    private File resolveFile(String path)
    {
        // A page-relative path is taken from the context root (the page is not known here), so
        // "../WEB-INF/x.tld" from a page in a folder finds /WEB-INF/x.tld.
        String rel = path.replace('\\', '/');
        while (rel.startsWith("/") || rel.startsWith("./") || rel.startsWith("../"))
        {
            rel = rel.substring(rel.indexOf('/') + 1);
        }
        if (rel.length() == 0)
        {
            return null;
        }
        try
        {
            URI u = _webApp.findResource(rel);
            if (u == null)
            {
                u = _webApp.findResource("/" + rel);
            }
            if (u != null && "file".equals(u.getScheme()))
            {
                File f = new File(u);
                if (f.exists())
                {
                    return f;
                }
            }
        }
        catch (RuntimeException e)
        {
            // fall back to the roots below
        }
        for (File root : getRootDirs())
        {
            File f = new File(root, rel);
            if (f.exists())
            {
                return f;
            }
            if (root.getName().equals("WEB-INF") && rel.startsWith("WEB-INF/"))
            {
                f = new File(root, rel.substring("WEB-INF/".length()));
                if (f.exists())
                {
                    return f;
                }
            }
        }
        return null;
    }

    private List<File> getRootDirs()
    {
        List<File> ret = new ArrayList<File>();
        URI[] roots = _webApp.getRoots();
        if (roots != null)
        {
            for (URI r : roots)
            {
                if (r != null && "file".equals(r.getScheme()))
                {
                    File f = new File(r);
                    if (f.isDirectory())
                    {
                        ret.add(f);
                    }
                }
            }
        }
        return ret;
    }

    private static URI jarEntryURI(File jar, String entry)
    {
        return URI.create("jar:" + jar.toURI() + "!/" + entry);
    }

    // ---------------------------------------------------------------- the taglib map

    private static class Index
    {
        long time;
        /** taglib-uri of web.xml to TLD location. */
        final Map<String, URI> webXml = new HashMap<String, URI>();
        /** uri declared by a TLD to its location. */
        final Map<String, URI> implicit = new LinkedHashMap<String, URI>();
    }

    private synchronized Index getIndex(boolean fRefresh)
    {
        if (_index == null || fRefresh)
        {
            Index index = new Index();
            for (File root : getRootDirs())
            {
                File webInf = root.getName().equals("WEB-INF") ? root : new File(root, "WEB-INF");
                if (!webInf.isDirectory())
                {
                    continue;
                }
                readWebXml(webInf, index);
                scanTlds(webInf, webInf, index);
                File lib = new File(webInf, "lib");
                File[] jars = lib.listFiles();
                if (jars != null)
                {
                    java.util.Arrays.sort(jars);
                    for (File jar : jars)
                    {
                        if (jar.isFile() && jar.getName().toLowerCase().endsWith(".jar"))
                        {
                            scanJar(jar, index);
                        }
                    }
                }
            }
            index.time = System.currentTimeMillis();
            _index = index;
        }
        return _index;
    }

    private void scanTlds(File webInf, File dir, Index index)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files)
        {
            if (f.isDirectory())
            {
                if (!(dir == webInf && (f.getName().equals("classes") || f.getName().equals("lib"))))
                {
                    scanTlds(webInf, f, index);
                }
            }
            else if (f.getName().toLowerCase().endsWith(".tld"))
            {
                TldDescriptor d = load(f.toURI());
                if (d != null && d.uri != null && d.uri.length() > 0)
                {
                    index.implicit.putIfAbsent(d.uri, f.toURI());
                }
            }
        }
    }

    private void scanJar(File jar, Index index)
    {
        for (String n : listTlds(jar))
        {
            URI loc = jarEntryURI(jar, n);
            TldDescriptor d = load(loc);
            if (d != null && d.uri != null && d.uri.length() > 0)
            {
                index.implicit.putIfAbsent(d.uri, loc);
            }
        }
    }

    /** The TLD entries under META-INF of a jar (cached until the jar changes). */
    private static List<String> listTlds(File jar)
    {
        String key = jar.getPath();
        long stamp = jar.lastModified();
        synchronized (s_jars)
        {
            Object[] hit = s_jars.get(key);
            if (hit != null && ((Long)hit[0]).longValue() == stamp)
            {
                @SuppressWarnings("unchecked")
                List<String> ret = (List<String>)hit[1];
                return ret;
            }
        }
        List<String> ret = new ArrayList<String>();
        try (JarFile jf = new JarFile(jar))
        {
            for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();)
            {
                String n = en.nextElement().getName();
                if (n.startsWith("META-INF/") && n.toLowerCase().endsWith(".tld"))
                {
                    ret.add(n);
                }
            }
        }
        catch (IOException e)
        {
            // not a readable jar: it holds no libraries
        }
        synchronized (s_jars)
        {
            s_jars.put(key, new Object[] { Long.valueOf(stamp), ret });
        }
        return ret;
    }

    /** Reads the &lt;taglib&gt; entries of web.xml (top level in 2.3, in jsp-config from 2.4). */
    private void readWebXml(File webInf, Index index)
    {
        File webXml = new File(webInf, "web.xml");
        if (!webXml.isFile())
        {
            return;
        }
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setValidating(false);
            javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
            b.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new java.io.StringReader("")));
            b.setErrorHandler(null);
            Document doc = b.parse(webXml);
            NodeList taglibs = doc.getElementsByTagNameNS("*", "taglib");
            if (taglibs.getLength() == 0)
            {
                taglibs = doc.getElementsByTagName("taglib");
            }
            File contextRoot = webInf.getParentFile();
            for (int i = 0; i < taglibs.getLength(); i++)
            {
                Element t = (Element)taglibs.item(i);
                String uri = TldDescriptor.childText(t, "taglib-uri");
                String loc = TldDescriptor.childText(t, "taglib-location");
                if (uri == null || loc == null)
                {
                    continue;
                }
                File target = loc.startsWith("/") ? resolveFile(loc) : new File(webInf, loc);
                if (target == null && loc.startsWith("/WEB-INF/"))
                {
                    target = new File(webInf, loc.substring("/WEB-INF/".length()));
                }
                if (target == null && contextRoot != null)
                {
                    target = new File(contextRoot, loc.substring(1));
                }
                if (target != null && target.isFile())
                {
                    URI u = target.getName().toLowerCase().endsWith(".jar")
                        ? jarEntryURI(target, "META-INF/taglib.tld") : target.toURI();
                    index.webXml.putIfAbsent(uri, u);
                }
            }
        }
        catch (Exception e)
        {
            // a web.xml that cannot be read maps nothing
        }
    }

    // ---------------------------------------------------------------- loading

    /** The parsed TLD at the location (cached until the file changes), or null. */
    TldDescriptor load(URI location)
    {
        String key = location.toString();
        File file = fileOf(location);
        long stamp = file == null ? 0 : file.lastModified();
        synchronized (s_cache)
        {
            Object[] hit = s_cache.get(key);
            if (hit != null && ((Long)hit[0]).longValue() == stamp)
            {
                return (TldDescriptor)hit[1];
            }
        }
        TldDescriptor d = null;
        try (InputStream in = open(location))
        {
            if (in != null)
            {
                d = TldDescriptor.parse(in, location);
            }
        }
        catch (IOException e)
        {
            d = null;
        }
        synchronized (s_cache)
        {
            s_cache.put(key, new Object[] { Long.valueOf(stamp), d });
        }
        return d;
    }

    /** The local file holding the location (the jar for jar: URIs), or null. */
    private static File fileOf(URI location)
    {
        try
        {
            if ("file".equals(location.getScheme()))
            {
                return new File(location);
            }
            if ("jar".equals(location.getScheme()))
            {
                String s = location.toString();
                int bang = s.indexOf("!/");
                if (bang > 0)
                {
                    return new File(URI.create(s.substring(4, bang)));
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // not a local file
        }
        return null;
    }

    private static InputStream open(URI location) throws IOException
    {
        if ("file".equals(location.getScheme()))
        {
            File f = new File(location);
            return f.isFile() ? new FileInputStream(f) : null;
        }
        if ("jar".equals(location.getScheme()))
        {
            String s = location.toString();
            int bang = s.indexOf("!/");
            File jar = fileOf(location);
            if (jar == null || !jar.isFile())
            {
                return null;
            }
            try (JarFile jf = new JarFile(jar))
            {
                JarEntry e = jf.getJarEntry(s.substring(bang + 2));
                if (e == null)
                {
                    return null;
                }
                try (InputStream in = jf.getInputStream(e))
                {
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        }
        return location.toURL().openStream();
    }

    public String toString()
    {
        return "JspTagLibraryFeature(" + (_webApp == null ? "default" : String.valueOf(_webApp)) + ")";
    }

    private static final Map<String, Object[]> s_cache = new HashMap<String, Object[]>();
    private static final Map<String, Object[]> s_jars = new HashMap<String, Object[]>();

    private final IWebAppProjectFeature _webApp;
    private Index _index;
}
