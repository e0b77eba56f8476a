/* Stand-in for the vendor's XML language AST (not served by any registry): character data. */
package com.bea.languages.xml.ast;

/**
 * A run of character data.
 */
public interface ITextNode extends IXmlNode
{
    boolean isWhiteSpace();

    String getText();
}
