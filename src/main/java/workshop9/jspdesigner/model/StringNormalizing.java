/*
 * Converts text into a simpler form, for example by decoding entities, dropping tags, collapsing
 * whitespace, unifying line breaks or stripping outer quotes, and keeps a map from each output
 * position back to a position in the input. Each ISimpleNormalizer turns the text at one position
 * into an Entity (how many input chars it uses, and which char it gives, if any). SimpleNormalizer
 * walks a string with one of them to build a NormalizedString. EscapeChain runs two normalizers in
 * sequence and composes their maps, so offsets still point into the first input. The matching
 * methods at the end use these maps to compare a DOM text node with text from a browser and report
 * where they stop agreeing, as offsets into each original string.
 */
package workshop9.jspdesigner.model;

import workshop9.jspdesigner.JspUtil;
import workshop9.jspdesigner.lang.HtmlEncoding;
import workshop9.lang.jsp.IDOMTextNode;

/**
 * Contains methods for converting entity references and special characters
 * such as &amp;lt; and &#x00a0; into single characters, and for dropping markup.
 *<br>
 * The result is a NormalizedString which contains the output from the
 * normalization process and an array of ints which maps each character of
 * the output back to a character in the input.
 *<br>
 * The normalization can be chained (i.e. run sequentially).  The index array
 * for subsequent normalizations maps back to the base string array.
 */
public class StringNormalizing 
{
    /**
     * Shared identity map (entry i holds i) that every NormalizedString built from a short
     * unchanged string points at, so no array is allocated for it.
     */
    private static int[]    s_rgichCache = new int[1000];
    static
    {
        for (int i = 0; i < s_rgichCache.length; i++)
            s_rgichCache[i] = i;
    }
    
    /**
     * Result of one ISimpleNormalizer step.
     */
    public static class Entity
    {
        /**
         * Count of source chars this entity uses. It must be at least 1, or SimpleNormalizer's
         * loop never moves forward.
         */
        public  int _cchSource; 
        
        /**
         * Output char for the entity. The value 0 means the entity produces no output at all, as
         * for a dropped tag.
         */
        public  char    _chValue;   
    }
    
    public interface ISimpleNormalizer
    {
        /**
         * Fills entityResult for the token that starts at ich; ich is always less than
         * str.length() when SimpleNormalizer calls it.
         */
        void getNextEntity(String str, int ich, Entity entityResult);
    }

    public interface INormalizer
    {
        abstract NormalizedString normalizeString(String str);
    }
    
    /**
     * Output text with a map back to the source: _rgich[i] is the source offset where result char
     * i starts, and _rgich[length()] is where the covered source ends. The map has at least
     * length()+1 entries and never decreases.
     */
    public static class NormalizedString
    {
        private String  _strSource; 
        private int[]   _rgich;     
        private String  _strResult; 
        
        public NormalizedString(String strSource)
        {
            _strSource = strSource;
            _strResult = strSource;
            // A strict less-than is needed, because the map needs length+1 entries and the cache
            // holds 1000, so a 999-char string is the longest that fits.
            if (_strSource.length() < s_rgichCache.length)
            {
                _rgich = s_rgichCache;
            }
            else
            {
                _rgich = new int[_strSource.length()+1];
                for (int i = 0; i < _rgich.length; i++)
                    _rgich[i] = i;
            }
        }
        
        public NormalizedString(String strSource, int[] rgich, String strResult)
        {
            _strSource = strSource; 
            _rgich = rgich; 
            _strResult = strResult; 
        }
        
        /**
         * Empty shell: _strResult stays null, so length() and charAt() throw until a caller sets
         * the fields, as EscapeChain.normalize and the quote normalizer do.
         */
        public NormalizedString()
        {
            _strResult = null; 
            _strSource = null; 
            _rgich = new int[] {0}; 
        }
        
        public char charAt(int ich)
        {
            return _strResult.charAt(ich);
        }

        public int length()
        {
            return _strResult.length();
        }
        
        public String toString()
        {
            return _strResult;
        }
        
        /**
         * Only shortens and leaves the map alone, so the entries past the new length stay valid
         * for getSourceLength.
         */
        public void setLength(int cch)
        {
            if (cch < _strResult.length())
                _strResult = _strResult.substring(0, cch);
        }
        
