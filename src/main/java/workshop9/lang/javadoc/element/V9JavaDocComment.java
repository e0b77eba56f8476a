package workshop9.lang.javadoc.element;

import com.bea.wlw.lang.JavaDocConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import javax.swing.text.BadLocationException;

import workshop9.sourceeditor.IOffsetAdjuster;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.element.ISourceElementExtended;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.util.Range;
import workshop9.util.StickyRange;

/**
 * A javadoc comment element, tracking the extent of the whole comment.
 */
public class V9JavaDocComment extends V9JavaDocElement implements ISourceElementExtended {

    /**
     * Null when the scanned range is not valid or after merging from a non-comment element;
     * getExtendedRange then falls back to getRange().
     */
    private StickyRange m_extendedRange;

    public V9JavaDocComment(Object compilerCookie) {
        super(compilerCookie);
    }

    public V9JavaDocComment() {
        super(null);
    }

    @Override
    public StructureCode getTypeCode() {
        return JavaDocConstants.JAVA_DOC_COMMENT;
    }

    @Override
    protected DefaultSourceElement.CompilerPropertyDescriptor[] createPropertyDescriptors() throws IntrospectionException {
        return new DefaultSourceElement.CompilerPropertyDescriptor[0];
    }

    /**
     * Initializes the original range ({@code _range}) and deduce {@code m_extendedRange} object
     * which reflects the full extent of javadoc comment.
     */
    @Override
    public void initializeRange(ISourceDocument doc, IOffsetAdjuster adjuster) {
        // Only the first successful call computes anything; later calls keep the existing _range
        // and m_extendedRange.
        if (_range == null) {
            super.initializeRange(doc, adjuster);
            if (_range != null) {
                ISourceModel model = doc.getSourceModel();
                int start = findStartComment(model, _range.getStart());
                int end = findEndComment(model, _range.getEnd());
                this.m_extendedRange = new StickyRange(model, start, end);
                // Dropped rather than kept so that callers get the plain range instead of an
                // invalid one.
                if (!m_extendedRange.isValid()) {
                    m_extendedRange = null;
                }
            }
        }
    }

    /**
     * Returns extended range object for this javadoc comment.
     */
    public Range getExtendedRange() {
        if (m_extendedRange != null) {
            return m_extendedRange.getRange();
        }
        return this.getRange();
    }

    /**
     * Takes over the extended range of a merged javadoc comment, or clears it
     * for any other kind of element.
     */
    @Override
    public void mergeFrom(ISourceElement sourceElement) {
        super.mergeFrom(sourceElement);
        if (sourceElement instanceof V9JavaDocComment) {
            // Both elements now share the same StickyRange object.
            m_extendedRange = ((V9JavaDocComment)sourceElement).m_extendedRange;
        } else {
            m_extendedRange = null;
        }
    }

    /**
     * Scans backwards from {@code pos} for the opening "/**" of the comment and
     * returns the offset of its '/'. Returns {@code pos} if other text comes first.
     */
    private int findStartComment(ISourceModel model, int pos) {
        try {
            int stars = 0;
            // Reads backwards in chunks of up to 64 characters, so pos 100 reads 36..100 and then
            // 0..36. The star count carries across chunks, so an opener split between two chunks
            // is still found.
            for (int endChunk = pos; endChunk > 0;) {
                final int startChunk = Math.max(endChunk - 64, 0);
                String str = model.getText(startChunk, endChunk - startChunk);
                for (int i = str.length() - 1; i >= 0; i--) {
                    final char ch = str.charAt(i);
                    if (stars >= 2 && ch == '/') {
                        return startChunk + i;
                    }
                    if (ch == '*') {
                        ++stars;
                    } else if (Character.isWhitespace(ch)) {
                        stars = 0;
                    } else {
                        // Any other character means no opener sits just before the range, so the
                        // start stays where it was.
                        return pos;
                    }
                }
                endChunk = startChunk;
            }
            return pos;
        } catch (BadLocationException ble) {
            return pos;
        }
    }

    /**
     * Scans forwards from {@code pos} for the closing "*&#47;" of the comment and
     * returns the offset just after it. Returns {@code pos} if other text comes first.
     */
    private int findEndComment(ISourceModel model, int pos) {
        try {
            boolean prevStar = false;
            // Scans forward in chunks of up to 64 characters, stopping at the model length.
            // prevStar carries across chunks.
            for (int startChunk = pos; startChunk < model.getLength();) {
                final int endChunk = Math.min(startChunk + 64, model.getLength());
                String str = model.getText(startChunk, endChunk - startChunk);
                for (int i = 0; i < str.length(); i++) {
                    final char ch = str.charAt(i);
                    if (prevStar && ch == '/') {
                        return startChunk + i + 1;
                    }
                    if (ch == '*') {
                        prevStar = true;
                    } else if (Character.isWhitespace(ch)) {
                        prevStar = false;
                    } else {
                        return pos;
                    }
                }
                startChunk = endChunk;
            }
            return pos;
        } catch (BadLocationException ble) {
            // Unreadable text leaves the end unchanged, as in the backward scan.
            return pos;
        }
    }
}
