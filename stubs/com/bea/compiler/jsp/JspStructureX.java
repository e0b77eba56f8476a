/* Stand-in for the vendor's JSP structure constants (not served by any registry): the node and property codes of JSP pages. */
package com.bea.compiler.jsp;

import com.bea.wlw.lang.StructureCode;

/**
 * Structure codes of JSP pages. Node codes: Document, Directive, Action, Comment (&lt;%-- --%&gt;),
 * Declaration, Expression, Scriptlet, ELExpression. Property codes of the document: XMLSyntax and
 * ELIgnored (Boolean).
 */
public final class JspStructureX
{
    private JspStructureX()
    {
    }

    public static final StructureCode Document = new StructureCode("jsp.Document");
    public static final StructureCode Directive = new StructureCode("jsp.Directive");
    public static final StructureCode Action = new StructureCode("jsp.Action");
    public static final StructureCode Comment = new StructureCode("jsp.Comment");
    public static final StructureCode Declaration = new StructureCode("jsp.Declaration");
    public static final StructureCode Expression = new StructureCode("jsp.Expression");
    public static final StructureCode Scriptlet = new StructureCode("jsp.Scriptlet");
    public static final StructureCode ELExpression = new StructureCode("jsp.ELExpression");

    public static final StructureCode XMLSyntax = new StructureCode("jsp.XMLSyntax");
    public static final StructureCode ELIgnored = new StructureCode("jsp.ELIgnored");
}
