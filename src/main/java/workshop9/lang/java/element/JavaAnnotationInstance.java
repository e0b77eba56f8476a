/*
 * Models one annotation use in source as a property-backed element. Its isDefault, isArgument,
 * type and name values are read and written through getProperty and setProperty under the keys in
 * a shared static descriptor table. That table is built once when the class loads. Each instance
 * copies it into its own array the first time getDefaultPropertyDescriptors is called. Visitors
 * reach the element through visit, and the fully-qualified flag lives in a plain field outside the
 * property set.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

/**
 * JavaAnnotationInstance represents an instance of a runtime annotation within
 * source.
 */
public class JavaAnnotationInstance extends JavaElement implements ITypedElement, INamedElement {
    /**
     * These keys also name the descriptors in s_pd, so any change must keep the descriptor name
     * and the getter and setter key identical.
     */
    public static final String PROP_IS_DEFAULT = "isDefault";
    public static final String PROP_IS_ARGUMENT = "isArgument";
    public static final String PROP_TYPE = "type";

    /**
     * Kept as an ordinary field rather than a property, so it has no descriptor and starts as
     * false.
     */
    private boolean mustBeFullyQualified = false;
    private static StaticCompilerPropertyDescriptor[] s_pd = null;

    static {
        try {
            // Both flags declare Boolean.FALSE as their default, while type and name default to
            // null.
            s_pd = new StaticCompilerPropertyDescriptor[] { new StaticCompilerPropertyDescriptor(PROP_IS_DEFAULT, JavaAnnotationInstance.class, Boolean.FALSE, JavaConstants.IS_DEFAULT,
                    false), new StaticCompilerPropertyDescriptor(PROP_IS_ARGUMENT, JavaAnnotationInstance.class, Boolean.FALSE, JavaConstants.IS_ARGUMENT, false),
                    new StaticCompilerPropertyDescriptor(PROP_TYPE, JavaAnnotationInstance.class, null, JavaConstants.TYPE, false),
                    new StaticCompilerPropertyDescriptor("name", JavaAnnotationInstance.class, null, JavaConstants.NAME, false) };
        } catch (IntrospectionException e) {
            System.err.println("Introspection exception in class " + JavaAnnotationInstance.class.getName() + ".  Continuing, but errors may result.");
        }
    }

    /**
     * Create a new instance of a java annotation instance.
     */
    public JavaAnnotationInstance(Object cookie) {
        super(cookie);
    }

    private CompilerPropertyDescriptor[] m_pd = null;

    /**
     * Used by compiler framework support and property editors.  The per-instance
     * descriptors are built from the static descriptors on first use.
     */
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        // The copy is made once per instance. If a copy constructor throws, m_pd stays null, this
        // call returns null, and the next call repeats the whole copy.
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
        return JavaConstants.ANNOTATION_INSTANCE;
    }

    public Object visit(JavaVisitor v, Object arg) {

        // Double dispatch: this selects the visitor overload for this element type and returns
        // whatever that overload returns.
        return v.visit(this, arg);
    }

    public boolean getIsDefault() {
        // The stored value is cast and unboxed, so the property must hold a Boolean.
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

    public String getType() {
        return (String) getProperty(PROP_TYPE);
    }

    public void setType(String newType) {
        setProperty(PROP_TYPE, newType);
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public void setName(String newType) {
        setProperty("name", newType);
    }

    /**
     * Returns whether this annotation's type must be written fully qualified.
     */
    public boolean getMustBeFullyQualified() {
        return mustBeFullyQualified;
    }

    /**
     * Sets whether this annotation's type must be written fully qualified.
     */
    public void setMustBeFullyQualified(boolean imported) {
        mustBeFullyQualified = imported;
    }
}
