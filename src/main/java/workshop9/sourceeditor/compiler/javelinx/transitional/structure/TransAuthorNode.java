/*
 * Adapts a workshop9 author node to the compiler's IAuthorNode. The type code and cookie are
 * passed straight through. The property map is copied on every call, with workshop9's INDEX key
 * renamed to the compiler's. Child nodes are wrapped on the first getChildren call and then
 * cached.
 */
package workshop9.sourceeditor.compiler.javelinx.transitional.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bea.compiler.client.IAuthorNode;
import com.bea.wlw.lang.StructureCode;

/**
 * Presents a workshop9 author node (the description of a node to write into the source) to the
 * compiler's two-way edit helpers. The insert index, which workshop9 keeps under its own INDEX
 * key, appears under the compiler's INDEX; the children are presented as they are first asked
 * for.
 */
public class TransAuthorNode implements IAuthorNode
{
    private final workshop9.sourceeditor.compiler.structure.IAuthorNode _wrapped;
    private List<IAuthorNode> _children;

    public TransAuthorNode( workshop9.sourceeditor.compiler.structure.IAuthorNode wrapped )
    {
        _wrapped = wrapped;
    }

    public workshop9.sourceeditor.compiler.structure.IAuthorNode getWrapped()
    {
        return _wrapped;
    }

    public StructureCode getTypeCode()
    {
        return _wrapped.getTypeCode();
    }

    public Map getPropertySourceValues()
    {
        // A fresh map on each call, so writes to the returned map never reach the wrapped node's
        // map. A null source map gives an empty map.
        Map<Object, Object> values = new HashMap<Object, Object>();
        Map<?, ?> source = _wrapped.getPropertySourceValues();
        if( source != null )
        {
            for( Map.Entry<?, ?> entry : source.entrySet() )
            {
                Object key = entry.getKey();
                // Only the key is renamed. For example, {workshop9 INDEX → 3, name → x} becomes
                // {compiler INDEX → 3, name → x}.
                if( workshop9.sourceeditor.compiler.structure.IAuthorNode.INDEX.equals( key ) )
                    key = IAuthorNode.INDEX;
                values.put( key, entry.getValue() );
            }
        }
        return values;
    }

    public List getChildren()
    {
        // Built once, so later changes to the wrapped node's child list are not seen. A child that
        // is not a workshop9 IAuthorNode fails the cast with ClassCastException.
        if( _children == null )
        {
            _children = new ArrayList<IAuthorNode>();
            List<?> children = _wrapped.getChildren();
            if( children != null )
            {
                for( Object child : children )
                    _children.add( new TransAuthorNode( (workshop9.sourceeditor.compiler.structure.IAuthorNode) child ) );
            }
        }
        return _children;
    }

    public Object getCookie()
    {
        return _wrapped.getCookie();
    }
}
