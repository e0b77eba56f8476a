/*
 * Finds the prefixed 8.1 annotation tags in a javadoc comment and reads their attributes into
 * JavaDocTag and JavaDocAttribute objects. The comment text is first copied with its delimiters
 * and leading stars blanked, keeping every offset. Tags are then found by an '@' at a line start,
 * and each tag's body is stretched past any '::' value that contains such a line. parseTag reads
 * the attributes and logs malformed parts in the Result. The model-based parse reads under the
 * model's read lock and passes the comment's file offset through, so error positions are file
 * offsets.
 */
package workshop9.sourceeditor.compiler.javelinx.transitional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.util.Range;

/**
 * Parses the 8.1 annotations written as javadoc tags, such as
 * 
 * <pre>
 *   &#64;jws:operation timeout="5"
 *   &#64;jc:sql statement::
 *       SELECT * FROM T
 *   ::
 * </pre>
 * 
 * An annotation tag is a '@' at the start of a comment line followed by a prefixed name
 * ("prefix:name"); plain javadoc tags (&#64;param, &#64;return, ...) and inline tags are not
 * annotations and are skipped. A tag runs to the next tag or the end of the comment, and holds
 * attributes <code>name="value"</code>, <code>name='value'</code>, <code>name=value</code> or
 * <code>name::value::</code> (the last may span lines), separated by white space. Anything else
 * in a tag (a word without '=', a missing value, an unclosed quote) makes the result report an
 * error; the tag keeps the attributes that could be read.
 */
public class Parse81Annotations
{
    private Parse81Annotations()
    {
    }

    /**
     * The outcome of a parse: the tags in comment order and the problems found.
     */
    public static class Result implements CompilerSvc.IV8AnnotationParseResult
    {
        /**
         * Filled only by parse and parseTag in this class. getTags builds a fresh array on each
         * call.
         */
        private final List<JavaDocTag> _tags = new ArrayList<JavaDocTag>();
        private final List<String> _errors = new ArrayList<String>();

        public boolean hasError()
        {
            return !_errors.isEmpty();
        }

        public JavaDocTag[] getTags()
        {
            return _tags.toArray( new JavaDocTag[_tags.size()] );
        }

        /**
         * @return one message per malformed part, each naming its offset in the file
         */
        public List<String> getErrors()
        {
            return Collections.unmodifiableList( _errors );
        }
    }

    /**
     * Parses the text of the comment's full extent (delimiters included) in its document.
     */
    public static CompilerSvc.IV8AnnotationParseResult parse( V9JavaDocComment comment )
    {
        // A missing document, model or range, or an empty range after clipping, gives an empty
        // result with no errors rather than an exception.
        if( comment == null || !( comment.getDocument() instanceof ISourceDocument ) )
            return new Result();
        ISourceModel model = ( (ISourceDocument) comment.getDocument() ).getSourceModel();
        Range range = comment.getExtendedRange();
        if( model == null || range == null )
            return new Result();
        // The lock is held across all the model reads, so the length, the text and the line lookup
        // see one state. finally releases it on every path, including the early return for an
        // empty range.
        model.setReadLock( true );
        try
        {
            // Clipping keeps reads inside the model when a comment's range reaches past its
            // current length.
            int start = Math.max( 0, range.getStart() );
            int end = Math.min( model.getLength(), range.getEnd() );
            if( end <= start )
                return new Result();
            String text = model.getText( start, end - start );
            // The column is the offset minus its line's start: a comment at offset 104 on a line
            // starting at 100 gives 4.
            int lineStart = model.getLineByOffset( start ).getStartOffset();
            return parse( text, start - lineStart, start );
        }
        catch( BadLocationException e )
        {
            return new Result();
        }
        finally
        {
            model.setReadLock( false );
        }
    }

