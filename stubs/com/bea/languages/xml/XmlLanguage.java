/* Stand-in for the vendor's XML language (not served by any registry): parses XML files into the XML structure tree. */
package com.bea.languages.xml;

import com.bea.compiler.IAst;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;

import javelin.Ast;
import javelin.jsp.JspNode;
import javelin.jsp.JspScanner;

/**
 * The XML language (xml files). The text is scanned with the lossless page scanner in XML mode
 * (character offsets exact, which StAX does not guarantee); XmlStructureHelper turns the tree into
 * document, element, attribute and text nodes with qualified names.
 */
public class XmlLanguage implements ILanguage
{
    public String getName()
    {
        return "xml";
    }

    public String[] getExtensions()
    {
        return new String[] { "xml" };
    }

    public IAst parse(ISourceFile file, String text)
    {
        String s = text == null ? "" : text;
        JspNode root = JspScanner.forXml(s).parse();
        return new Ast(new XmlStructureHelper.XmlTree(root, s), file, s);
    }

    public StructureHelper getStructureHelper(IAst ast, ISourceFile file)
    {
        if (ast == null || !(ast.getRoot() instanceof XmlStructureHelper.XmlTree))
        {
            return null;
        }
        return new XmlStructureHelper((XmlStructureHelper.XmlTree)ast.getRoot());
    }

    public ISourceFormatter reformat(ISourceFile file, int offset, int length, IOptions options,
                                     IColumnCounter counter)
    {
        return null;
    }
}