        public int ichInResult(int ichInSource)
        {
            // Scans down to the last result char whose source start is at or before ichInSource. A
            // position inside an entity maps to that entity's char: in "a&lt;b", source 3 gives
            // result 1. Starting at min() relies on normalization never lengthening the text.
            for (int ich = Math.min(ichInSource, length()); ich >= 0; ich--)
                if (_rgich[ich] <= ichInSource)
                    return ich;
            // Reached only when no entry is at or before ichInSource, for example a negative
            // offset.
            return 0;
        }
        
        public int ichInSource(int ichInResult)
        {
            return _rgich[ichInResult];
        }
        
        /**
         * Keeps only the result chars that start before source offset cch. With "a&lt;b" (map
         * [0,1,5,6]), cch 3 falls inside the entity, ichInResult gives 1, and the result becomes
         * "a", so a cut inside an entity drops the whole entity.
         */
        public void setSourceLength(int cch)
        {
            setLength(ichInResult(cch));
        }
        
        /**
         * Source start of the result char after the one covering ich. For "a&lt;b", ich 1 gives
         * result 2 and source 5, so it steps over the whole entity.
         */
        int ichSourceNext(int ich)
        {
            int ichResult = ichInResult(ich);
            ichResult++;
            return ichInSource(ichResult);
        }

        int ichSourcePrev(int ich)
        {
            int ichResult = ichInResult(ich);
            ichResult--;
            return ichInSource(ichResult);
        }

        /**
         * Source offset where the current result ends. After setLength it reports how much of the
         * source the kept text still covers.
         */
        public int getSourceLength()
        {
            return _rgich[_strResult.length()];
        }
        
        /**
         * Always returns true, so the whole check can be placed inside an assert statement and
         * costs nothing when assertions are off.
         */
        public boolean assertValid()
        {
            assert(_rgich.length >= _strResult.length()+1);
            for (int i = 1; i <= _strResult.length(); i++)
            {
                assert(_rgich[i] >= _rgich[i-1]);
                assert(_rgich[i] <= _strSource.length());
            }
              
            return true;  
        }
    }
    
    public static class SimpleNormalizer implements INormalizer
    {
        ISimpleNormalizer _simpleNormalizer;
        
        protected void append(String strSource, StringBuffer buf, int[] rgich, int ichStart, int ichEnd)
        {
            // Output position where the copied run begins; map slots are written relative to it.
            int cch = buf.length();
            buf.append(strSource.substring(ichStart, ichEnd));
            for (int i = ichStart; i <= ichEnd; i++)
            {
                // The loop is inclusive of ichEnd, so it also fills the slot for the next output
                // char. A replacement char appended afterwards therefore maps to the start of its
                // entity. For example, "a&lt;b" gives "a<b" with map [0,1,5,6].
                rgich[cch + i - ichStart] = i; 
            }
        }
        
        public SimpleNormalizer(ISimpleNormalizer simpleNormalizer)
        {
            _simpleNormalizer = simpleNormalizer;
        }
        
        /**
         * Copies runs of unchanged text and writes one replacement char per changed entity. No
         * buffer or map is created until the first change.
         */
        public NormalizedString normalizeString(String str)
        {
            int[] rgich = null;
            StringBuffer bufResult = null;
            int ichLast = 0;
            Entity entity = new Entity();
            int ichSource = 0;
            while (ichSource < str.length())
            {
                _simpleNormalizer.getNextEntity(str, ichSource, entity);
                // A one-char entity that yields the same char counts as unchanged. For example, a
                // single space under the whitespace normalizer only advances ichSource.
                if (entity._cchSource != 1 || entity._chValue != str.charAt(ichSource))
                {
                    if (bufResult == null)
                    {
                        bufResult = new StringBuffer(str.length());
                        // Sized for the source length, because every entity uses at least one char
                        // and gives at most one.
                        rgich = new int[str.length()+1];
                    }
                    // Flushes the unchanged run before the entity. Its inclusive map loop sets the
                    // slot for the replacement char to the entity's start.
                    append(str, bufResult, rgich, ichLast, ichSource);
                    // When nothing is appended, the next append overwrites that slot. So "x<b>y"
                    // gives "xy" with map [0,4,5], and 'y' maps to its own offset.
                    if (entity._chValue != 0)
                        bufResult.append(entity._chValue);
                    ichSource = ichSource + entity._cchSource;
                    ichLast = ichSource;
                }
                else
                {
                    ichSource++;
                }
              
            }
            // No entity changed anything, so the result is the input with an identity map.
            if (bufResult == null)
                return new NormalizedString(str);
            // The final run also writes the end slot, so _rgich[length()] equals str.length().
            append(str, bufResult, rgich, ichLast, str.length());
            return new NormalizedString(str, rgich, bufResult.toString());
        }
    }
    
