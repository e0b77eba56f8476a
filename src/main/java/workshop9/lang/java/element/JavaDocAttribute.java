/*
 * Models a name/value pair as a source element. Its two properties, name and value, are declared
 * by descriptors built lazily on the first request. They are read and written through getProperty
 * and setProperty under the same string keys. Visitors dispatch on it through visit, and
 * getTypeCode reports AnnotationConstants.ATTRIBUTE.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.AnnotationConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

public class JavaDocAttribute extends JavaElement implements INamedElement {
    public JavaDocAttribute(Object compilerCookie) {
        super(compilerCookie);
    }
    public JavaDocAttribute() {
        super(null);
    }
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }
    public StructureCode getTypeCode() {
        return AnnotationConstants.ATTRIBUTE;
    }
    private CompilerPropertyDescriptor[] m_pd = null;

    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                // Built once per instance and cached in m_pd; the string names here must match the
                // keys the accessors below pass to getProperty and setProperty.
                m_pd = new CompilerPropertyDescriptor[] {
                    new CompilerPropertyDescriptor("name", this.getClass(), new String(), AnnotationConstants.NAME, true),
                    new CompilerPropertyDescriptor("value", this.getClass(), new String(), AnnotationConstants.VALUE, true)
    
                };
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                // Leaving m_pd null means this call returns null and the next call tries the build
                // again.
                m_pd = null;
            }
        }
        return m_pd;
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return (String)getProperty("name");
    }
    public void setName(String newString) {
        setProperty("name", newString);
    }

    public String getValue() {
        return (String)getProperty("value");
    }
    public void setValue(String newString) {
        setProperty("value", newString);
    }
}
