/*
 * Builds a structure tree from a parsed properties AST and maps structure nodes back to source
 * offsets, while every edit and source-value operation throws UnsupportedOperationException.
 * createStructure casts the AST root to a PropertiesNode and hands it to buildProperties, which
 * creates one PROPERTIES node and adds one PROPERTY child per root child, in order. Each AST node
 * is stored as the cookie of its structure node, and that cookie is how both getRangeInSource
 * methods find the offsets again. createStructure needs a non-null AST with a root.
 */
package language.properties;

import com.bea.compiler.IAst;
import com.bea.compiler.IAstNode;
import com.bea.compiler.IToken;
import com.bea.compiler.client.IAuthorNode;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.compiler.client.StructureHelper;
import com.bea.language.properties.IPropertiesStructure;
import com.bea.wlw.lang.StructureCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for IPropertiesStructure. Builds the structure of a properties file and
 * maps structure nodes back to source ranges; edit operations are not supported.
 */
public final class PropertiesStructureHelper extends StructureHelper implements
        IPropertiesStructure {

    /**
     * Shared instance holding no AST, so through it only methods that never read _propertiesAst,
     * such as the getRangeInSource pair, can do useful work.
     */
    public static PropertiesStructureHelper INSTANCE = new PropertiesStructureHelper(null);

    final IAst _propertiesAst;

    public PropertiesStructureHelper( IAst propertiesAst )
    {
        _propertiesAst = propertiesAst;
    }

    public Object getSourceValue( IStructureNode node, StructureCode propCode )
    {
        // not worrying about these operations right now
        throw new UnsupportedOperationException();
    }

    @Override
    public EditInfo replaceProperty( IAuthorNode oldNode, StructureCode propName, Object propertyValue )
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public EditInfo removeChild( IAuthorNode childNode )
    {
        throw new UnsupportedOperationException();
    }

    public EditInfo replaceNode( IStructureNode oldNode, IAuthorNode newNode )
    {
        // not worrying about these operations right now
        throw new UnsupportedOperationException();
    }

    @Override
    public EditInfo addChild( IStructureNode targetNode, IAuthorNode newNode, int childIndex, String indentation )
    {
        throw new UnsupportedOperationException();
    }

    private IStructureNode buildProperties( PropertiesNode prop, IStructureBuilder builder )
    {
        // The PropertiesNode becomes the cookie here, which lets getRangeInSource cast it back to
        // an IAstNode for offsets.
        IStructureNode sn = builder.createNode( PROPERTIES, prop );

        final List kids = prop.getChildren();
        for ( int i = 0, len = kids.size(); i < len; i++ )
        {
            // Each root child is cast to PropertyNode, so a child of any other type raises
            // ClassCastException.
            final PropertyNode kid = (PropertyNode) kids.get( i );
            builder.addChild( sn, buildProperty( kid, builder ) );
        }

        return sn;
    }

    private IStructureNode buildProperty( PropertyNode prop, IStructureBuilder builder )
    {
        IStructureNode sn = builder.createNode( PROPERTY, prop );

        // Token 0 of the content is not used for the value, because the key comes from getKey
        // instead.
        final List tokens = prop.getContent();

        // Key
        builder.setProperty( sn, KEY, prop.getKey() );

        // Value
        final List values = new ArrayList();
        // Starting at index 1 copies the remaining tokens in order, so content [k, t1, t2] gives
        // VALUE [t1, t2], and content with only one token gives an empty list.
        for(int i=1, len = tokens.size(); i < len; i++)
        {
            values.add( tokens.get( i ) );
        }

        builder.setProperty( sn, VALUE, values );

        return sn;
    }

    public IStructureNode createStructure( IStructureBuilder builder )
    {
        assert _propertiesAst != null && _propertiesAst.getRoot( ) != null;
        return buildProperties( (PropertiesNode) _propertiesAst.getRoot(), builder );
    }

    @Override
    public Range[] getRangeInSource( IStructureNode node )
    {
        node.getTypeCode();
        // The whole node's range runs from its AST node's starting offset to its ending offset.
        IAstNode cookie = (IAstNode) node.getCookie();
        return new Range[] { new Range( cookie.getStartingOffset( ),
                                        cookie.getEndingOffset( ) ) };
    }

    @Override
    public Range[] getRangeInSource( IStructureNode node,
                                     StructureCode propName)
    {
        node.getTypeCode();
        final IAstNode cookie = (IAstNode) node.getCookie();
        final int nodeType  = cookie.getNodeType();

        // Only cookies whose getNodeType returns 2 get key or value ranges, and the key range
        // spans just the first token.
        if (propName == KEY && nodeType == 2){
            //single range
            return new Range[] {
                    new Range( cookie.getFirstToken().getStartingOffset(),
                               cookie.getFirstToken().getEndingOffset())
            };
        } else if (propName == VALUE && nodeType == 2 ){
            PropertyNode p = (PropertyNode) cookie;
            List tokens = p.getContent();
            // Missing content, or content holding only the key token, yields null rather than an
            // empty array.
            if (tokens == null || tokens.size() <= 1){
                return null;
            }

            // one range from the first value token to the last
            Range range = new Range( ((IToken) tokens.get(1)).getStartingOffset(),
                                     ((IToken) tokens.get(tokens.size() - 1)).getEndingOffset());
            // Value tokens from index 1 to the last form one range, matching the VALUE list that
            // buildProperty sets.
            return new Range[] { range };
        }
        // Any other property code or node type yields null.
        return null;
    }
}