    /**
     * Runs _n1 and then _n2 on its output. The result maps straight back to the string given to
     * _n1.
     */
    public static class EscapeChain implements INormalizer
    {
        INormalizer _n1, _n2;
        
        public EscapeChain(INormalizer n1, INormalizer n2)
        {
            _n1 = n1;
            _n2 = n2;
        }
    
        public NormalizedString normalizeString(String str)
        {
            NormalizedString ret1 = _n1.normalizeString(str);
            return normalize(ret1, _n2);
        }
        
        /**
         * Looks up each of the second map's entries in the first map. For the quote then entity
         * chain on "'a&amp;b'", the first map is [1..8], the second is [0,1,6,7], and the composed
         * map is [1,2,7,8].
         */
        static NormalizedString normalize(NormalizedString input, INormalizer n2)
        {
            NormalizedString ret2 = n2.normalizeString(input._strResult);
            NormalizedString ret = new NormalizedString();
            ret._strSource = input._strSource;
            ret._strResult = ret2._strResult;
            // Always sized exactly result length+1, whatever array either stage used.
            ret._rgich = new int[ret2._strResult.length()+1];
            for (int i = 0; i < ret._rgich.length; i++)
                ret._rgich[i] = input._rgich[ret2._rgich[i]];
            return ret;
        }
    }
    
    /**
     * Removes "<...>" spans whose first char after '<' is '/', '!', a letter or a digit, and
     * returns nothing for them. Any other '<', or one with no later '>', stays as a literal char.
     */
    static ISimpleNormalizer s_markupIgnorer =  new ISimpleNormalizer()
    {
        public void getNextEntity(String str, int ich, Entity entityResult)
        {
            char ch = str.charAt(ich);
            entityResult._cchSource = 1;
            entityResult._chValue = ch;
            if (ch != '<')
                return;
            int ichGT = str.indexOf(">", ich+1);
            if (ichGT < 0)
                return;
            // Because a '>' was found at ich+1 or later, the char at ich+1 exists.
            char chNext = str.charAt(ich+1);
            if (chNext == '/' ||
                chNext == '!' ||
                Character.isLetterOrDigit(chNext))
            {
                              
            }
            else
            {
                return; //  Don't build off of this, just ignore
            }
            entityResult._cchSource = ichGT - ich + 1;
            entityResult._chValue = 0;
        }
    };
    
    /**
     * Decodes "&...;" through HtmlEncoding.decodeEntity, using everything up to the next ';'. Only
     * a decode to exactly one char is taken; otherwise the '&' passes through as a plain char.
     */
    static ISimpleNormalizer    s_htmlNormalizer = new ISimpleNormalizer()
    {
        public void getNextEntity(String str, int ich, Entity entityResult)
        {
            char ch = str.charAt(ich);
            if (ch == '&')
            {
                int ichSemi = str.indexOf(";", ich);
                if (ichSemi >= 0)
                {
                    
                    String strResult = HtmlEncoding.decodeEntity(str.substring(ich, ichSemi+1));
                    if (strResult != null && strResult.length() == 1)
                    {
                        entityResult._cchSource = ichSemi - ich + 1;
                        entityResult._chValue = strResult.charAt(0);
                        return;
                    }
                }
            }
            entityResult._cchSource = 1;
            entityResult._chValue = ch;
        }
    };
    
    /**
     * Turns a run of space, tab, CR or LF into one ' ', so "a \t\nb" becomes "a b" with map
     * [0,1,4,5].
     */
    static ISimpleNormalizer s_whitespaceNormalizer = new ISimpleNormalizer()
    {
        public void getNextEntity(String str, int ich, Entity entityResult)
        {
            char ch = str.charAt(ich);
            entityResult._cchSource = 1;
            int ichCur = ich;
            if (isWhitespace(str.charAt(ichCur)))
            {
                entityResult._chValue = ' ';
                ichCur++;
                while (ichCur < str.length() && isWhitespace(str.charAt(ichCur)))
                {
                    ichCur++;
                    entityResult._cchSource++;
                }
                // At the start of the string, also absorb a following non-breaking space
                if (ich == 0 && ichCur < str.length() && str.charAt(ichCur) == '\u00a0')
                {
                    ichCur++;
                    entityResult._cchSource++;
                }
            }
            else 
            {
                entityResult._chValue = ch;
            }
        }
    };
    