    /**
     * @param comment the comment text, with or without its delimiters and leading '*'s
     * @param startIndent the column at which the text starts in its line
     * @param startPosition the offset of the text in its file, used in error messages
     */
    public static CompilerSvc.IV8AnnotationParseResult parse( String comment, int startIndent, int startPosition )
    {
        Result result = new Result();
        if( comment == null )
            return result;
        // From here on, every index into text is also an index into the comment string, so
        // startPosition plus an index is a file offset.
        char[] text = blankDecoration( comment );
        int n = text.length;
        int i = 0;
        while( i < n )
        {
            // Each pass handles one tag: find its '@', read its name, find where its body ends,
            // then carry on from there. Text before the first tag, such as the description, is
            // skipped.
            int at = nextTagStart( text, i );
            if( at < 0 )
                break;
            int nameEnd = at + 1;
            // Name characters include ':', '-', '_' and '.', so "jws:operation" is read whole and
            // ends at the first blank.
            while( nameEnd < n && isNameChar( text[nameEnd] ) )
                nameEnd++;
            String name = new String( text, at + 1, nameEnd - at - 1 );
            // The body ends where the next line-start '@' begins, plain javadoc tags included, so
            // an @param line closes an annotation's body.
            int bodyEnd = nextTagStart( text, nameEnd );
            if( bodyEnd < 0 )
                bodyEnd = n;
            // a "::" value may contain a line starting with '@'; the tag then ends after it
            bodyEnd = Math.max( bodyEnd, skipDelimitedValues( text, nameEnd, bodyEnd ) );
            if( bodyEnd > n )
                bodyEnd = n;
            // A name counts only with a ':' after its first character and not at its end:
            // "jws:operation" is kept, while "param", ":x" and "jws:" are skipped. A skipped tag's
            // body is still stepped over.
            if( name.indexOf( ':' ) > 0 && !name.endsWith( ":" ) )
                result._tags.add( parseTag( result, name, text, nameEnd, bodyEnd, startPosition ) );
            // bodyEnd is always past at, because nameEnd is at least at + 1, so the loop always
            // advances.
            i = bodyEnd;
        }
        return result;
    }

    /**
     * Replaces the comment's delimiters and each line's leading '*'s with spaces, so offsets in
     * the result are offsets in the comment.
     */
    private static char[] blankDecoration( String comment )
    {
        // Works on a copy of the characters, so the length and every position stay as in the
        // string.
        char[] text = comment.toCharArray();
        int n = text.length;
        int start = 0;
        while( start < n && Character.isWhitespace( text[start] ) )
            start++;
        if( comment.startsWith( "/**", start ) )
        {
            text[start] = text[start + 1] = text[start + 2] = ' ';
        }
        int end = n;
        while( end > 0 && Character.isWhitespace( text[end - 1] ) )
            end--;
        if( end >= 2 && text[end - 1] == '/' && text[end - 2] == '*' )
            text[end - 1] = text[end - 2] = ' ';
        for( int i = 0; i < n; i++ )
        {
            // At each line start, the leading spaces and tabs are kept and the run of '*'s after
            // them becomes spaces. "   * @jws:x" becomes "     @jws:x", leaving the '@' as the
            // line's first non-blank.
            if( i == 0 || text[i - 1] == '\n' || text[i - 1] == '\r' )
            {
                int j = i;
                while( j < n && ( text[j] == ' ' || text[j] == '\t' ) )
                    j++;
                while( j < n && text[j] == '*' )
                    text[j++] = ' ';
            }
        }
        return text;
    }

    private static boolean isNameChar( char c )
    {
        return Character.isLetterOrDigit( c ) || c == ':' || c == '-' || c == '_' || c == '.';
    }

    /**
     * @return the offset of the next '@' that starts a line (after blanks), or -1
     */
    private static int nextTagStart( char[] text, int from )
    {
        // An '@' counts only when nothing but spaces and tabs precede it on its line and a letter
        // follows it. "a@b", "{@link" and a lone '@' are therefore passed over.
        for( int i = from; i < text.length; i++ )
        {
            if( text[i] != '@' )
                continue;
            int j = i - 1;
            while( j >= 0 && ( text[j] == ' ' || text[j] == '\t' ) )
                j--;
            if( ( j < 0 || text[j] == '\n' || text[j] == '\r' ) && i + 1 < text.length
                && Character.isLetter( text[i + 1] ) )
                return i;
        }
        return -1;
    }

