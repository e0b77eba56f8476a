/*
 * Marker type for JSP expression nodes, adding no members.
 */
package workshop9.lang.jsp;

public interface IJspExpression extends IDOMNode {
}
