/* Stand-in for the vendor's XML language AST (not served by any registry): a node with children. */
package com.bea.languages.xml.ast;

/**
 * The document node, and (through IElementNode) every element: an ordered list of child nodes.
 */
public interface IDocumentNode extends IXmlNode
{
    IXmlNode getXmlChild(int index);

    int howManyChildren();
}
