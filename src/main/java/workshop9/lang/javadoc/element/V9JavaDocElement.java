/*
 * Shared base for the javadoc element types: it caches each element's property descriptors and
 * routes visitor calls. Subclasses supply the descriptors through createPropertyDescriptors, and
 * the public property-name constants are the keys they pass to setProperty and getProperty.
 */
package workshop9.lang.javadoc.element;

import java.beans.IntrospectionException;

import workshop9.lang.java.element.JavaElement;
import workshop9.lang.java.element.JavaVisitor;
import workshop9.sourceeditor.element.DefaultSourceElement;

/**
 * Base abstract class for {@link V9JavaDocComment}, {@link V9JavaDocTag},
 * {@link V9JavaDocInlineTag} and so on.
 */
public abstract class V9JavaDocElement extends JavaElement {

    /**
     * Property names of javadoc elements
     */
    public  static final String PROP_TAG_NAME = "tagName";
    public  static final String PROP_TAG_TARGET = "tagTarget";
    public  static final String PROP_TAG_DESCRIPTION = "tagDescription";
    public  static final String PROP_SECTION = "tagSection";

    /**
     * Descriptors of element's properties (ie. javadoc tag name, target and so on).
     */
    private DefaultSourceElement.CompilerPropertyDescriptor[] m_pd = null;

    public V9JavaDocElement (Object compilerCookie) {
        super(compilerCookie);
    }

    public V9JavaDocElement() {
        super(null);
    }

    @Override
    public DefaultSourceElement.CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        // The descriptors are built once per instance, on the first request. If creation throws,
        // the cache stays null and this method returns null, so the next call tries again.
        if (m_pd == null) {
            try {
                m_pd = createPropertyDescriptors();
            } catch (IntrospectionException e) {
                System.err.println("Introspection exception in class " +
                        this.getClass().getName()+".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        return m_pd;
    }

    @Override
    public Object visit(JavaVisitor visitor, Object arg) {
        // The overload is resolved against the static type V9JavaDocElement, so subclasses that do
        // not override visit reach the same visitor method.
        return visitor.visit(this, arg);
    }

    protected abstract DefaultSourceElement.CompilerPropertyDescriptor[] createPropertyDescriptors() throws IntrospectionException;
}
