/* Stand-in for the vendor compiler framework's token stream (not served by any registry): the
   opaque result of ISourceFile.incLex, handed back to ISourceFile.getAst. */
package com.bea.compiler;

public interface ITokenStream {

    /** @return the source text this stream was lexed from */
    String getText();
}
