/*
 * An attribute node of a DOM element, exposing its tag-library attribute information, quoting,
 * list value and editability.
 */
package workshop9.lang.jsp;

public interface IDOMAttribute extends IDOMNode {
	public abstract TagLibraryInfoSvc.ITagAttributeInfo getITagAttributeInfo();
	public abstract String getQuoteDelimiter();
	public abstract IDOMNodeList getValueAsList();
	public abstract void setNodeValue(IDOMNodeList value);
	public abstract boolean isEditable();
	public abstract boolean isRTExpr();
}
