/* Stand-in for the vendor compiler framework's source file (not served by any registry): the
   text of one file of a CPL, relexed incrementally and parsed by its language. */
package com.bea.compiler;

import java.io.IOException;
import java.io.Reader;

import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;
import com.bea.wlw.filesystem.IFile;

public interface ISourceFile {

    void load(Reader reader) throws IOException;

    void unload();

    boolean isLoaded();

    /**
     * Applies a change to the text. An offset of -1 replaces the whole text with insertText.
     */
    ITokenStream incLex(int offset, int deleteLength, String insertText);

    IAst getAst(ITokenStream stream);

    IFile getIFile();

    ICPL getCPL();

    ILanguage getLanguage();

    String getText();

    ISourceFormatter reformatDocument(int offset, int length, IOptions options,
                                      IColumnCounter counter);
}
