/*
 * A text node whose value can be replaced in part by offset and length.
 */
package workshop9.lang.jsp;

public interface IDOMTextNode extends IDOMNode {
	public void replace(int offset, int length, String newValue);
}
