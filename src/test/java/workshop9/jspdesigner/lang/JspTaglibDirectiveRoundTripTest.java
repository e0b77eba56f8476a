/*
 * Lays out a temporary web root holding one TLD and parses a JSP page with the javelin scanner.
 * JspStructureHelper then maps the page through a TransBuilder into a DOMBuilder tree. The root
 * gets a tag library feature backed by that folder, and keepSourceText gives each element its
 * slice of the page. Both steps must come before the directive is looked up and the tree is
 * written back with writeSource.
 */
package workshop9.jspdesigner.lang;

import static org.junit.Assert.assertEquals;

import com.bea.compiler.ICPL;
import com.bea.compiler.jsp.DOMStructureX;
import com.bea.compiler.jsp.IWebAppProjectFeature;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javelin.jsp.JspLanguage;
import javelin.jsp.JspNode;
import javelin.jsp.JspScanner;
import javelin.jsp.JspStructureHelper;
import javelin.jsp.JspTagLibraryFeature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import workshop9.lang.jsp.IDOMNodeList;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransBuilder;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;

/**
 * What JspTaglibUpgrader does to a page, outside the workspace: the page is compiled into the
 * designer DOM, its taglib directive's uri is replaced by the TLD's reliable URN, and the page
 * written back differs in that value only.
 */
public class JspTaglibDirectiveRoundTripTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void taglibUriBecomesReliableUrnAndNothingElseChanges() throws Exception
    {
        File web = _tmp.newFolder("web");
        // The directive's path is resolved against the web root by findResource, so the TLD must
        // sit at that relative path. Its <uri> element is the value the assertion at the end
        // expects in place of the path.
        new File(web, "WEB-INF/tlds").mkdirs();
        Files.write(new File(web, "WEB-INF/tlds/greeting.tld").toPath(), ("<taglib><tlib-version>1.0</tlib-version>"
            + "<short-name>greet</short-name><uri>urn:sample:greeting</uri></taglib>").getBytes(StandardCharsets.UTF_8));
        // Besides the taglib directive, the page has a page directive, an unquoted attribute, a
        // single-quoted attribute, a scriptlet expression and EL. The round trip therefore checks
        // that all of these come back unchanged.
        String page = "<%@ page language=\"java\"%>\n<%@ taglib uri=\"/WEB-INF/tlds/greeting.tld\" prefix=\"greet\"%>\n"
            + "<html><body bgcolor=white><greet:hello name='world'/> <%= new java.util.Date() %> ${x}</body></html>\n";

        DOMBuilder builder = new DOMBuilder(null, true);
        JspLanguage.JspPage parsed = new JspLanguage.JspPage(new JspScanner(page, true, false).parse(), page, true, false, false);
        // createStructure returns the TransNode that wraps the builder's root, and getWrapped
        // unwraps it to the DOM element.
        DOMSourceElement root = (DOMSourceElement)((TransNode)new JspStructureHelper(parsed, null)
            .createStructure(new TransBuilder(builder))).getWrapped();
        // Setting the feature on the root is what lets doc.getTagLibraryFeature resolve the
        // directive's uri further down.
        builder.setProperty(root, DOMStructureX.TagLibraryInfoFeature, new JspTagLibraryFeature(webApp(web.toURI())));
        // as the source model does when it takes the tree: each element keeps its own text
        keepSourceText(root, page);

        DOMDocument doc = (DOMDocument)root.getDOMNode();
        IDOMNodeList list = doc.getElementsByTagName(JspTaglibDirective.class, null);
        assertEquals(1, list.getLength());
        JspTaglibDirective dir = (JspTaglibDirective)list.item(0);
        // The lookup goes through webApp: findResource finds greeting.tld under the root, and the
        // TLD's uri becomes the reliable URN.
        String urn = doc.getTagLibraryFeature().getTagLibraryInfo(dir.getURI(), dir.getPrefix(), 0).getReliableURN();
        dir.setAttribute("uri", urn);

        StringWriter out = new StringWriter();
        root.writeSource(out);
        // Only the uri value may differ. Quoting, spacing and every other character must match the
        // input exactly.
        assertEquals(page.replace("/WEB-INF/tlds/greeting.tld", "urn:sample:greeting"), out.toString());
    }

    /**
     * Walks the tree recursively, and each element's cookie must be a JspNode or the cast fails.
     * The element keeps text.substring(start, end) of its own node, then its children are handled,
     * then its attributes element if it has one.
     */
    private static void keepSourceText(DOMSourceElement el, String text)
    {
        JspNode n = (JspNode)el.getCookie();
        el._srcText = text.substring(n.getStart(), n.getEnd());
        for (int i = 0; i < el.getChildCount(); i++)
        {
            keepSourceText((DOMSourceElement)el.getChild(i), text);
        }
        if (el._elAttributes != null)
        {
            keepSourceText(el._elAttributes, text);
        }
    }

    /**
     * A one-root web application whose lookups all use the temporary folder. Context path, version
     * and CPL are null, there are no virtual roots, and it lists itself as its only web app
     * project.
     */
    private static IWebAppProjectFeature webApp(final URI root)
    {
        return new IWebAppProjectFeature() {
            public URI findResource(String path)
            {
                // File(File, String) places a leading-slash path such as
                // "/WEB-INF/tlds/greeting.tld" under the root. A missing file gives null rather
                // than a URI.
                File f = new File(new File(root), path);
                return f.exists() ? f.toURI() : null;
            }
            public URI findRoot(String resource) { return root; }
            public String getContextPath() { return null; }
            public ICPL getCPL() { return null; }
            public URI[] getRoots() { return new URI[] { root }; }
            public URI[] getVirtualRoots() { return new URI[0]; }
            public IWebAppProjectFeature[] getWebAppProjects() { return new IWebAppProjectFeature[] { this }; }
            public String getVersion() { return null; }
        };
    }
}
