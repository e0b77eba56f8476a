/* Stand-in for the vendor's JSP/HTML language (not served by any registry): parses pages with JspScanner. */
package javelin.jsp;

import com.bea.compiler.IAst;
import com.bea.compiler.ICPL;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.jsp.ITagLibraryFeature;
import com.bea.compiler.jsp.IWebAppProjectFeature;
import com.bea.compiler.options.IOptions;
import com.bea.wlw.filesystem.IFile;

import javelin.Ast;
import javelin.CPL;

/**
 * The JSP and HTML language: JSP pages and fragments (jsp, jspf, inc), tag files (tag), JSP
 * documents in XML syntax (jspx, tagx) and HTML pages (html, htm). The tree is a JspNode; the
 * structure helper turns it into the page DOM. Loading this class also lets every CPL build its
 * ITagLibraryFeature from its IWebAppProjectFeature.
 */
public class JspLanguage implements ILanguage
{
    static
    {
        CPL.addFeatureFactory(ITagLibraryFeature.class, new CPL.FeatureFactory() {
            public Object create(ICPL cpl)
            {
                IWebAppProjectFeature webApp = cpl.getFeature(IWebAppProjectFeature.class);
                return webApp == null ? null : new JspTagLibraryFeature(webApp);
            }
        });
    }

    private static final String[] EXTENSIONS = { "jsp", "jspf", "jspx", "tag", "tagx", "html", "htm", "inc" };

    public String getName()
    {
        return "jsp";
    }

    public String[] getExtensions()
    {
        return EXTENSIONS.clone();
    }

    public IAst parse(ISourceFile file, String text)
    {
        String ext = extension(file);
        boolean fXml = "jspx".equals(ext) || "tagx".equals(ext);
        boolean fHtml = "html".equals(ext) || "htm".equals(ext);
        JspScanner scanner = new JspScanner(text == null ? "" : text, !fHtml, fXml);
        JspNode root = scanner.parse();
        return new Ast(new JspPage(root, text == null ? "" : text, !fHtml, scanner.isXMLSyntax(),
                                   scanner.isELIgnored()), file, text);
    }

    public StructureHelper getStructureHelper(IAst ast, ISourceFile file)
    {
        if (ast == null || !(ast.getRoot() instanceof JspPage))
        {
            return null;
        }
        return new JspStructureHelper((JspPage)ast.getRoot(), file);
    }

    public ISourceFormatter reformat(ISourceFile file, int offset, int length, IOptions options,
                                     IColumnCounter counter)
    {
        // pages are not reformatted
        return null;
    }

    private static String extension(ISourceFile file)
    {
        IFile f = file == null ? null : file.getIFile();
        String name = f == null ? null : f.getName();
        if (name == null)
        {
            return "jsp";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The parse result: the tree plus what the scanner learned about the page. */
    public static class JspPage
    {
        public JspPage(JspNode root, String text, boolean fJsp, boolean fXMLSyntax, boolean fELIgnored)
        {
            _root = root;
            _text = text;
            _fJsp = fJsp;
            _fXMLSyntax = fXMLSyntax;
            _fELIgnored = fELIgnored;
        }

        public JspNode getRoot()
        {
            return _root;
        }

        public String getText()
        {
            return _text;
        }

        public boolean isJsp()
        {
            return _fJsp;
        }

        public boolean isXMLSyntax()
        {
            return _fXMLSyntax;
        }

        public boolean isELIgnored()
        {
            return _fELIgnored;
        }

        private final JspNode _root;
        private final String _text;
        private final boolean _fJsp;
        private final boolean _fXMLSyntax;
        private final boolean _fELIgnored;
    }
}
