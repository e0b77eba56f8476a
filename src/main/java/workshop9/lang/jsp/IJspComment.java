/*
 * Marker type for JSP comment nodes, adding no members.
 */
package workshop9.lang.jsp;

public interface IJspComment extends IDOMNode {
}
