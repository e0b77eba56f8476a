/* Stand-in for the vendor's XML language AST (not served by any registry): the node base type. */
package com.bea.languages.xml.ast;

/**
 * A node of the XML AST. The node type numbers follow the ones the project's XML nodes return:
 * 1 element, 2 attribute, 3 text, 9 document (the DOM node type codes).
 */
public interface IXmlNode
{
    int ELEMENT = 1;
    int ATTRIBUTE = 2;
    int TEXT = 3;
    int DOCUMENT = 9;

    int getNodeType();
}
