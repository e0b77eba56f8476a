/*
 * Marker type for JSP declaration nodes, adding no members.
 */
package workshop9.lang.jsp;

public interface IJspDeclaration extends IDOMNode {
}