    /**
     * Strips one pair of matching outer quotes of the same kind. Because && binds tighter than ||,
     * the third test reads "the first char is neither quote". A lone quote or "'ab\"" is returned
     * unchanged.
     */
    static INormalizer   s_quoteNormalizer = new INormalizer() 
    {
        public NormalizedString normalizeString(String str)
        {
            if (str.length() < 2 || 
                str.charAt(0) != str.charAt(str.length()-1) ||
                str.charAt(0) != '"' && str.charAt(0) != '\'')
            {
                return new NormalizedString(str);
            }
            NormalizedString nstr = new NormalizedString();
            // One entry per kept char plus the end slot, each shifted by one. "'ab'" gives "ab"
            // with map [1,2,3], so the end points at the closing quote.
            nstr._rgich = new int[str.length()-1];
            for (int i = 0; i < nstr._rgich.length; i++)
                nstr._rgich[i] = i+1;
            nstr._strResult = str.substring(1, str.length()-1);
            nstr._strSource = str;
            return nstr;
        }
    };
    
    /**
     * Makes CRLF or a lone CR a single LF. A CRLF pair uses two source chars.
     */
    static INormalizer s_crlfNormalizer = new SimpleNormalizer(new ISimpleNormalizer() 
    {
        public void getNextEntity(String str, int ich, Entity entityResult)
        {
            char ch = str.charAt(ich);
            entityResult._chValue = ch;
            entityResult._cchSource = 1;
            if (ch == '\r')
            {
                entityResult._chValue = '\n';
                if (ich < str.length()-1 &&
                    str.charAt(ich+1) == '\n')
                {
                    entityResult._cchSource = 2;
                }
            }
            else if (ch == '\n')
            {
                entityResult._chValue = '\n';
            }
        }
    });
    
    static INormalizer  s_browserNormalizer;
    
    static INormalizer  s_domNormalizer;
    
    static INormalizer  s_textAttributeNormalizer;
    
    public static INormalizer  s_textValueNormalizer;
    
    static INormalizer  s_ICEPreTextNormalizer;
    
    /**
     * Line-break handling for preformatted text: form feed becomes LF, CRLF and LFCR pairs become
     * one LF, a lone CR becomes LF, and tab becomes a space. Other whitespace is kept as it is.
     */
    static INormalizer s_ICEPreNormalizer = new SimpleNormalizer(new ISimpleNormalizer() 
    {
        public void getNextEntity(String str, int ich, Entity entityResult)
        {
            char ch = str.charAt(ich);
            entityResult._chValue = ch;
            entityResult._cchSource = 1;
            // This is a separate if; '\f' matches none of the branches below, so its '\n' value
            // stands.
            if (ch == '\f')
            {
                entityResult._chValue = '\n';
            }
            if (ch == '\r')
            {
                entityResult._chValue = '\n';
                if (ich < str.length()-1 &&
                    str.charAt(ich+1) == '\n')
                {
                    entityResult._cchSource = 2;
                }
            }
            else if (ch == '\n')
            {
                entityResult._chValue = '\n';
                if (ich < str.length()-1 &&
                    str.charAt(ich+1) == '\r')
                {
                    entityResult._cchSource = 2;
                }
            }
            else if (ch == '\t')
            {
                entityResult._chValue = ' ';
            }
        }
    });
    
    // Chained normalizers, built once their parts are initialized
    static
    {
        s_browserNormalizer = new SimpleNormalizer(s_whitespaceNormalizer);
        // Markup is dropped before entities are decoded, so "&lt;b&gt;" stays as text instead of
        // becoming a tag. Whitespace is collapsed last, so whitespace produced by entities
        // collapses too.
        s_domNormalizer = new EscapeChain(new SimpleNormalizer(s_markupIgnorer),
                new EscapeChain(new SimpleNormalizer(s_htmlNormalizer), s_browserNormalizer));
        // Attribute text: the outer quotes come off first so that the map shifts by one, then
        // entities are decoded, then line breaks are unified.
        s_textAttributeNormalizer = new EscapeChain(new EscapeChain(s_quoteNormalizer,
                new SimpleNormalizer(s_htmlNormalizer)), s_crlfNormalizer);
        s_textValueNormalizer = new EscapeChain(new SimpleNormalizer(s_htmlNormalizer), s_crlfNormalizer);
        // Entities are decoded before the pre rules run, so a decoded tab or CR is also converted.
        s_ICEPreTextNormalizer = new EscapeChain(new SimpleNormalizer(s_htmlNormalizer), s_ICEPreNormalizer);
    }
    
