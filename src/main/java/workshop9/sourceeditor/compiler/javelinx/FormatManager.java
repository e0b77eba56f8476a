package workshop9.sourceeditor.compiler.javelinx;

import com.bea.compiler.ISourceFile;
import com.bea.compiler.ITextBuffer;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;
import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import workshop9.sourceeditor.FormattingException;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.sourceeditor.ui.linesutil.CharWidth;
import workshop9.util.ExpansiveRange;
import workshop9.util.Range;
import workshop9.util.StickyRange;

/**
 * Adapts the compiler's formatter to an editor document: it computes the changes for a range and
 * applies them to the source model under the model's write lock.
 */
public class FormatManager extends DefaultManager {

    private static final ResourceLoader _resource = new ResourceLoader(FormatManager.class);
  
  /**
     * Reformat the specified range of the document.
     * @param doc        the doc to reformat
     * @param options    the options for the formatter; may be null
     * @param offset the offset of the portion to be reformatted
     * @param originalLength the original length to be replaced (in case of insert, should be 0)
     * @return a ISourceFormatter holding the list of changes to be applied to the
     *         document; returns null if the reformatting didn't succeed
     */
    public ISourceFormatter getSourceFormatter(ISourceDocument doc, IOptions options, int offset, int originalLength)
    {
        // Any Throwable from the project lookup or the formatter is logged as a warning and turned
        // into null. Callers treat that the same as "no changes".
        try
        {
             IFile f = doc.getIFile();
             // The formatter runs on the compiler's in-memory copy of the file. Columns and text
             // come from the editor's model through ColumnCounter.
             ISourceFile srcFile = CompilerSvc.get()
                           .getProjectCPL(f, false)
                           .getInMemoryFile(f);
                 return srcFile.reformatDocument(offset, originalLength, options, new ColumnCounter(doc));
           
        }
        catch (Throwable t)
        {
            ILog log = UpgradePlugin.getDefault().getLog();
           

            // The message names only the file; no exception is attached to the log entry.
            log.log(new Status(IStatus.WARNING, "com.bea.workshop.upgrade81", 0, _resource
                       .resource("formattingFailed", new Object[] { doc.getIFile().getName() }),
                 null));
            return null;
        }
    }

    /**
     * Reformat the specified range of the document without explicit formatting options.
     * @param doc        the doc to reformat
     * @param offset the offset of the portion to be reformatted
     * @param length the length to be replaced (in case of insert, should be 0)
     * @return a ISourceFormatter holding the list of changes to be applied to the
     *         document; returns null if the reformatting didn't succeed
     */
    public ISourceFormatter getSourceFormatter(ISourceDocument doc, int offset, int length)
    {
        return getSourceFormatter(doc, null, offset, length);
    }


    /**
     * Reformat the specified range of the document.
     * @param options   the options for the formatter; if this is null, default
     *                  options are used
     * @param rangeSet  the ranges of the document to be reformatted
     * @param flags     flags indicating how to reformat
     */
    public void reformatDocument(ISourceDocument doc, List<Range> rangeSet, IOptions options, int flags)
            throws FormattingException
    {
        ISourceModel model = doc.getSourceModel();
        // A document without a source model is left untouched and no error is raised.
        if (model == null) return;

        // The lock is held for the whole computation and every edit. The finally block releases it
        // on every exit, including the early returns and FormattingException.
        model.setWriteLock(true);
        try {
            if (options == null)
                options = CompilerSvc.get().getJavelin().getFormattingOptions();

            // Normalize the list and calculate the start/end formatting offsets
            ArrayList<ExpansiveRange> expandingRangeSet = normalizeRanges(model, rangeSet);
            if (expandingRangeSet == null || expandingRangeSet.size() == 0)
                return;

            // Track the earliest and latest offsets of the changes
            int startFormatting = expandingRangeSet.get(0).getStart();
            int endFormatting = expandingRangeSet.get(expandingRangeSet.size() - 1).getEnd();

            // Ask the compiler for the list of changes
            ISourceFormatter formatter = getSourceFormatter(doc, options, startFormatting, endFormatting - startFormatting);
            // A missing or empty change list is a silent no-op. Only a formatter that reports
            // itself aborted becomes a FormattingException.
            if (formatter == null || formatter.size() == 0) {
                if (formatter != null && formatter.isAborted())
                    throw new FormattingException(formatter.getErrorMessage());
                return;
            }

            // If requested (flag bit 1), prune out unnecessary changes to blank lines
            formatter.removeExtraBlankLines((flags & 1) != 0);

            // Apply the changes to the Javelin model.  The changes are expressed
            // in terms of offsets in the original document.
            // A bad location stops applying any further changes.
            ISourceFormatter.Change change = null;
            try {
                for (int iChange = 0; iChange < formatter.size(); ++iChange) {
                    change = formatter.getChange(iChange);

                    // Only apply changes that touch the formatting range
                    int originalOffset = change.getOriginalOffset();
                    int offset = change.getOffset();
                    int removalLength = change.getRemovalLength();
                    // A change is kept when the end of its removal reaches startFormatting and its
                    // original offset does not pass endFormatting. At either boundary only
                    // whitespace changes survive, except that a pure insertion exactly at the
                    // start is kept. With startFormatting 10, removing 2 chars at offset 8 is
                    // applied only if it is whitespace, while inserting at offset 10 is always
                    // applied.
                    if (offset+removalLength >= startFormatting &&
                           (offset+removalLength != startFormatting || removalLength <= 0 || change.isWhitespace()) &&
                           originalOffset <= endFormatting &&
                           (originalOffset != endFormatting || change.isWhitespace())) {

                        String insertionText = change.getInsertionText();
                        // Removal comes before insertion, so the new text takes the place of the
                        // removed text at the same offset.
                        if (removalLength > 0)
                            model.remove(offset, removalLength);
                        if (insertionText.length() > 0)
                            model.insertString(offset, insertionText, null);
                        // Only applied changes are reported back to the formatter; skipped changes
                        // are not.
                        formatter.reflectChange(iChange);
                    }
                }
            } catch (BadLocationException e) {
            } 
        }
        finally {
            model.setWriteLock(false);
        }
    }

