package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

/**
 * JavaAnnotationArrayMember represents a member of a runtime annotation
 * instance's array value.
 */
public class JavaAnnotationArrayMember extends JavaElement implements INamedElement {
    // The property "isDefault" tells whether or not the annotation instance
    // is actually specifying the default value.
    public static final String PROP_IS_DEFAULT = "isDefault";
    // The property "isArgument" tells whether the caller has specified a 
    // parameter name (name=value) or not.
    public static final String PROP_IS_ARGUMENT = "isArgument";
    
    /**
     * Shared templates for every instance. They stay null if the introspection in the static block
     * fails.
     */
    private static StaticCompilerPropertyDescriptor[] s_pd = null;

    static {
        try {
            // Both flags default to FALSE, which is what the Boolean getters below unbox.
            s_pd = new StaticCompilerPropertyDescriptor[] 
                { new StaticCompilerPropertyDescriptor("name", JavaAnnotationArrayMember.class, null, JavaConstants.NAME, false),
                  new StaticCompilerPropertyDescriptor(PROP_IS_DEFAULT, JavaAnnotationArrayMember.class, Boolean.FALSE, JavaConstants.IS_DEFAULT, false),
                  new StaticCompilerPropertyDescriptor(PROP_IS_ARGUMENT, JavaAnnotationArrayMember.class, Boolean.FALSE, JavaConstants.IS_ARGUMENT, false) };
        } catch (IntrospectionException e) {
            System.err.println("Introspection exception in class " + JavaAnnotationArrayMember.class.getName() + ".  Continuing, but errors may result.");
        }
    }

    /**
     * Create a new instance of a java annotation array member.
     */
    public JavaAnnotationArrayMember(Object cookie) {
        super(cookie);
    }

    /**
     * Per-instance copies of the shared templates, built on first request and then reused.
     */
    private CompilerPropertyDescriptor[] m_pd = null;

    /**
     * Used by compiler framework support and property editors.  The per-instance
     * descriptors are built from the static descriptors on first use.
     */
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        // If copying throws, m_pd stays null, so this call returns null and the next call tries
        // again.
        if (m_pd == null) {
            try {
                CompilerPropertyDescriptor[] rgpd = new CompilerPropertyDescriptor[s_pd.length];
                for (int i = 0; i < s_pd.length; i++) {
                    rgpd[i] = new CompilerPropertyDescriptor(s_pd[i]);
                }
                m_pd = rgpd;
            } catch (IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
            }
        }
        return m_pd;
    }

    public StructureCode getTypeCode() {
        return JavaConstants.ANNOTATION_ARRAY_MEMBER_VALUE;
    }

    public Object visit(JavaVisitor v, Object arg) {

        return v.visit(this, arg);
    }

    public boolean getIsDefault() {
        // Assumes the stored value is a Boolean; the descriptor default is FALSE.
        return ((Boolean) getProperty(PROP_IS_DEFAULT)).booleanValue();
    }

    public void setIsDefault(boolean newBoolean) {
        setProperty(PROP_IS_DEFAULT, new Boolean(newBoolean));
    }

    public boolean getIsArgument() {
        return ((Boolean) getProperty(PROP_IS_ARGUMENT)).booleanValue();
    }

    public void setIsArgument(boolean newBoolean) {
        setProperty(PROP_IS_ARGUMENT, new Boolean(newBoolean));
    }

    public String getName() {
        // Uses the literal key "name", matching the first static descriptor.
        return (String) getProperty("name");
    }

    public void setName(String newName) {
        setProperty("name", newName);
    }
}
