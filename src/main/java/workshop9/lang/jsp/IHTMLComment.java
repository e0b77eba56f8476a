/*
 * Marker type for HTML comment nodes, adding nothing to IDOMNode.
 */
package workshop9.lang.jsp;

public interface IHTMLComment extends IDOMNode {
}
