package workshop9.sourceeditor.element;

/**
 * Marker interface indicating that this element's children should 
 * be treated as a group by the selection model, such that positioning 
 * or selecting from the first child to the last child should result 
 * in a selection of this entire element group. For example, a group 
 * of methods would be positioned/selected as if they were one element.
 * TODO: eliminate the "leftbound" and "rightbound" internal classes
 * of SourceElementSelection, and use the positioning data from this 
 * interface instead.
 */
public interface ISourceElementGroup {

}
