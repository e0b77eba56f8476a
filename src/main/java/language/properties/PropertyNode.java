/*
 * Holds one parsed property as a list of tokens: the first entry is always the key, and the rest
 * are the value pieces in file order. getKey and getValue read the resolved values, and getValue
 * concatenates the pieces with nothing between them. The node's offsets run from the key's start
 * to the last token's end. Token pairs the raw text with the resolved value for one source range.
 */
package language.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bea.compiler.IAstNode;
import com.bea.compiler.IToken;

/**
 * One property of a properties file: its key token followed by its value tokens (one per
 * physical line of the value, continuation lines giving more than one).
 */
public class PropertyNode implements IAstNode
{
    /** The node type of a property, which PropertiesStructureHelper tests for. */
    public static final int NODE_TYPE = 2;

    private final Token _key;
    private final List<Token> _content = new ArrayList<Token>();

    PropertyNode( Token key )
    {
        _key = key;
        // The key sits at index 0 of _content. getValue skips it, and getEndingOffset falls back
        // to it when the property has no value.
        _content.add( key );
    }

    void addValueToken( Token token )
    {
        _content.add( token );
    }

    /**
     * @return the key with its escapes resolved
     */
    public String getKey()
    {
        return _key.getValue();
    }

    /**
     * @return the value with its escapes resolved and its continuation lines joined
     */
    public String getValue()
    {
        StringBuffer buf = new StringBuffer();
        // Starts at 1 to skip the key. With no value tokens the result is an empty string.
        for( int i = 1; i < _content.size(); i++ )
            buf.append( _content.get( i ).getValue() );
        return buf.toString();
    }

    /**
     * @return the key token, then the value tokens
     */
    public List getContent()
    {
        return Collections.unmodifiableList( _content );
    }

    public int getStartingOffset()
    {
        return _key.getStartingOffset();
    }

    public int getEndingOffset()
    {
        // With no value tokens, this is the key's end.
        return _content.get( _content.size() - 1 ).getEndingOffset();
    }

    public int getNodeType()
    {
        return NODE_TYPE;
    }

    public IToken getFirstToken()
    {
        return _key;
    }

    public String toString()
    {
        // Shows resolved text, not source: a key written as "a\ b" shows as "a b".
        return getKey() + "=" + getValue();
    }

    /**
     * A piece of source text: its range, its raw text and its value (escapes resolved).
     */
    public static class Token implements IToken
    {
        private final int _start;
        private final int _end;
        private final String _text;
        private final String _value;

        Token( int start, int end, String text, String value )
        {
            _start = start;
            _end = end;
            _text = text;
            _value = value;
        }

        public int getStartingOffset()
        {
            return _start;
        }

        public int getEndingOffset()
        {
            return _end;
        }

        /** @return the text as written in the file */
        public String getText()
        {
            return _text;
        }

        /** @return the text with its escapes resolved */
        public String getValue()
        {
            return _value;
        }

        public String toString()
        {
            return _value;
        }
    }
}
