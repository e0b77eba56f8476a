/* Stand-in for the vendor compiler framework's formatter result (not served by any registry):
   the result of a language that formats nothing. */
package javelin;

import com.bea.compiler.formatting.ISourceFormatter;

public final class NoChangeFormatter implements ISourceFormatter {

    public static final NoChangeFormatter INSTANCE = new NoChangeFormatter();

    private NoChangeFormatter() {
    }

    public int size() {
        return 0;
    }

    public boolean isAborted() {
        return false;
    }

    public String getErrorMessage() {
        return null;
    }

    public void removeExtraBlankLines(boolean remove) {
    }

    public Change getChange(int index) {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    public void reflectChange(int index) {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }
}
