/*
 * A JSP action element that can return its taglib directive.
 */
package workshop9.lang.jsp;

public interface IJspAction extends IDOMElement {
	public IJspTaglibDirective getTaglibDirective();
}
