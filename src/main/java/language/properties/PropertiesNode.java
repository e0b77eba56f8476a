/*
 * Parses a properties file in one pass during construction. The inner Lexer walks the text with a
 * single cursor and appends one PropertyNode per key/value entry to the child list; comment and
 * blank lines add nothing. The root always spans offsets 0 to the text's length. Its first token
 * is the first property's key token, or null when there are no properties. Callers get a read-only
 * view of the children.
 */
package language.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bea.compiler.IAstNode;
import com.bea.compiler.IToken;

/**
 * The root of a parsed properties file: its properties in file order. The text is read with the
 * rules of java.util.Properties.load: '#' and '!' comment lines, blank lines, a key ending at the
 * first unescaped '=', ':' or white space, a value running to the end of the logical line, and a
 * line ending in an odd number of backslashes continued on the next line (whose leading white
 * space is dropped).
 */
public class PropertiesNode implements IAstNode
{
    /** The node type of the properties root. */
    public static final int NODE_TYPE = 1;

    /**
     * Filled only by the Lexer during construction, in file order.
     */
    private final List<PropertyNode> _children = new ArrayList<PropertyNode>();
    private final int _length;

    public PropertiesNode( String text )
    {
        _length = text.length();
        // The Lexer is an inner class that writes straight into _children. This works because
        // field initializers have already created the list before the constructor body runs.
        new Lexer( text ).run();
    }

    /**
     * @return the PropertyNodes
     */
    public List getChildren()
    {
        return Collections.unmodifiableList( _children );
    }

    public int getStartingOffset()
    {
        return 0;
    }

    public int getEndingOffset()
    {
        return _length;
    }

    public int getNodeType()
    {
        return NODE_TYPE;
    }

    public IToken getFirstToken()
    {
        // Null for a file that holds only comments or blank lines.
        return _children.isEmpty() ? null : _children.get( 0 ).getFirstToken();
    }

    /**
     * Keeps one cursor, _i, shared by all the helpers. Each helper advances it and leaves it on
     * the first character it did not consume.
     */
    private class Lexer
    {
        private final String _text;
        private final int _n;
        private int _i;

        Lexer( String text )
        {
            _text = text;
            _n = text.length();
        }

        private boolean isBlank( char c )
        {
            // Space, tab and form feed separate parts within a line. Line ends are tested apart,
            // by isEol.
            return c == ' ' || c == '\t' || c == '\f';
        }

        private boolean isEol( char c )
        {
            return c == '\n' || c == '\r';
        }

        private void skipBlanks()
        {
            while( _i < _n && isBlank( _text.charAt( _i ) ) )
                _i++;
        }

        /** Steps over one line end (\n, \r or \r\n) at _i. */
        private void skipEol()
        {
            // A \r followed by \n is stepped over as one line end, and a lone \r or \n as one too.
            // Away from a line end this does nothing.
            if( _i < _n && _text.charAt( _i ) == '\r' )
                _i++;
            if( _i < _n && _text.charAt( _i ) == '\n' )
                _i++;
        }

        /** @return true, having stepped to the next line, when _i is at a backslash that ends the line */
        private boolean continuation()
        {
            // A backslash continues the line only when it is the last character of the text or
            // sits directly before a line end. The odd-backslash rule follows from escape
            // consuming a backslash together with the character after it, so the second backslash
            // of a doubled pair never reaches this test. Example: for "a\", newline, "  b", the
            // cursor steps over the backslash, the newline and both spaces and lands on b.
            if( _text.charAt( _i ) == '\\' && ( _i + 1 >= _n || isEol( _text.charAt( _i + 1 ) ) ) )
            {
                _i++;
                skipEol();
                skipBlanks();
                return true;
            }
            return false;
        }

        /** Appends the escape sequence at _i (a backslash) and steps over it. */
        private void escape( StringBuffer out )
        {
            // Reached only when continuation returned false, so at least one character follows the
            // backslash. The backslash and that character are consumed together.
            _i++;
            char c = _text.charAt( _i++ );
            switch( c )
            {
                case 't': out.append( '\t' ); break;
                case 'n': out.append( '\n' ); break;
                case 'r': out.append( '\r' ); break;
                case 'f': out.append( '\f' ); break;
                case 'u':
                    if( _i + 4 <= _n )
                    {
                        try
                        {
                            out.append( (char) Integer.parseInt( _text.substring( _i, _i + 4 ), 16 ) );
                            _i += 4;
                            break;
                        }
                        catch( NumberFormatException e )
                        {
                            // malformed: kept as written
                        }
                    }
                    out.append( 'u' );
                    break;
                default:
                    // Any other escaped character stands for itself. So \= puts = into a key
                    // without ending it, and a doubled backslash gives one backslash.
                    out.append( c );
            }
        }

