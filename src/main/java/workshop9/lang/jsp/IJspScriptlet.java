/*
 * Marker type for JSP scriptlet nodes, adding no members.
 */
package workshop9.lang.jsp;

public interface IJspScriptlet extends IDOMNode {
}
