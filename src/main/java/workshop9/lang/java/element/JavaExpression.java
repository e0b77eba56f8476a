/*
 * Models an expression element with five properties: two boolean flags (isDefault and isArgument),
 * a name, a value and an expressionType string. As in JavaEnumMember, descriptors come from a
 * static template built once per class. They are copied into a per-instance array on the first
 * call to getDefaultPropertyDescriptors. Accessors read and write each property by its string key
 * through getProperty and setProperty.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

public class JavaExpression extends JavaElement implements INamedElement{

	public static final String EXPRESSION_TYPE_VALUE = "EXPRESSION";
	
    public JavaExpression(Object cookie) {
        super(cookie);
    }
    private CompilerPropertyDescriptor[] m_pd = null;
    private static StaticCompilerPropertyDescriptor[] s_pd = null;
    static {
        try {
            // The two flags get Boolean.FALSE as their third argument, while name, value and
            // expressionType get null; the flag getters unbox the stored value directly, so they
            // expect a Boolean to be present.
            s_pd = new StaticCompilerPropertyDescriptor[] {
            	new StaticCompilerPropertyDescriptor("isDefault",    JavaExpression.class, Boolean.FALSE,  JavaConstants.IS_DEFAULT, false),    
            	new StaticCompilerPropertyDescriptor("isArgument",    JavaExpression.class, Boolean.FALSE,  JavaConstants.IS_ARGUMENT, false),    
                new StaticCompilerPropertyDescriptor("name",    JavaExpression.class, null,  JavaConstants.NAME, false),
                new StaticCompilerPropertyDescriptor("value",    JavaExpression.class, null,  JavaConstants.VALUE, false),
                new StaticCompilerPropertyDescriptor("expressionType",    JavaExpression.class, null,  JavaConstants.EXPRESSION_TYPE, false)
            };
        } catch(IntrospectionException e) {
            System.err.println("Introspection exception in class " + JavaExpression.class.getName() + ".  Continuing, but errors may result.");
        }
    }
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                // each instance gets its own copies of the shared static descriptors
                CompilerPropertyDescriptor[] rgpd = new CompilerPropertyDescriptor[s_pd.length];
                for(int i = 0; i < s_pd.length; i++) {
                    rgpd[i] = new CompilerPropertyDescriptor(s_pd[i]);
                }
                // Only set once the whole array is built, so a failed copy leaves m_pd null and a
                // later call retries.
                m_pd = rgpd;
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
            }
        }
        return m_pd;
    }
    public StructureCode getTypeCode() {
        return JavaConstants.EXPRESSION;
    }
    public Object visit(JavaVisitor visitor, Object args) {
        return visitor.visit(this, args);
    }
	/**
	 * These keys must equal the descriptor names in s_pd; the accessors below spell the same
	 * strings out literally, so a rename has to touch both places.
	 */
	public static final String PROP_IS_DEFAULT = "isDefault";
	public static final String PROP_IS_ARGUMENT = "isArgument";
	public static final String PROP_NAME = "name";
	public static final String PROP_Value = "value";
	public static final String PROP_EXPRESSION_TYPE = "expressionType";

    public boolean getIsDefault() {
		// Unboxes without a null check, so a null property throws NullPointerException; for
		// example, a stored Boolean.TRUE returns true.
		return ((Boolean)getProperty("isDefault")).booleanValue();
	} 
	public void setIsDefault(boolean isDefault) {
		setProperty("isDefault", new Boolean(isDefault));
	}
	public boolean getIsArgument() {
		// Same rule as getIsDefault: the isArgument property must hold a Boolean, or the cast and
		// unboxing fail.
		return ((Boolean)getProperty("isArgument")).booleanValue();
	} 
	public void setIsArgument(boolean isArgument) {
		setProperty("isArgument", new Boolean(isArgument));
	}
    public String getExpressionType() {
        return (String)getProperty("expressionType");
    }
    public void setExpressionType(String newString) {
        setProperty("expressionType", newString);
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
