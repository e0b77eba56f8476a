/*
 * Bridges the compiler's IStructureBuilder calls to a workshop9 ILanguageBuilder. createNode wraps
 * each returned node in a TransNode. setProperty and addChild unwrap their TransNode arguments
 * before delegating, so the language builder only ever sees its own nodes. A null node argument
 * turns setProperty or addChild into a no-op.
 */
package workshop9.sourceeditor.compiler.javelinx.transitional.structure;

import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.wlw.lang.StructureCode;

import workshop9.sourceeditor.compiler.ILanguageBuilder;

/**
 * Lets the compiler build a workshop9 element tree: each call is passed to the document's
 * language builder, with the nodes it returns wrapped in TransNodes and unwrapped again on the way
 * back. Without a language builder no tree is built: nodes are null and the other calls do
 * nothing.
 */
public class TransBuilder implements IStructureBuilder
{
    private final ILanguageBuilder _builder;

    public TransBuilder( ILanguageBuilder builder )
    {
        _builder = builder;
    }

    public IStructureNode createNode( StructureCode typeCode, Object cookie )
    {
        if( _builder == null )
            return null;
        workshop9.sourceeditor.compiler.structure.IStructureNode node = _builder.createNode( typeCode, cookie );
        // A null node from the language builder stays null, and setProperty and addChild then
        // ignore it.
        return node == null ? null : new TransNode( node );
    }

    public void setProperty( IStructureNode node, StructureCode propertyCode, Object value )
    {
        if( _builder == null || node == null )
            return;
        _builder.setProperty( unwrap( node ), propertyCode, value );
    }

    public void addChild( IStructureNode parent, IStructureNode child )
    {
        if( _builder == null || parent == null || child == null )
            return;
        _builder.addChild( unwrap( parent ), unwrap( child ) );
    }

    /**
     * Accepts only TransNodes, so a node from any other builder fails with
     * IllegalArgumentException. A TransNode that wraps something other than a workshop9 structure
     * node, such as a source element, fails the cast with ClassCastException instead.
     */
    private static workshop9.sourceeditor.compiler.structure.IStructureNode unwrap( IStructureNode node )
    {
        if( node instanceof TransNode )
            return (workshop9.sourceeditor.compiler.structure.IStructureNode) ( (TransNode) node ).getWrapped();
        throw new IllegalArgumentException( "not a node of this builder: " + node );
    }
}