    /**
     * Picks a chain by tag name, ignoring case. Text in input, pre, textarea, xmp and listing
     * keeps its whitespace. xmp and listing skip entity decoding as well. All other tags use the
     * DOM chain, which collapses whitespace.
     */
    public static NormalizedString normalizeTextNode(IDOMTextNode node, String strTagName, boolean fInitialWhitespaceSignificant)
    {
        String strValue = node.getNodeValue();
        if ("input".equalsIgnoreCase(strTagName))
            return s_textAttributeNormalizer.normalizeString(strValue);
        if ("pre".equalsIgnoreCase(strTagName) || "textarea".equalsIgnoreCase(strTagName))
            return s_ICEPreTextNormalizer.normalizeString(strValue);
        if ("xmp".equalsIgnoreCase(strTagName) || "listing".equalsIgnoreCase(strTagName))
            return s_ICEPreNormalizer.normalizeString(strValue);
        NormalizedString ret = s_domNormalizer.normalizeString(strValue);
        // The DOM chain is an EscapeChain, so ret._rgich has exactly length+1 entries and the
        // trimmed map below is exactly the right size.
        if (ret.length() > 0 && ret.charAt(0) == ' ' && !fInitialWhitespaceSignificant)
        {
            // Drops map entry 1 but keeps entry 0, so the first kept char starts where the dropped
            // space started. "  hi" gives " hi" [0,2,3,4], and that becomes "hi" [0,3,4].
            int[] rgichNew = new int[ret._rgich.length-1];
            rgichNew[0] = ret._rgich[0];
            System.arraycopy(ret._rgich, 2, rgichNew, 1, rgichNew.length-1);
            return new NormalizedString(ret._strSource, rgichNew, ret._strResult.substring(1)); 
        }
        return ret; 
    }
    
    /**
     * Browser text only has its line breaks unified; its whitespace is left for the matcher to
     * handle.
     */
    public static NormalizedString normalizeBrowserString(String str)
    {
        return s_crlfNormalizer.normalizeString(str);
    }
    
    public static NormalizedString normalizeWhitespace(String str)
    {
        return s_browserNormalizer.normalizeString(str);
    }
    
