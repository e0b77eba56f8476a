/* Stand-in for the vendor compiler framework's text buffer (not served by any registry); the
   project implements it over its source model. */
package com.bea.compiler;

public interface ITextBuffer {

    ITextBuffer createTextBuffer(int startingOffset, int deletionSize, String text);

    ITextBuffer createSlicedBuffer(int absStartingOffset, int size);

    String getText(int posn, int length);

    char getChar(int offset);

    int getSize();

    String getText();

    void getText(char[] buffer);

    String getText(int startingOffset);

    void getText(int startingOffset, int length, char[] buffer, int bufferOffset);

    int getAbsoluteStartingOffset();
}
