package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.lang.java.JavaUtil;

/**
 * Constructor element. It adds a thrown-exceptions property on top of the member properties.
 */
public class JavaConstructor extends JavaMember {
    /**
     * 
     * @param compilerCookie pass in structure from compiler
     */
    public JavaConstructor(Object compilerCookie) {
        super(compilerCookie);
    }

    public JavaConstructor() {
        super(null);
    }
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }

    private CompilerPropertyDescriptor[] m_pd = null;
    /**
     * Built once per instance and cached. If introspection fails, the cache stays null, this call
     * returns null, and the next call tries again.
     */
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                m_pd = mergePropertyDescriptors(
                    super.getDefaultPropertyDescriptors(), 
                    new CompilerPropertyDescriptor[] {
                        new CompilerPropertyDescriptor("thrownExceptions", this.getClass(), null,     JavaConstants.THROWS, false)
                });
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        return m_pd;
    }
    /**
     * Return the type code representing this object type.
     * @return the type code
     */
    public StructureCode getTypeCode() {
        return JavaConstants.CONSTRUCTOR;
    }
    /**
     * @return a comma separated list of arguments
     */
    public String argsToString() {
        return JavaUtil.argsToString(this);
    }
    /**
     * @return the name of the constructor, followed by its arguments
     */
    public String toString() {
        // The name is followed directly by the argument text, e.g. a name and its argument list
        // with no space between them.
        return getName() + argsToString();
    }
    /**
     * return the exceptions that the constructor throws
     * @return the throws
     */
    public String[] getThrownExceptions() {
    	// The stored value must be a String array or null for this cast to succeed.
    	return (String[])getProperty("thrownExceptions");
    }
    public void setThrownExceptions(String[] exceptions) {
    	setProperty("thrownExceptions", exceptions);
    }
}
