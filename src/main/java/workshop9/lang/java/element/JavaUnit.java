/*
 * Represents a compilation unit as an element that contributes no property descriptors of its own
 * and dispatches to the JavaUnit overload of a JavaVisitor.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import workshop9.sourceeditor.element.DefaultSourceElement;

public class JavaUnit extends JavaElement
{
    private DefaultSourceElement.CompilerPropertyDescriptor[] m_pd = null;
    
    /**
     * @param compilerCookie
     */
    public JavaUnit(Object compilerCookie)
    {
        super(compilerCookie);
    }

    public JavaUnit()
    {
        super(null);
    }

    @Override
    public Object visit(JavaVisitor visitor, Object arg)
    {
        return visitor.visit(this, arg);
    }

    @Override
    public StructureCode getTypeCode()
    {
        return JavaConstants.UNIT;
    }


    @Override
    public DefaultSourceElement.CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {
        if (m_pd == null)
        {
            // The empty array is created once and cached, so every call on one instance returns
            // the same zero-length array rather than null.
            m_pd = new DefaultSourceElement.CompilerPropertyDescriptor[]   {};
        }
        
        return m_pd;
    }
    

}
