/*
 * Models the Java modifier keywords of a source element as boolean properties addressed by name. A
 * static block builds one shared descriptor per modifier. Each instance lazily builds its own
 * descriptor array from that shared one in getDefaultPropertyDescriptors. The typed getters and
 * setters read and write these values through getProperty and setProperty, using the PROP_
 * constants as keys, and mergePropertyDescriptors lets callers append further descriptors to this
 * set.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;

import java.beans.IntrospectionException;

import workshop9.sourceeditor.element.DefaultSourceElement;

public abstract class JavaModifierSupport extends JavaElement
{
    /**
     * Property-name keys passed to getProperty and setProperty; eight of them, static through
     * strictFloatingPoint, get a descriptor in the static block, while PROP_ACCESS and PROP_TYPE
     * have none here.
     */
    public static final String    PROP_STATIC     = "static";
    public static final String    PROP_ABSTRACT   = "abstract";
    public static final String    PROP_FINAL      = "final";
    public static final String    PROP_NATIVE     = "native";
    public static final String    PROP_SYNCHRONIZED = "synchronized";
    public static final String    PROP_TRANSIENT  = "transient";
    public static final String    PROP_VOLATILE  = "volatile";
    /**
     * Its value is "strictFloatingPoint" rather than the keyword itself, matching the
     * getStrictFloatingPoint and setStrictFloatingPoint accessors.
     */
    public static final String    PROP_STRICTFP  = "strictFloatingPoint";
    public static final String    PROP_ACCESS     = "access";
    public static final String    PROP_TYPE       = "type";
    
    /**
     * Built once when the class loads and shared by every instance; its order, static first and
     * strictfp last, is the order each instance's array keeps. If construction throws, the field
     * keeps its null initializer.
     */
    private static DefaultSourceElement.StaticCompilerPropertyDescriptor[] s_pd               = null;
    
    /**
     * Per-instance array, null until the first getDefaultPropertyDescriptors call completes
     * without an IntrospectionException.
     */
    private DefaultSourceElement.CompilerPropertyDescriptor[] m_pd                = null;

    static
    {
        try
        {
            // Each entry pairs a PROP_ name with this class, Boolean.FALSE as the third argument
            // and the matching JavaConstants modifier code.
            s_pd = new DefaultSourceElement.StaticCompilerPropertyDescriptor[]
            {
                // Static
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_STATIC, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.STATIC, false),
                
                // Abstract
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_ABSTRACT, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.ABSTRACT, false),

                // Final
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_FINAL, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.FINAL, false),

                // native
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_NATIVE, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.NATIVE, false),
                
                // Synchronized
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_SYNCHRONIZED, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.SYNCHRONIZED, false),
                
                // Transient
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_TRANSIENT, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.TRANSIENT, false),
                
                // Volatile
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_VOLATILE, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.VOLATILE, false),
                
                // Strict
                new DefaultSourceElement.StaticCompilerPropertyDescriptor(PROP_STRICTFP, JavaModifierSupport.class,
                    Boolean.FALSE, JavaConstants.STRICTFP, false)
            };
        }
        catch (IntrospectionException e)
        {
            // Only a message is printed, so class loading still completes even when a descriptor
            // could not be built.
            System.err.println("Introspection exception in class " + JavaModifierSupport.class.getName() + ".  Continuing, but errors may result.");
        }
    }

    /**
     * @param compilerCookie The compiler cookie.
     */
    public JavaModifierSupport(Object compilerCookie)
    {
        super(compilerCookie);
    }
    
    public JavaModifierSupport()
    {
        // The no-argument form passes a null compiler cookie to the superclass.
        super(null);
    }

    @Override
    public DefaultSourceElement.CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {
        // Built on the first call and cached; if an IntrospectionException interrupts the build,
        // m_pd remains null and the next call tries again.
        if (m_pd == null)
        {
            try
            {
                // Wraps each shared static descriptor in a new CompilerPropertyDescriptor, so the
                // returned array holds per-instance objects rather than the shared ones; it is
                // assigned to m_pd only after all eight entries are made.
                DefaultSourceElement.CompilerPropertyDescriptor[] rgpd = new DefaultSourceElement.CompilerPropertyDescriptor[s_pd.length];
                for (int i=0; i<s_pd.length; i++)
                {
                    rgpd[i] = new DefaultSourceElement.CompilerPropertyDescriptor(s_pd[i]);
                }
                m_pd = rgpd;
            }
            catch (IntrospectionException e)
            {
                System.err.println("Introspection exception in class " + this.getClass().getName() + ".  Continuing, but errors may result.");
            }
        }
        return m_pd;
    }

    /**
     * Concatenates two descriptor arrays without removing duplicates, keeping set1's entries
     * first; for example, lengths 8 and 1 give a 9-entry array with set2[0] at index 8. Both
     * arrays must be non-null, since their lengths are read directly.
     */
    protected static DefaultSourceElement.CompilerPropertyDescriptor[] mergePropertyDescriptors(DefaultSourceElement.CompilerPropertyDescriptor[] set1, DefaultSourceElement.CompilerPropertyDescriptor[] set2) {
        DefaultSourceElement.CompilerPropertyDescriptor[] newpd = new DefaultSourceElement.CompilerPropertyDescriptor[set1.length + set2.length];

        for (int i = 0; i < set1.length; i++) {
            newpd[i] = set1[i];
        }
        for (int i = 0; i < set2.length; i++) {
            newpd[set1.length + i] = set2[i];
        }
        return newpd;
    }


    /**
     * @param newboolean The newboolean to set.
     */
    public void setStatic(boolean newboolean)
    {
        // Wraps the flag in a Boolean because properties are stored as objects; each setter below
        // follows the same pattern with its own key.
        setProperty(PROP_STATIC, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getStatic()
    {
        // Casts the stored value to Boolean and unboxes it, so a null or non-Boolean value under
        // this key would throw; the same holds for each getter below.
        return ((Boolean)getProperty(PROP_STATIC)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setAbstract(boolean newboolean)
    {
        setProperty(PROP_ABSTRACT, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getAbstract()
    {
        return ((Boolean)getProperty(PROP_ABSTRACT)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setFinal(boolean newboolean)
    {
        setProperty(PROP_FINAL, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getFinal()
    {
        return ((Boolean)getProperty(PROP_FINAL)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setNative(boolean newboolean)
    {
        setProperty(PROP_NATIVE, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getNative()
    {
        return ((Boolean)getProperty(PROP_NATIVE)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setSynchronized(boolean newboolean)
    {
        setProperty(PROP_SYNCHRONIZED, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getSynchronized()
    {
        return ((Boolean)getProperty(PROP_SYNCHRONIZED)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setTransient(boolean newboolean)
    {
        setProperty(PROP_TRANSIENT, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getTransient()
    {
        return ((Boolean)getProperty(PROP_TRANSIENT)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setVolatile(boolean newboolean)
    {
        setProperty(PROP_VOLATILE, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getVolatile()
    {
        return ((Boolean)getProperty(PROP_VOLATILE)).booleanValue();
    }

    /**
     * @param newboolean The newboolean to set.
     */
    public void setStrictFloatingPoint(boolean newboolean)
    {
        // Stored under the key "strictFloatingPoint", not under the keyword strictfp.
        setProperty(PROP_STRICTFP, new Boolean(newboolean));
    }

    /**
     * @return The newboolean.
     */
    public boolean getStrictFloatingPoint()
    {
        return ((Boolean)getProperty(PROP_STRICTFP)).booleanValue();
    }

}
