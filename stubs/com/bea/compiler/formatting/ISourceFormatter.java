/* Stand-in for the vendor compiler framework's formatter result (not served by any registry):
   an ordered list of text changes. */
package com.bea.compiler.formatting;

public interface ISourceFormatter {

    /** One change. Offsets of later changes already account for earlier reflected ones. */
    interface Change {
        int getOffset();

        int getOriginalOffset();

        int getRemovalLength();

        String getInsertionText();

        boolean isWhitespace();
    }

    int size();

    boolean isAborted();

    String getErrorMessage();

    void removeExtraBlankLines(boolean remove);

    Change getChange(int index);

    /** Marks the change as applied, shifting the offsets of the changes after it. */
    void reflectChange(int index);
}