    /**
     * @return the end of the last "::" value that opens before limit (or limit)
     */
    private static int skipDelimitedValues( char[] text, int from, int limit )
    {
        // Steps over quoted strings and "::" values, so a "::" inside quotes and an '@' line
        // inside a "::" value are not misread.
        int i = from;
        int end = limit;
        while( i < end - 1 )
        {
            char c = text[i];
            if( c == '"' || c == '\'' )
            {
                // A quote is only searched for up to the current limit; an unclosed one ends the
                // scan there.
                int close = indexOf( text, c, i + 1, end );
                i = close < 0 ? end : close + 1;
            }
            else if( c == ':' && text[i + 1] == ':' )
            {
                // The closing "::" is searched for in the whole text, not just up to the limit,
                // because the limit may have been cut by a line inside the value that looked like
                // a tag start. An unclosed value runs the tag to the end of the text.
                int close = indexOf2( text, i + 2, text.length );
                if( close < 0 )
                    return text.length;
                i = close + 2;
                // Example: a limit of 40 set by an '@' line inside a value that closes at 60
                // leaves i at 62, and the limit moves to the next tag start after 62.
                if( i > end )
                {
                    int next = nextTagStart( text, i );
                    end = next < 0 ? text.length : next;
                }
            }
            else
            {
                i++;
            }
        }
        return end;
    }

    private static int indexOf( char[] text, char c, int from, int to )
    {
        for( int i = from; i < to; i++ )
        {
            // A backslash skips the character after it, so an escaped quote does not close the
            // value.
            if( text[i] == '\\' )
                i++;
            else if( text[i] == c )
                return i;
        }
        return -1;
    }

    private static int indexOf2( char[] text, int from, int to )
    {
        // Stops at to - 1, so both colons of a match lie before to.
        for( int i = from; i < to - 1; i++ )
        {
            if( text[i] == ':' && text[i + 1] == ':' )
                return i;
        }
        return -1;
    }

