package workshop9.lang.jsp;

/**
 * An ordered list of DOM nodes.
 */
public interface IDOMNodeList {
	/**
	 * Read-only view. Nothing here adds or removes nodes.
	 */
	public abstract IDOMNode item(int i);
	public abstract int getLength();
}
