/*
 * Marker type for JSP expression-language nodes, adding no members.
 */
package workshop9.lang.jsp;

public interface IJspELExpression extends IDOMNode {
}
