package workshop9.sourceeditor.element;

import workshop9.util.Range;

/**
 * Indicates that this source element marks the region for its contents 
 * in an interesting way. The element may not override extended range 
 * totally, rather it may be accumulated along with the extended range 
 * from modifiers, annotations and javadoc. 
 * 
 * The extended range can make a difference in accurately positioning the 
 * caret at the beginning or end of a selected source element. For example, 
 * the left arrow key may posisiton the caret just to the right of a javadoc, 
 * and not at the beginning of the method name.
 */
//TODO: provide a view onto this interface called ISourcePosition, that is where
//TODO: it may have a different meaning than what is returned here, which is
//TODO: more like selection range
// This shouldn't necessarily be implemented
public interface ISourceElementExtended {
	/**
	 * This range can be wider than getRange(), because it takes in modifiers, annotations and
	 * javadoc. That lets caret movement stop beside a javadoc instead of at the member name.
	 */
	public Range getExtendedRange();
}