    private static JavaDocTag parseTag( Result result, String name, char[] text, int from, int to, int base )
    {
        JavaDocTag tag = new JavaDocTag( null );
        tag.setName( name );
        // The tag's value is its whole trimmed body, kept alongside the attributes parsed from the
        // same range.
        tag.setValue( new String( text, from, to - from ).trim() );
        int i = from;
        while( i < to )
        {
            char c = text[i];
            if( Character.isWhitespace( c ) )
            {
                i++;
                continue;
            }
            int nameStart = i;
            while( i < to && isAttributeNameChar( text[i] ) )
                i++;
            // A character that can't start an attribute name, such as a stray '=' or ':', is
            // reported once and skipped, and parsing goes on after it.
            if( i == nameStart )
            {
                error( result, name, "unexpected '" + c + "'", base + i );
                i++;
                continue;
            }
            String attrName = new String( text, nameStart, i - nameStart );
            int j = i;
            while( j < to && ( text[j] == ' ' || text[j] == '\t' ) )
                j++;
            // A "::" value may follow the name after blanks, with no '=': "statement:: SELECT 1
            // ::" yields statement = "SELECT 1".
            if( j + 1 < to && text[j] == ':' && text[j + 1] == ':' )
            {
                int close = indexOf2( text, j + 2, to );
                if( close < 0 )
                {
                    error( result, name, "value of " + attrName + " not closed by ::", base + j );
                    // An unclosed "::" value keeps everything up to the body's end.
                    addAttribute( tag, attrName, new String( text, j + 2, to - j - 2 ).trim() );
                    i = to;
                }
                else
                {
                    addAttribute( tag, attrName, new String( text, j + 2, close - j - 2 ).trim() );
                    i = close + 2;
                }
                continue;
            }
            if( j >= to || text[j] != '=' )
            {
                // i already sits after the word, so the next word is tried next.
                error( result, name, "attribute " + attrName + " has no value", base + nameStart );
                continue;
            }
            j++;
            while( j < to && ( text[j] == ' ' || text[j] == '\t' ) )
                j++;
            // An '=' followed by white space, a line end or the body's end has no value. Parsing
            // resumes from the next non-blank character as a new attribute.
            if( j >= to || Character.isWhitespace( text[j] ) )
            {
                error( result, name, "attribute " + attrName + " has no value", base + nameStart );
                i = j;
                continue;
            }
            if( text[j] == '"' || text[j] == '\'' )
            {
                // The closing quote must match the opening one, so the apostrophe in a="it's" is
                // kept.
                int close = indexOf( text, text[j], j + 1, to );
                if( close < 0 )
                {
                    error( result, name, "value of " + attrName + " not closed", base + j );
                    addAttribute( tag, attrName, unescape( new String( text, j + 1, to - j - 1 ).trim() ) );
                    i = to;
                }
                else
                {
                    // A closed quoted value is not trimmed: the spaces in a=" x " are kept.
                    addAttribute( tag, attrName, unescape( new String( text, j + 1, close - j - 1 ) ) );
                    i = close + 1;
                }
            }
            else
            {
                // An unquoted value runs to the next white space, so timeout=5s gives "5s".
                int end = j;
                while( end < to && !Character.isWhitespace( text[end] ) )
                    end++;
                addAttribute( tag, attrName, new String( text, j, end - j ) );
                i = end;
            }
        }
        return tag;
    }

    private static boolean isAttributeNameChar( char c )
    {
        return Character.isLetterOrDigit( c ) || c == '-' || c == '_' || c == '.';
    }

    /**
     * Removes the backslashes that escape quotes and backslashes in a quoted value.
     */
    private static String unescape( String value )
    {
        if( value.indexOf( '\\' ) < 0 )
            return value;
        StringBuffer buf = new StringBuffer();
        for( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            // Only a backslash before a double quote, a single quote or another backslash is
            // removed. Any other backslash stays, together with the character after it.
            if( c == '\\' && i + 1 < value.length()
                && ( value.charAt( i + 1 ) == '"' || value.charAt( i + 1 ) == '\'' || value.charAt( i + 1 ) == '\\' ) )
                c = value.charAt( ++i );
            buf.append( c );
        }
        return buf.toString();
    }

    /**
     * A value spanning lines keeps its line breaks, each line without the blanks around it.
     */
    private static String joinLines( String value )
    {
        if( value.indexOf( '\n' ) < 0 && value.indexOf( '\r' ) < 0 )
            return value;
        StringBuffer buf = new StringBuffer();
        // Blank lines are dropped, so a "::" value opening on its tag's line starts with its first
        // line of text. A \r\n pair counts as one break, and every break is joined back as \n.
        for( String line : value.split( "\r\n|\r|\n" ) )
        {
            line = line.trim();
            if( line.length() == 0 )
                continue;
            if( buf.length() > 0 )
                buf.append( '\n' );
            buf.append( line );
        }
        return buf.toString();
    }

    private static void addAttribute( JavaDocTag tag, String name, String value )
    {
        JavaDocAttribute attribute = new JavaDocAttribute( null );
        attribute.setName( name );
        // Every value passes through joinLines, so quoted and "::" values spanning lines are
        // joined the same way.
        attribute.setValue( joinLines( value ) );
        tag.addChild( attribute );
    }

    private static void error( Result result, String tag, String message, int offset )
    {
        // Gives for example "@jws:operation: attribute timeout has no value (offset 120)". The
        // offset is the base plus the position in the comment text.
        result._errors.add( "@" + tag + ": " + message + " (offset " + offset + ")" );
    }
}