        /**
         * Each pass starts a logical line after its leading blanks and consumes all of it: a bare
         * line end, a comment line, or one property.
         */
        void run()
        {
            while( _i < _n )
            {
                skipBlanks();
                // Blanks at the very end of the text end the loop without adding an empty
                // property.
                if( _i >= _n )
                    break;
                char c = _text.charAt( _i );
                if( isEol( c ) )
                {
                    skipEol();
                }
                else if( c == '#' || c == '!' )
                {
                    // A comment runs only to its line end; a trailing backslash does not continue
                    // it.
                    while( _i < _n && !isEol( _text.charAt( _i ) ) )
                        _i++;
                    skipEol();
                }
                else
                {
                    // readProperty always advances here, because the character at _i is neither a
                    // blank nor a line end. A line that starts with = or : gives a property with
                    // an empty key.
                    _children.add( readProperty() );
                }
            }
        }

        private PropertyNode readProperty()
        {
            int keyStart = _i;
            StringBuffer key = new StringBuffer();
            while( _i < _n )
            {
                char c = _text.charAt( _i );
                // The key ends at the first unescaped blank, line end, = or :. Escaped ones are
                // consumed by escape, so "a\ b=c" has the key "a b".
                if( isEol( c ) || isBlank( c ) || c == '=' || c == ':' )
                    break;
                if( c == '\\' )
                {
                    if( !continuation() )
                        escape( key );
                    continue;
                }
                key.append( c );
                _i++;
            }
            int keyEnd = _i;
            // The key token's text is the raw source, escapes and continuations included, and its
            // value is the resolved key. An empty key gives a token whose start equals its end.
            PropertyNode property = new PropertyNode( new PropertyNode.Token( keyStart, keyEnd,
                _text.substring( keyStart, keyEnd ), key.toString() ) );

            // separator: blanks, at most one '=' or ':', blanks
            skipBlanks();
            // A backslash at the line end before the separator is stepped over, so the = may sit
            // on the next line.
            if( _i < _n && _text.charAt( _i ) == '\\' && continuation() )
                skipBlanks();
            // Only one = or : counts as the separator: "a==b" gives the value "=b".
            if( _i < _n && ( _text.charAt( _i ) == '=' || _text.charAt( _i ) == ':' ) )
            {
                _i++;
                skipBlanks();
            }

            // value: one token per physical line
            int start = _i;
            StringBuffer value = new StringBuffer();
            while( _i < _n )
            {
                char c = _text.charAt( _i );
                if( isEol( c ) )
                    break;
                if( c == '\\' )
                {
                    // The backslash's own offset ends this physical line's piece. So the token's
                    // raw text leaves out the continuation backslash and the line break.
                    int end = _i;
                    if( continuation() )
                    {
                        // Example: "k=ab", backslash, newline, "  cd" gives the value tokens "ab"
                        // and "cd", which getValue joins to "abcd".
                        addValue( property, start, end, value );
                        start = _i;
                        value = new StringBuffer();
                    }
                    else
                    {
                        escape( value );
                    }
                    continue;
                }
                value.append( c );
                _i++;
            }
            // The last piece ends at the line end or at the end of the text.
            addValue( property, start, _i, value );
            // Consumes the line end so that run starts the next logical line cleanly.
            skipEol();
            return property;
        }

        private void addValue( PropertyNode property, int start, int end, StringBuffer value )
        {
            // A piece with no raw characters is dropped, such as an empty value or a continuation
            // line that is blank. A property with an empty value therefore has no value tokens at
            // all. A piece made only of escapes still counts, because its raw text is not empty.
            if( end > start )
                property.addValueToken( new PropertyNode.Token( start, end, _text.substring( start, end ),
                                                                value.toString() ) );
        }
    }
}