    /**
     * Only these four ASCII chars count. Form feed and U+00A0 do not.
     */
    static boolean isWhitespace(char ch)
    {
        return (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n');
    }
    
    public static boolean isWhitespace(String str)
    {
        for (int i = 0; i < str.length(); i++)
        {
            if (!isWhitespace(str.charAt(i)))
                return false;
        }
        // Also true for the empty string.
        return true;
    }
    
    /**
     * Turns each word, together with the separators next to it, into a single 'X', so two strings
     * can be compared by word count and the map gives word boundaries.
     */
    static abstract class AbstractWordNormalizer implements ISimpleNormalizer
    {
        abstract int ichNextBreak(String str, int ichIn); 
        
        // Collapses each word up to the next break into a single 'X'
        public void getNextEntity(String str, int ichIn, Entity entityResult)
        {
            entityResult._cchSource = ichNextBreak(str, ichIn)-ichIn;
            entityResult._chValue = 'X';
        }
    }
    
    static INormalizer s_wordNormalizerForwards = new SimpleNormalizer(new AbstractWordNormalizer()
    {    
        int ichNextBreak(String str, int ichIn)
        {
            int ich;
            boolean fFoundSpace = false;
            for (ich = ichIn; ich < str.length(); ich++)
            {
                // Any char that cannot be part of a Java identifier counts as a separator. The
                // word runs up to the start of the next identifier char, so "foo, bar" gives "XX"
                // with map [0,5,8].
                boolean fSpace = !Character.isJavaIdentifierPart(str.charAt(ich));
                if (fSpace)
                    fFoundSpace = true;
                else
                {
                    if (fFoundSpace)
                    {
                        return ich;
                    }
                }
            }
            return str.length();
        }
    });
 
    /**
     * Separators come before the word, and the break falls at the first separator after identifier
     * chars, so "foo, bar" splits as "foo" and ", bar".
     */
    static INormalizer s_wordNormalizerBackwards = new SimpleNormalizer(new AbstractWordNormalizer()
    {    
        int ichNextBreak(String str, int ichIn)
        {
            int ich;
            boolean fFoundAlpha = false;
            for (ich = ichIn; ich < str.length(); ich++)
            {
                boolean fAlpha = Character.isJavaIdentifierPart(str.charAt(ich));
                if (fAlpha)
                    fFoundAlpha = true;
                else
                {
                    if (fFoundAlpha)
                    {
                        return ich;
                    }
                }
            }
            return str.length();
        }
    });

    
    /**
     * A non-breaking space compares equal to a plain space.
     */
    static char normalizeCharForComparison(char ch)
    {
        if (ch == '\u00a0')
            return ' ';
        return ch;
    }
    
    /**
     * @return ichStart, ichBrowserStart
     */
    public static int[] MatchCharactersIgnoreWhitespace(IDOMTextNode node, int ichNode, String strFromBrowserIn, String strTagName)
    {
        // The DOM text is normalized according to its enclosing tag, and the browser text only has
        // its line breaks unified. The result holds the source offsets in the node value and in
        // strFromBrowserIn where matching stopped.
        NormalizedString nstrFromDOM = normalizeTextNode(node, strTagName, JspUtil.isInitialWhitespaceSignificant(node));
        NormalizedString nstrFromBrowser = normalizeBrowserString(strFromBrowserIn);
        assert(nstrFromDOM.assertValid());
        assert(nstrFromBrowser.assertValid());
        return MatchCharactersIgnoreWhitespace(nstrFromDOM, ichNode, nstrFromBrowser);
    }
    
    /**
     * Walks both strings together while their chars match. An ichNode other than -1 limits the DOM
     * text to the source before that offset. The returned pair holds source offsets, not result
     * offsets.
     */
    public static int[] MatchCharactersIgnoreWhitespace(NormalizedString nstrFromDOM, int ichNode, NormalizedString nstrFromBrowser)
    {
        if (ichNode != -1)
        {
            // The copy shares the map and strings, but setLength assigns a new result only on the
            // copy, so the caller's object stays the same.
            nstrFromDOM = new NormalizedString(nstrFromDOM._strSource, nstrFromDOM._rgich, nstrFromDOM._strResult);
            nstrFromDOM.setSourceLength(ichNode); // Truncate the result at source offset ichNode
        }
        int ichDOM = 0;
        int ichBrowser = 0;
        boolean fFirst = true;
        while (ichDOM != nstrFromDOM.length())
        {
            if (ichBrowser == nstrFromBrowser.length())
            {
                if (ichNode != -1 && isWhitespace(nstrFromDOM.charAt(ichDOM)))  // If we're looking for a match possibly ignorable whitespace
                    ichDOM++;
                break;
            }
            // Only at the first position, one whitespace char is skipped on the side that has it
            // when the chars differ, so " a b" matches "a b" and gives [3,4].
            if (fFirst)
            {
                fFirst = false;
                if (normalizeCharForComparison(nstrFromBrowser.charAt(ichBrowser)) != 
                    normalizeCharForComparison(nstrFromDOM.charAt(ichDOM)))
                {
                    if (isWhitespace(nstrFromBrowser.charAt(ichBrowser)))
                        ichBrowser++;
                    if (isWhitespace(nstrFromDOM.charAt(ichDOM)))
                        ichDOM++;
                }
            }
            // Also covers the case where the skip above used up the last DOM char.
            if (ichDOM == nstrFromDOM.length() ||
                ichBrowser == nstrFromBrowser.length() ||
                normalizeCharForComparison(nstrFromBrowser.charAt(ichBrowser)) != 
                normalizeCharForComparison(nstrFromDOM.charAt(ichDOM)))
            {
                break;
            }
            ichDOM++;  // advance
            ichBrowser++;  
        }
        return new int[] {nstrFromDOM._rgich[ichDOM], nstrFromBrowser._rgich[ichBrowser]}; // recover indexes
    }
}
