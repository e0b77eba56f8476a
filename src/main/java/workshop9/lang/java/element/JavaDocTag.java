/*
 * Holds a name and a value under lazily built, per-instance property descriptors like those of
 * JavaDocAttribute, but reports AnnotationConstants.TAG. Its value accessors go through the public
 * PROP_VALUE constant, and toString returns the name alone.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.AnnotationConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

public class JavaDocTag extends JavaElement implements INamedElement {
    public JavaDocTag(Object compilerCookie) {
        super(compilerCookie);
    }
    public JavaDocTag() {
        super(null);
    }
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }
    public StructureCode getTypeCode() {
        return AnnotationConstants.TAG;
    }

    private CompilerPropertyDescriptor[] m_pd = null;
    
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                // Unlike JavaDocAttribute, the value descriptor gets null rather than an empty
                // string as its third argument; both names must match the keys the accessors use.
                m_pd = new CompilerPropertyDescriptor[] {
                    new CompilerPropertyDescriptor("name", this.getClass(), new String(), AnnotationConstants.NAME, true),
                    new CompilerPropertyDescriptor("value", this.getClass(), null, AnnotationConstants.VALUE, true)
            };
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        return m_pd;
    }
    /**
     * return the tag name for this docelement
     */
    public String toString() {
        return getName();
    }
    /**
     * Must stay equal to the descriptor name "value" above, since getValue and setValue look the
     * property up by this key.
     */
    public static final String PROP_VALUE = "value";

    public String getName() {
        return (String)getProperty("name");
    }
    public void setName(String newString) {
        setProperty("name", newString);
    }

    public String getValue() {
        return (String)getProperty(PROP_VALUE);
    }
    public void setValue(String newString) {
        setProperty(PROP_VALUE, newString);
    }
}
