package workshop9.util;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import workshop9.sourceeditor.model.ISourceModel;

/**
 * Bounds are document positions from the model, so offsets follow edits. A bound that could not be
 * created is null and reads as offset 0.
 */
public class StickyRange {
	protected Position start;
	protected Position end;
	
	public StickyRange (ISourceModel model, int start, int end) {
		// Arguments are ordered here only. Offsets read later may still come out with start past
		// end.
		setStart(model, Math.min(start,end));
		setEnd(model, Math.max(start,end));
	}

	public StickyRange (ISourceModel model, Range r) {
		this(model, r.getStart(), r.getEnd());
	}
	
	public int getStart() {
		return start==null?0:start.getOffset();
	}

	public int getEnd() {
		return end==null?0:end.getOffset();
	}
	
	public int getLength() {
		return getEnd() - getStart();
	}

	public void setStart(ISourceModel model, int start) {
		try {
			// On BadLocationException the bound is left null. isValid() then returns false and the
			// getter reads 0.
			this.start = model.createPosition(start);
		} catch (BadLocationException ble) {
			this.start = null;
		}
	}

	public void setEnd(ISourceModel model, int end) {
		try {
			this.end = model.createHoldPosition(end);
		} catch (BadLocationException ble) {
			this.end = null;
		}
	}
	public Range getRange() {
		// A start read past end collapses to an empty range at start, e.g. start 12, end 8 gives
		// [12,12).
		if (getStart()>getEnd()) { return new Range(getStart(), getStart()); }
		return new Range(getStart(), getEnd());
	}

	public Range getStickyRange () {
		// Returns the offsets as read, even when reversed, so its length can be negative.
		return new Range(getStart(), getEnd());
	}
	
	public Range getSafeRange () {
		if (getStart()>getEnd()) { return new Range(getStart(), getStart()); }
		return new Range(getStart(), getEnd());
	}
	
	@Override
	public String toString () {
		return "[" + getStart() + "," + getEnd() + ")";
	}

	@Override
	public boolean equals (Object r) {
		if (r instanceof StickyRange) { return getStart() == ((StickyRange)r).getStart() && getEnd() == ((StickyRange)r).getEnd(); }
		// Any Range with the same offsets also counts as equal.
		if (r instanceof Range) { return getStart() == ((Range)r).getStart() && getEnd() == ((Range)r).getEnd(); }
		return false;
	}
	
	// return true if some Range r has any portion overlapping the current range
	public boolean overlaps (Range r ) {
		// Ends count inclusively, as in Range.overlaps.
		return r!=null && getStart() <= r.getEnd() && getEnd() >= r.getStart();
	}
	
	// return true if some Range r is entirely contained by the current range
	public boolean rangeInRange (Range r) {
		return r!=null && posInRange(r.getStart()) && posInRange(r.getEnd());
	}

	// return true if some position pos is within the current range
	public boolean posInRange (int pos) {
		return pos>=getStart() && pos<=getEnd();
	}
	
	// return the smallest range covering both the current range and range r
	public Range union (Range r) {
		// r must not be null.
		return new Range(getStart()<=r.getStart()?getStart():r.getStart(), getEnd()>=r.getEnd()?getEnd():r.getEnd());
	}
	
	// return the intersection range of the current range with some range r, or null if they do not overlap
	public Range intersection (Range r) {
		if (!overlaps(r)) {return null;}
		return new Range(getStart()>=r.getStart()?getStart():r.getStart(), getEnd()<=r.getEnd()?getEnd():r.getEnd());
	}
	
	/**
	 * @return true if both start and end positions could be created in the document
	 */
	public boolean isValid () {
		return start != null && end != null;
	}
}
