/*
 * Represents a package declaration as an element with a single string property, its name, and
 * dispatches itself to a JavaVisitor. The name descriptor is created lazily per instance, and the
 * name accessors and toString read or write the name through getProperty and setProperty.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.sourceeditor.element.DefaultSourceElement;

public class JavaPackage extends JavaElement implements INamedElement
{
    private DefaultSourceElement.CompilerPropertyDescriptor[] m_pd = null;
    
    /**
     * @param compilerCookie
     */
    public JavaPackage(Object compilerCookie)
    {
        super(compilerCookie);
    }

    
    public JavaPackage()
    {
        super(null);
    }

    /**
     * Calls the JavaPackage overload of the visitor and returns whatever that overload returns.
     */
    @Override
    public Object visit(JavaVisitor visitor, Object arg)
    {
        return visitor.visit(this, arg);
    }

    @Override
    public StructureCode getTypeCode()
    {
        return JavaConstants.PACKAGE;
    }

    @Override
    public DefaultSourceElement.CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {
        if (m_pd == null)
        {
            try {
                // The descriptor is keyed "name", starts from an empty string and carries the
                // JavaConstants.NAME code; on failure m_pd is reset to null so a later call
                // retries.
                m_pd = new DefaultSourceElement.CompilerPropertyDescriptor[]
                   {
                       // Name
                      new DefaultSourceElement.CompilerPropertyDescriptor("name", this.getClass(), new String(),
                      JavaConstants.NAME, true)
                   };
            }
            catch (IntrospectionException e)
            {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        
        return m_pd;
    }
    
    /**
     * @return The new string.
     */
    public String getName()
    {
        return (String)getProperty("name");
    }

    /**
     * @param newString The new string to set.
     */
    public void setName(String newString)
    {
        setProperty("name", newString);
    }

    @Override
    public String toString()
    {
        return getName();
    }

}
