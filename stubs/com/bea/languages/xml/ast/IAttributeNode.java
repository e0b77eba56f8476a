/* Stand-in for the vendor's XML language AST (not served by any registry): an attribute. */
package com.bea.languages.xml.ast;

import javax.xml.namespace.QName;

/**
 * An attribute: qualified name and unquoted value.
 */
public interface IAttributeNode extends IXmlNode
{
    QName getQName();

    String getValue();
}
