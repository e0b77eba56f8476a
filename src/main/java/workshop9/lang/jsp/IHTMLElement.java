/*
 * Marker type for HTML elements, adding nothing to IDOMElement.
 */
package workshop9.lang.jsp;

public interface IHTMLElement extends IDOMElement {
}
