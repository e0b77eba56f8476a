/*
 * Marker type for JSP directive elements, adding nothing to IDOMElement.
 */
package workshop9.lang.jsp;

public interface IJspDirective extends IDOMElement {
}
