package workshop9.util;

import javax.swing.text.BadLocationException;

import workshop9.sourceeditor.model.ISourceModel;

public class ExpansiveRange extends StickyRange
{
/**
 * When new text is inserted at either the start or end position of an ExpansiveRange, the operation
 * "expands" the range by its length(s).
 */
public ExpansiveRange(final ISourceModel model, final int start, final int end)
{
  super(model, start, end);
}


public ExpansiveRange(final ISourceModel model, final Range r)
{
  this(model, r.getStart(), r.getEnd());
}

  ////////////////////  Overrides  //////////////////////
  
  @Override
  public void setStart(final ISourceModel model, final int start)
  {
    try {
      this.start = model.createHoldPosition(start);
    } catch(BadLocationException ble) {
      // An invalid offset leaves this bound null.
      this.start = null;
    }     
  }
  
  
  @Override
  public void setEnd(final ISourceModel model, final int end)
  {
    try {
      this.end = model.createPosition(end);
    } catch(BadLocationException ble) {
      this.end = null;
    }     
  }
}
