/*
 * Represents a formal parameter as a property-backed element whose name, access and type are
 * stored under string keys and read back through casts. Its descriptor list is built lazily by
 * adding three entries to those inherited from JavaModifierSupport.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

/**
 * JavaArgument represents the
 * grammar production FormalParameter.
 */
public class JavaArgument extends JavaModifierSupport implements ITypedElement, INamedElement {
  
    public JavaArgument(Object compilerCookie) {
        super(compilerCookie);
    }
    
    /**
     * Creates a new instance of JavaArgument
     */
    public JavaArgument() {
        // Passes null as the cookie, so the element starts with no compiler cookie.
        super(null);
    }
    
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }
    
    public StructureCode getTypeCode() {
        return JavaConstants.PARAM;
    }
    
    private CompilerPropertyDescriptor[] m_pd = null;
    
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if (m_pd == null) {
            try {
                // Merges the parent's descriptors with name (default empty string), access
                // (default null) and type (default "void"). On an IntrospectionException the
                // result is left null and rebuilt on the next call.
                m_pd = mergePropertyDescriptors(
                        super.getDefaultPropertyDescriptors(),
                        new CompilerPropertyDescriptor[] 
                    {  new CompilerPropertyDescriptor("name", getClass(), new String(), JavaConstants.NAME, true),
                       new CompilerPropertyDescriptor("access", getClass(), null, JavaConstants.ACCESS, false),
                       new CompilerPropertyDescriptor("type", getClass(), "void", JavaConstants.TYPE, true)
                            
                    }
                    );
            } catch (IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result."); //NOI18N
                m_pd = null;
            }
        }
        return m_pd;
    }
    
    public String toString() {
        // Shows only the parameter name, without its type.
        return getName();
    }
    
    public String getName() {
        return (String) getProperty("name");
    }
    
    public void setName(String newString) {
        setProperty("name", newString);
    }
    
    public String getType() {
        return (String) getProperty("type");
    }
    
    public void setType(String newString) {
        setProperty("type", newString);
    }
    
    public String getAccess() {
        return (String) getProperty("access");
    }
    
    public void setAccess(String newJavaAccess) {
        setProperty("access", newJavaAccess);
    }
}
