package workshop9.lang.java.element;

import workshop9.sourceeditor.element.DefaultSourceElement;

/**
 * Root of the Java element types; every subclass passes itself to the matching JavaVisitor
 * overload.
 */
public abstract class JavaElement extends DefaultSourceElement {
    /** do not permit anyone to create a source element but subclasses.
     * @param structureNodeCookie pass in structure node from compiler's parse tree
     */
    public JavaElement(Object structureNodeCookie) {
        super(structureNodeCookie);
    }

    /**
     * Returns whatever the visitor returns for this element.
     */
    public abstract Object visit(JavaVisitor v, Object arg);
}
