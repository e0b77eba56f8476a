/* Stand-in for the vendor's JSP/HTML structure constants (not served by any registry): the DOM node and property codes shared by JSP and HTML pages. */
package com.bea.compiler.jsp;

import com.bea.wlw.lang.StructureCode;

/**
 * Structure codes of the page DOM that JSP and HTML have in common. Node codes: Attribute,
 * AttributeList, Text, CDATA. Property codes: NodeName (String, set first on named nodes),
 * NodeValue (String), SourceText (String, the document's full text), Unparseable (Boolean), EndTag
 * (String, the name in an element's end tag), QuoteDelimiter (String, the quote around an
 * attribute value that is a single expression), TagLibraryInfoFeature (ITagLibraryFeature, on the
 * document).
 */
public final class DOMStructureX
{
    private DOMStructureX()
    {
    }

    public static final StructureCode Attribute = new StructureCode("dom.Attribute");
    public static final StructureCode AttributeList = new StructureCode("dom.AttributeList");
    public static final StructureCode Text = new StructureCode("dom.Text");
    public static final StructureCode CDATA = new StructureCode("dom.CDATA");

    public static final StructureCode NodeName = new StructureCode("dom.NodeName");
    public static final StructureCode NodeValue = new StructureCode("dom.NodeValue");
    public static final StructureCode SourceText = new StructureCode("dom.SourceText");
    public static final StructureCode Unparseable = new StructureCode("dom.Unparseable");
    public static final StructureCode EndTag = new StructureCode("dom.EndTag");
    public static final StructureCode QuoteDelimiter = new StructureCode("dom.QuoteDelimiter");
    public static final StructureCode TagLibraryInfoFeature = new StructureCode("dom.TagLibraryInfoFeature");
}
