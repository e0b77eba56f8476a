/* Stand-in for the vendor's HTML structure constants (not served by any registry): the node codes of HTML pages. */
package com.bea.compiler.html;

import com.bea.wlw.lang.StructureCode;

/**
 * Structure codes of HTML: Document (a different code from the JSP document), Element and
 * Comment (&lt;!-- --&gt;).
 */
public final class HtmlStructureX
{
    private HtmlStructureX()
    {
    }

    public static final StructureCode Document = new StructureCode("html.Document");
    public static final StructureCode Element = new StructureCode("html.Element");
    public static final StructureCode Comment = new StructureCode("html.Comment");
}
