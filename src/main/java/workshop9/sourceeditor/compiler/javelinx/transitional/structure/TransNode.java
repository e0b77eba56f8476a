/*
 * Wraps an arbitrary workshop9 object as a compiler IStructureNode. The type code and cookie are
 * looked up by checking, at call time, whether the object is a workshop9 structure node or a
 * source element. Equality and hashing use the identity of the wrapped object, so two wrappers
 * made at different times for one node compare equal and hash alike.
 */
package workshop9.sourceeditor.compiler.javelinx.transitional.structure;

import com.bea.compiler.client.IStructureNode;
import com.bea.wlw.lang.StructureCode;

import workshop9.sourceeditor.element.ISourceElement;

/**
 * Presents an element of the workshop9 tree (a workshop9 structure node or source element) as a
 * structure node of the compiler, so the compiler's helpers can find its cookie and type.
 */
public class TransNode implements IStructureNode
{
    private final Object _wrapped;

    /**
     * @param wrapped a workshop9 IStructureNode or ISourceElement
     */
    public TransNode( Object wrapped )
    {
        _wrapped = wrapped;
    }

    /**
     * @return the workshop9 node this presents
     */
    public Object getWrapped()
    {
        return _wrapped;
    }

    public StructureCode getTypeCode()
    {
        if( _wrapped instanceof workshop9.sourceeditor.compiler.structure.IStructureNode )
            return ( (workshop9.sourceeditor.compiler.structure.IStructureNode) _wrapped ).getTypeCode();
        // Source elements and other objects give no type code here; only structure nodes report
        // one.
        return null;
    }

    public Object getCookie()
    {
        if( _wrapped instanceof workshop9.sourceeditor.compiler.structure.IStructureNode )
            return ( (workshop9.sourceeditor.compiler.structure.IStructureNode) _wrapped ).getCookie();
        if( _wrapped instanceof ISourceElement )
            return ( (ISourceElement) _wrapped ).getCookie();
        return null;
    }

    /**
     * Two presentations of the same node are equal.
     */
    public boolean equals( Object o )
    {
        // Compares references, not equals, which matches hashCode's identityHashCode. Two distinct
        // nodes that are equal in value still give unequal wrappers.
        return o instanceof TransNode && ( (TransNode) o )._wrapped == _wrapped;
    }

    public int hashCode()
    {
        return System.identityHashCode( _wrapped );
    }

    public String toString()
    {
        return "TransNode[" + _wrapped + "]";
    }
}
