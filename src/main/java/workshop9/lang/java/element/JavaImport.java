/*
 * Represents an import declaration with a name and an importOnDemand flag. Descriptors for both
 * are built lazily and cached per instance. The flag is exposed as a primitive boolean by boxing
 * it on write and unboxing it on read.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

public class JavaImport extends JavaElement implements INamedElement {
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }

    public JavaImport(Object compilerCookie) {
        super(compilerCookie);
    }
    public JavaImport() {
        super(null);
    }
    public StructureCode getTypeCode() {
        return JavaConstants.IMPORT;
    }
    private CompilerPropertyDescriptor[] m_pd = null;

    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                // Cached after the first successful build; on IntrospectionException m_pd stays
                // null, this call returns null and the next one retries.
                m_pd = new CompilerPropertyDescriptor[] {
                    new CompilerPropertyDescriptor("name", this.getClass(), new String(), JavaConstants.NAME, true),
                    new CompilerPropertyDescriptor("importOnDemand", this.getClass(), Boolean.FALSE, JavaConstants.ONDEMAND, true)
                };
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        return m_pd;
    }

    public String getName() {
        return (String)getProperty("name");
    }
    public void setName(String newString) {
        setProperty("name", newString);
    }

    /**
     * Matches the descriptor name "importOnDemand"; getImportOnDemand unboxes the stored value, so
     * it needs a Boolean stored under this key rather than null.
     */
    public static final String PROP_ONDEMAND = "importOnDemand";
    public void setImportOnDemand(boolean newboolean) {
        setProperty(PROP_ONDEMAND, new Boolean(newboolean));
    }
    public boolean getImportOnDemand() {
        return ((Boolean)getProperty(PROP_ONDEMAND)).booleanValue();
    }
    /**
     * return the fully qualified name of what you are importing
     */
    public String toString() {
        return getName();
    }
}