    /**
     * Reformat the specified ranges of the document.
     * @param stickyRangeSet the list of sticky ranges to be prettyfied
     * @param flags     flags indicating how to reformat
     */
    public void reformatDocument(ISourceDocument doc, ArrayList<StickyRange> stickyRangeSet, int flags)
            throws FormattingException
    {
        ISourceModel model = doc.getSourceModel();
        if (model == null) return;

        model.setWriteLock(true);
        try {
            // Convert StickyRanges into Ranges
            ArrayList<Range> rangeSet = null;
            // A null sticky set stays null, which normalizeRanges treats as the whole file.
            if (stickyRangeSet != null) {
                rangeSet = new ArrayList<Range>(stickyRangeSet.size());
                for (int i = 0; i < stickyRangeSet.size(); ++i)
                    rangeSet.add(new Range(stickyRangeSet.get(i).getRange()));
            }

            // Use the no-formatting-options variant of reformatDocument
            reformatDocument(doc, rangeSet, null, flags);
        }
        finally {
            model.setWriteLock(false);
        }
    }

    /**
     * Consolidate and expand the ranges according to the given model.
     * A null range list maps to the range of the entire file.
     */
    public ArrayList<ExpansiveRange> normalizeRanges(ISourceModel model, List<Range> rangeSet) {
        // Set up the default range set if none was supplied
        if (rangeSet == null) {
            // A null list means the entire document, from 0 to the model length.
            rangeSet = new ArrayList<Range>();
            rangeSet.add(new Range(0, model.getLength()));
        }

        // Merge overlapping ranges in the set
        ArrayList<Range> mergedRangeSet = new ArrayList<Range>();
        // Ranges whose end is -1 are changed in place, so the caller's Range objects see the new
        // end.
        for (int iRange = 0; iRange < rangeSet.size(); ++iRange) {
            // Current range to be inserted
            Range range = rangeSet.get(iRange);

            // Interpet -1 ends as end of file
            if (range.getEnd() == -1)
                range.setEnd(model.getLength());

            // Ignore empty ranges
            if (range.getLength() <= 0)
                continue;

            // If there are no existing ranges, we simply add the current range
            if (mergedRangeSet.size() == 0) {
                mergedRangeSet.add(range);
                continue;
            }

            // There are existing ranges, so walk the existing set in
            // reverse to find and merge overlapping ranges.
            int insertPos;
            // mergedRangeSet stays sorted and disjoint. Walking backwards absorbs every
            // overlapping range and stops at the first one that ends before the new start.
            // Inserting at insertPos then keeps the order. Example: with [0,5) and [10,15) merged,
            // adding [12,20) unions to [10,20) and inserts it at position 1.
            for (insertPos = mergedRangeSet.size(); insertPos > 0; --insertPos) {
                Range r = mergedRangeSet.get(insertPos - 1);
                if (r.overlaps(range)) {
                    range = range.union(r);
                    mergedRangeSet.remove(insertPos - 1);
                }
                else if (r.getEnd() < range.getStart()) {
                    break;
                }
            }

            // Patch in the new range
            mergedRangeSet.add(insertPos, range);
        }

        // Null means every range was empty; reformatDocument then does nothing.
        if (mergedRangeSet.size() == 0)
            return null;

        // Convert consolidated ranges into expansive ranges
        ArrayList<ExpansiveRange> expandingRangeSet = new ArrayList<ExpansiveRange>(mergedRangeSet.size());
        for (int i = 0; i < mergedRangeSet.size(); ++i)
            expandingRangeSet.add(new ExpansiveRange(model, mergedRangeSet.get(i)));

        return expandingRangeSet;
    }

   
  
  /**
   * Supplies column, indentation and text information from the editor model to the compiler's
   * formatter.
   */
  private static class ColumnCounter implements IColumnCounter {
      ISourceModel _model;
      /**
       * Created on first use by getTextBuffer and reused afterwards.
       */
      ITextBuffer _buffer = null;

      public ColumnCounter(ISourceDocument doc) {
          _model = doc.getSourceModel();
      }

