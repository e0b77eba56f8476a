/*
 * Models a method as a member with three extra properties, thrownExceptions, hasDefault and a
 * return type, merged onto those of JavaMember. Its text form puts any type parameters before the
 * name and argument list. It reports BODY as an additional range property, the same code
 * JavaMember's body accessors look up.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.lang.java.JavaUtil;

/**
 * A method is a type of element with a name
 */
public class JavaMethod extends JavaMember implements ITypedElement, INamedElement {

	/**
	 * Key of the hasDefault descriptor; getHasDefault and setHasDefault use it, so it must match
	 * that descriptor name.
	 */
	public static final String PROP_HAS_DEFAULT = "hasDefault";
	
    /**
     * @param compilerCookie pass in structure node from compiler's parse tree
     */
    public JavaMethod(Object compilerCookie) {
        super(compilerCookie);
    }
    public JavaMethod() {
        super(null);
    }
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }
    public StructureCode getTypeCode() {
        return JavaConstants.METHOD;
    }
    private CompilerPropertyDescriptor[] m_pd = null;
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                // "void" is passed to the type descriptor as its third argument, and Boolean.FALSE
                // to hasDefault, which getHasDefault unboxes without a null check.
                m_pd = mergePropertyDescriptors(
                    super.getDefaultPropertyDescriptors(), 
                    new CompilerPropertyDescriptor[] {
                         new CompilerPropertyDescriptor("thrownExceptions", this.getClass(), null, JavaConstants.THROWS, false)
                        ,new CompilerPropertyDescriptor("hasDefault", this.getClass(), Boolean.FALSE, JavaConstants.HAS_DEFAULT, false)
                        ,new CompilerPropertyDescriptor("type", this.getClass(), "void", JavaConstants.TYPE, false)
                });
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        return m_pd;
    }
    public String getType() {
        return (String)getProperty("type");
    }
    public void setType(String newString) {
        setProperty("type", newString);
    }
    public void setThrownExceptions(String[] exceptions) {
    	setProperty("thrownExceptions", exceptions);
    }
    public String[] getThrownExceptions() {
    	return (String[])getProperty("thrownExceptions");
    }
    public boolean getHasDefault() {
        return ((Boolean)getProperty(PROP_HAS_DEFAULT)).booleanValue();
    }
    public void setHasDefault(boolean hasDefault) {
        setProperty(PROP_HAS_DEFAULT, new Boolean(hasDefault));
    }
    /**
     * return the name of the method, followed by a comma separated list of
     * arguments
     */
    public String toString() {
    	StringBuffer       buf        = new StringBuffer();
    	String[]           typeParams = getTypeParameters();

    	// A null or empty type-parameter array adds no prefix; for example, {"T", "U"} with name
    	// foo yields "<T, U> foo" followed by the argument list.
    	if (typeParams != null && typeParams.length > 0) {
    		buf.append("<");

            for (int i = 0; i < typeParams.length; i++) {
    			buf.append(typeParams[i]);

                // The comma is skipped after the last entry, so a single parameter T gives "<T> ".
                if (i < (typeParams.length - 1)) {
    				buf.append(", ");
    			}
    		}

    		buf.append("> ");
    	}

    	buf.append(getName()).append(argsToString());

    	return buf.toString();
    }
    /**
     * @return a comma separated list of arguments
     */
    public String argsToString() {
        return JavaUtil.argsToString(this);
    }

    /**
     * Returns a new one-element array holding JavaConstants.BODY on each call; JavaConstructor
     * does not override this method.
     */
    protected StructureCode[] getAdditionalRangeProperties(){
        return new StructureCode[]{ JavaConstants.BODY};
    }


}
