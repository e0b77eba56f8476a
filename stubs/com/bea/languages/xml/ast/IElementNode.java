/* Stand-in for the vendor's XML language AST (not served by any registry): an element. */
package com.bea.languages.xml.ast;

import javax.xml.namespace.QName;

/**
 * An element: its qualified name, the comment that precedes it (or null) and its children.
 */
public interface IElementNode extends IDocumentNode
{
    QName getQName();

    String getComment();
}