      /**
       * Returns the tab-adjusted column for the given offset position.
       * @param offsetPos  the starting offset position
       * @param tabWidth   the width of a tab stop
       * @return the tab-adjusted column on the line
       */
      public int columnFromOffset(int offsetPos, int tabWidth) {
          ISourceModel.Line line = _model.getLineByOffset(offsetPos);
          String lineText = line.getText();
          // The column is measured from the start of the line, at column 0, using the given tab
          // width.
          return CharWidth.columnFromOffset(
                         lineText.toCharArray(), offsetPos-line.getStartOffset(), 0, tabWidth);
      }

      /**
       * Checks whether only whitespace precedes this offset on its line.
       * @param offsetPos the offset position to check
       * @return true if the offset is at the beginning of a line, preceeded by whitespace
       * characters, or false if we reach valid content.
       */
      public boolean offsetBeginsOwnLine(int offsetPos) {
          ISourceModel.Line line = _model.getLineByOffset(offsetPos);
          String lineText = line.getText();
          offsetPos -= line.getStartOffset();
          // The offset must lie within its own line; the line end itself is allowed.
          assert offsetPos >= 0 && offsetPos <= lineText.length();
          // An offset at the very start of a line returns true without examining any characters.
          for (int iChar = 0; iChar < offsetPos; ++iChar) {
              if (!Character.isWhitespace(lineText.charAt(iChar)))
                  return false;
          }
          return true;
      }

      /**
       * Returns the whitespace needed to pad a field to a given column offset.
       * Tabs are used up to the last tab stop not beyond the target column,
       * spaces for the rest.
       * @param fieldCol   the target column
       * @param tabWidth   the width of a tab stop
       * @param startCol   the column to begin measuring from
       * @return the whitespace needed to pad up to the target column
       */
      public String indentString(int fieldCol, int tabWidth, int startCol) {
          assert startCol <= fieldCol;
          StringBuilder buf = new StringBuilder();
          // A tab width of zero or less produces spaces only, which also keeps the modulo below
          // from dividing by zero.
          if (tabWidth > 0) {
              // This is the first tab stop strictly after startCol. Example: startCol 5, tabWidth
              // 4, fieldCol 13 gives stops 8 and 12, so the result is two tabs and then one space.
              int tabStop = startCol + tabWidth - startCol % tabWidth;
              while (tabStop <= fieldCol) {
                  buf.append('\t');
                  startCol = tabStop;
                  tabStop += tabWidth;
              }
          }
          // Spaces fill from the last tab stop, or from startCol, up to fieldCol.
          while (startCol++ < fieldCol) {
              buf.append(' ');
          }
          return buf.toString();
      }
      /**
       * Measures from column 0.
       */
      public String indentString(int fieldCol, int tabWidth) {
          return indentString(fieldCol, tabWidth, 0);
      }

      /**
       * Returns an ITextBuffer implementation that maps onto the underlying
       * source model.
       */
      public ITextBuffer getTextBuffer() {
          if (_buffer == null)
              _buffer = new CompilerTextBuffer(_model);
          return _buffer;
      }
  }

  /**
   * A read-only view of the whole model. Derived or sliced buffers are not supported.
   */
  private static class CompilerTextBuffer implements ITextBuffer {
      private ISourceModel _model = null;

      public CompilerTextBuffer(ISourceModel model) {
          _model = model;
      }

      public ITextBuffer createTextBuffer(int startingOffset, int deletionSize, String text) {
          throw new UnsupportedOperationException();
      }

      public ITextBuffer createSlicedBuffer(int absStartingOffset, int size) {
          throw new UnsupportedOperationException();
      }

      public String getText(int posn, int length) {
          try {
              return _model.getText(posn, length);
          } catch (BadLocationException e) {
              // ITextBuffer methods declare no checked exceptions, so bad locations surface as
              // RuntimeException.
              throw new RuntimeException(e);
          }
      }
      public char getChar(int offset) { return getText(offset, 1).charAt(0); }
      public int getSize()    { return _model.getLength(); }
      public String getText() { return getText(0); }
      public void getText(char[] buffer) { getText(0, _model.getLength(), buffer, 0); }
      /**
       * Reads from startingOffset through the end of the model.
       */
      public String getText(int startingOffset) { return getText(startingOffset, _model.getLength()-startingOffset); }
      public void getText(int startingOffset, int length, char[] buffer, int bufferOffset) {
          try {
              Segment seg = new javax.swing.text.Segment(buffer, bufferOffset, length);
              _model.getText(startingOffset, length, seg);
              // The model may hand back its own array in the segment instead of filling the
              // caller's buffer. In that case the text is copied over.
              if (seg.array != buffer) {
                  // Copy the results from the segment
                  for (int i = 0; i < length; ++i)
                      buffer[bufferOffset+i] = seg.array[seg.offset+i];
              }
          } catch (BadLocationException e) {
              throw new RuntimeException(e);
          }
      }

      // The buffer always starts at the beginning of the model
      public int getAbsoluteStartingOffset() { return 0; }
  }
}
