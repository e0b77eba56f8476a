/*
 * A source element that also gives access to its DOM node.
 */
package workshop9.lang.jsp;

import workshop9.sourceeditor.element.ISourceElement;

public interface IDOMSourceElement extends ISourceElement {
    IDOMNode getDOMNode();
}
