/*
 * Models a single enum constant with one property, name. The descriptor template lives in a static
 * array built once per class. Each instance turns it into its own array of
 * CompilerPropertyDescriptor on the first request and caches that array in m_pd.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

public class JavaEnumMember extends JavaElement implements INamedElement {
    public JavaEnumMember(Object cookie) {
        super(cookie);
    }
    private CompilerPropertyDescriptor[] m_pd = null;
    private static StaticCompilerPropertyDescriptor[] s_pd = null;
    static {
        try {
            // Shared by all instances; if building it fails, the error is printed and s_pd stays
            // null.
            s_pd = new StaticCompilerPropertyDescriptor[] {
                new StaticCompilerPropertyDescriptor("name", JavaEnumMember.class, null, JavaConstants.NAME, false)
            };
        } catch(IntrospectionException e) {
            System.err.println("Introspection exception in class " + JavaEnumMember.class.getName() + ".  Continuing, but errors may result.");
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
                // Assigned only after every copy succeeds, so a failure leaves m_pd null and the
                // next call retries.
                m_pd = rgpd;
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
            }
        }
        return m_pd;
    }
    public StructureCode getTypeCode() {
        return JavaConstants.ENUM_MEMBER;
    }
    public Object visit(JavaVisitor visitor, Object args) {
        return visitor.visit(this, args);
    }
	/**
	 * Same string as the descriptor name in s_pd; getName and setName depend on that match.
	 */
	public static final String PROP_NAME = "name";

    public String getName() {
        return (String)getProperty(PROP_NAME);
    }
    public void setName(String newString) {
        setProperty(PROP_NAME, newString);
    }
}
