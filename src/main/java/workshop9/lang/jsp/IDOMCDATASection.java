/*
 * Marker type for CDATA section nodes; it declares no members of its own.
 */
package workshop9.lang.jsp;

public interface IDOMCDATASection extends IDOMNode {
}
