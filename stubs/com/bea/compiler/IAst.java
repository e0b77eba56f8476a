/* Stand-in for the vendor compiler framework's AST handle (not served by any registry). */
package com.bea.compiler;

public interface IAst {

    /** @return the root node: a language-specific object (a JDT CompilationUnit for Java) */
    Object getRoot();

    /** @return the source file the tree was parsed from, or null */
    ISourceFile getSourceFile();

    /** @return the text the tree was parsed from */
    String getText();
}
