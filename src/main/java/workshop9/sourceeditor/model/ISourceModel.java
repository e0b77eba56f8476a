package workshop9.sourceeditor.model;

import java.io.IOException;
import java.io.Reader;

import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

import workshop9.sourceeditor.IReadWriteLockable;

/**
 * An interface describing a model that is structured as lines, and may impart meaning to lines.
 */
public interface ISourceModel extends IReadWriteLockable
{
  /**
   * These are the values accepted by setEditType. They separate ordinary edits from edits replayed
   * by undo or redo.
   */
  public static final int EDIT_TYPE_NORMAL = 0;
  public static final int EDIT_TYPE_UNDO = 1;
  public static final int EDIT_TYPE_REDO = 2;

  /**
   * This is an attribute to indicate if a line is dirty, in the lines object
   */
  public static final String ATTRIB_LINE_DIRTY = "com.bea.ide.sourceeditor.model.ISourceModel.lineDirty.ATTRIB";

  ///////////////////////////////////////////////////////////////////////////
  // LOCATIONS
  ///////////////////////////////////////////////////////////////////////////

  /**
   * @return The number of lines in the document. This is always greater than of equal to 1.
   */
  public int getLineCount();

  /**
   * @param offset
   *          The offset in the document for which the line is desired.
   * 
   * @return The index of the line that contains this offset.
   */
  public int getLineIndexByOffset(int offset);

  /**
   * getLineCount() is always at least 1, so even an empty document has a line to return here.
   */
  public Line getLineByIndex(int lineNumber);

  public Line getLineByOffset(int offset);

  ///////////////////////////////////////////////////////////////////////////
  // CONTENT
  ///////////////////////////////////////////////////////////////////////////

  public void remove(int offset, int length) throws BadLocationException;

  public void insertString(int offset, String insertion, AttributeSet attr) throws BadLocationException;

  public String getText(int offset, int length) throws BadLocationException;

  /**
   * This variant fills the caller's Segment instead of building a new String.
   */
  public void getText(int offset, int length, Segment segment) throws BadLocationException;

  public String getDenormalizedText(int offset, int length) throws BadLocationException;

  public Reader getDenormalizedTextReader();

  public Reader getReader(int offset, int length) throws IOException;

  public int getLength();

  ///////////////////////////////////////////////////////////////////////////
  // UNDO/REDO
  ///////////////////////////////////////////////////////////////////////////

  public void addUndoableEditListener(UndoableEditListener l);

  public void removeUndoableEditListener(UndoableEditListener l);

  /**
   * Callers can push an edit straight to the registered UndoableEditListeners.
   */
  public void fireUndoableEditUpdate(UndoableEdit e);

  ///////////////////////////////////////////////////////////////////////////
  // DOCUMENT LISTENER
  ///////////////////////////////////////////////////////////////////////////

  public void addSourceModelListener(ISourceModelListener l);

  public void removeSourceModelListener(ISourceModelListener l);

  ///////////////////////////////////////////////////////////////////////////
  // DOCUMENT'S LINES AND ASSOCIATED ATTRIBUTES
  ///////////////////////////////////////////////////////////////////////////

  /**
   * An interface that defines a line in the source document. Like Element, there isn't necessarily
   * a real model object tied directly to the key.
   * 
   * Don't assume that a line index greater has a lower or higher offset than one of lower index.
   */
  public interface Line
  {
    /**
     * Offsets need not grow with line index, so don't search lines by offset as if they were
     * sorted.
     */
    public int getStartOffset();

    public int getEndOffset();

    public String getText();

    public AttributeSet getAttributes();
  }

  public void setLineAttribute(int lineIndex, Object key, Object value);

  /**
   * ATTRIB_LINE_DIRTY is one key kept through these per-line attribute calls.
   */
  public Object getLineAttribute(int lineIndex, Object key);

  ///////////////////////////////////////////////////////////////////////////
  // OTHER
  ///////////////////////////////////////////////////////////////////////////

  public Position createPosition(int offset) throws BadLocationException;

  public Position createHoldPosition(int offset) throws BadLocationException;

  /**
   * Pass one of the EDIT_TYPE_ constants above.
   */
  public void setEditType(int editType);



}
