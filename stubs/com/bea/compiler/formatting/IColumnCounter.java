/* Stand-in for the vendor compiler framework's column counter (not served by any registry);
   the project implements it over its source model for the formatter. */
package com.bea.compiler.formatting;

import com.bea.compiler.ITextBuffer;

public interface IColumnCounter {

    int columnFromOffset(int offsetPos, int tabWidth);

    boolean offsetBeginsOwnLine(int offsetPos);

    String indentString(int fieldCol, int tabWidth, int startCol);

    String indentString(int fieldCol, int tabWidth);

    ITextBuffer getTextBuffer();
}
