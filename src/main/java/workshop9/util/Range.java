package workshop9.util;

/**
 * Start and end are not kept in order; a reversed range gives a negative getLength() until
 * normalize() is called.
 */
public class Range {
	private int start;
	private int end;
	
	public Range (int start, int end) {
		this.start = start;
		this.end = end;
	}

	public Range (Range r) {
		this.start = r.start;
		this.end = r.end;
	}
	
	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
	
	public int getLength() {
		return end - start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	@Override
	public String toString () {
		return "[" + start + "," + end + ")";
	}

	@Override
	public boolean equals (Object r) {
		return (r instanceof Range) && start == ((Range)r).start && end == ((Range)r).end;
	}
	
	@Override
	public int hashCode () {
		// Start's 16-bit halves are swapped before the xor, so [1,2) hashes to 65538 and [2,1) to
		// 131073.
		return ((start << 16) | (start >> 16)) ^ end; 
	}
	
	// return true if some range r has any portion overlapping the current range
	public boolean overlaps (Range r ) {
		// Ends count inclusively, so [0,5) and [5,9) overlap and their intersection is the empty
		// range [5,5).
		return r!=null && start <= r.end && end >= r.start;
	}
	
	// return true if some range r shares an endpoint with current range
	public boolean adjoins (Range r) {
		return r != null && (start == r.end || end == r.start);
	}
	
	// return true if some range r is entirely contained by the current range
	public boolean rangeInRange (Range r) {
		return r!=null && posInRange(r.start) && posInRange(r.end);
	}

	// return true if some position pos is within the current range
	public boolean posInRange (int pos) {
		// The end position is inside the range, matching the inclusive test in overlaps().
		return pos>=start && pos<=end;
	}
	
	// return the smallest range covering both the current range and range r
	public Range union (Range r) {
		// r must not be null.
		return new Range(start<=r.start?start:r.start, end>=r.end?end:r.end);
	}
	
	// return the intersection range of the current range with some range r, or null if they do not overlap
	public Range intersection (Range r) {
		if (!overlaps(r)) {return null;}
		return new Range(start>=r.start?start:r.start, end<=r.end?end:r.end);
	}

	// if the range's start offset > end offset, reverse 
	public void normalize () {
		if (start>end) { reverse(); }
	}

	// flip the given range
	public void reverse () {
		int temp = start;
		start = end;
		end = temp;
	}
	
	// shift range
	public void shift (int offset) {
		start+=offset;
		end+=offset;
	}
}
