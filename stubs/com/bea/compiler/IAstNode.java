/* Stand-in for the vendor compiler framework's AST node (not served by any registry): the node
   type of a node of a language implemented outside the framework (e.g. properties). */
package com.bea.compiler;

public interface IAstNode {

    int getStartingOffset();

    int getEndingOffset();

    int getNodeType();

    IToken getFirstToken();
}
