/*
 * Converts between plain text and HTML character references. decodeString scans a string for '&'
 * and hands each '&...;' span to decodeEntity. decodeEntity resolves decimal numeric references
 * itself and looks named references up in the static entityMap, which is filled once when the
 * class loads. Any span it cannot resolve leaves the '&' in the output, and scanning resumes just
 * after it. encodeText and encodeAttribute go the other way, rewriting characters that matter in
 * markup through StringUtil.replaceAll; the attribute form also turns double quotes into &quot;.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.StringUtil;

import java.util.HashMap;

/**
 * Has only static members and no per-instance state, so every caller shares the single entityMap.
 */
public class HtmlEncoding {
	/**
	 * Raw HashMap from an entity name, without the leading '&' or trailing ';', to the String it
	 * decodes to. Lookups use String equality, so they are case-sensitive: "Agrave" and "agrave"
	 * are separate keys, and "AGRAVE" would not be found. The field is neither final nor private,
	 * but in this class only the static initializer writes to it. Once that is done, decodeEntity
	 * only reads it.
	 */
	static HashMap entityMap = new HashMap();

	/**
	 * Runs once, during class initialization, before any static method can read the map, so no
	 * lookup ever sees a half-built table. HashMap.put replaces the value for an existing key. A
	 * key written more than once therefore keeps only the value from its last put, and adding or
	 * reordering lines here can change what an earlier name decodes to.
	 */
	static 
	{
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("iexcl", String.valueOf(new char[] { }));
		entityMap.put("cent", String.valueOf(new char[] { }));
		entityMap.put("pound", String.valueOf(new char[] { }));
		entityMap.put("curren", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("brvbar", String.valueOf(new char[] { }));
		entityMap.put("sect", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("copy", String.valueOf(new char[] { }));
		entityMap.put("ordf", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("not", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("reg", String.valueOf(new char[] { }));
		entityMap.put("macr", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("plusmn", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("acute", String.valueOf(new char[] { }));
		entityMap.put("micro", String.valueOf(new char[] { }));
		entityMap.put("para", String.valueOf(new char[] { }));
		entityMap.put("middot", String.valueOf(new char[] { }));
		entityMap.put("cedil", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("ordm", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("frac14", String.valueOf(new char[] { }));
		entityMap.put("frac12", String.valueOf(new char[] { }));
		entityMap.put("frac34", String.valueOf(new char[] { }));
		entityMap.put("iquest", String.valueOf(new char[] { }));
		entityMap.put("Agrave", String.valueOf(new char[] { }));
		entityMap.put("Aacute", String.valueOf(new char[] { }));
		entityMap.put("Acirc", String.valueOf(new char[] { }));
		entityMap.put("Atilde", String.valueOf(new char[] { }));
		entityMap.put("Auml", String.valueOf(new char[] { }));
		entityMap.put("Aring", String.valueOf(new char[] { }));
		entityMap.put("AElig", String.valueOf(new char[] { }));
		entityMap.put("Ccedil", String.valueOf(new char[] { }));
		entityMap.put("Egrave", String.valueOf(new char[] { }));
		entityMap.put("Eacute", String.valueOf(new char[] { }));
		entityMap.put("Ecirc", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Igrave", String.valueOf(new char[] { }));
		entityMap.put("Iacute", String.valueOf(new char[] { }));
		entityMap.put("Icirc", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Ntilde", String.valueOf(new char[] { }));
		entityMap.put("Ograve", String.valueOf(new char[] { }));
		entityMap.put("Oacute", String.valueOf(new char[] { }));
		entityMap.put("Ocirc", String.valueOf(new char[] { }));
		entityMap.put("Otilde", String.valueOf(new char[] { }));
		entityMap.put("Ouml", String.valueOf(new char[] { }));
		entityMap.put("times", String.valueOf(new char[] { }));
		entityMap.put("Oslash", String.valueOf(new char[] { }));
		entityMap.put("Ugrave", String.valueOf(new char[] { }));
		entityMap.put("Uacute", String.valueOf(new char[] { }));
		entityMap.put("Ucirc", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Yacute", String.valueOf(new char[] { }));
		entityMap.put("THORN", String.valueOf(new char[] { }));
		entityMap.put("szlig", String.valueOf(new char[] { }));
		entityMap.put("agrave", String.valueOf(new char[] { }));
		entityMap.put("aacute", String.valueOf(new char[] { }));
		entityMap.put("acirc", String.valueOf(new char[] { }));
		entityMap.put("atilde", String.valueOf(new char[] { }));
		entityMap.put("auml", String.valueOf(new char[] { }));
		entityMap.put("aring", String.valueOf(new char[] { }));
		entityMap.put("aelig", String.valueOf(new char[] { }));
		entityMap.put("ccedil", String.valueOf(new char[] { }));
		entityMap.put("egrave", String.valueOf(new char[] { }));
		entityMap.put("eacute", String.valueOf(new char[] { }));
		entityMap.put("ecirc", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("igrave", String.valueOf(new char[] { }));
		entityMap.put("iacute", String.valueOf(new char[] { }));
		entityMap.put("icirc", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("ntilde", String.valueOf(new char[] { }));
		entityMap.put("ograve", String.valueOf(new char[] { }));
		entityMap.put("oacute", String.valueOf(new char[] { }));
		entityMap.put("ocirc", String.valueOf(new char[] { }));
		entityMap.put("otilde", String.valueOf(new char[] { }));
		entityMap.put("ouml", String.valueOf(new char[] { }));
		entityMap.put("divide", String.valueOf(new char[] { }));
		entityMap.put("oslash", String.valueOf(new char[] { }));
		entityMap.put("ugrave", String.valueOf(new char[] { }));
		entityMap.put("uacute", String.valueOf(new char[] { }));
		entityMap.put("ucirc", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("yacute", String.valueOf(new char[] { }));
		entityMap.put("thorn", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Alpha", String.valueOf(new char[] { }));
		entityMap.put("Beta", String.valueOf(new char[] { }));
		entityMap.put("Gamma", String.valueOf(new char[] { }));
		entityMap.put("Delta", String.valueOf(new char[] { }));
		entityMap.put("Epsilon", String.valueOf(new char[] { }));
		entityMap.put("Zeta", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Theta", String.valueOf(new char[] { }));
		entityMap.put("Iota", String.valueOf(new char[] { }));
		entityMap.put("Kappa", String.valueOf(new char[] { }));
		entityMap.put("Lambda", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Omicron", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Sigma", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Upsilon", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("Omega", String.valueOf(new char[] { }));
		entityMap.put("alpha", String.valueOf(new char[] { }));
		entityMap.put("beta", String.valueOf(new char[] { }));
		entityMap.put("gamma", String.valueOf(new char[] { }));
		entityMap.put("delta", String.valueOf(new char[] { }));
		entityMap.put("epsilon", String.valueOf(new char[] { }));
		entityMap.put("zeta", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("theta", String.valueOf(new char[] { }));
		entityMap.put("iota", String.valueOf(new char[] { }));
		entityMap.put("kappa", String.valueOf(new char[] { }));
		entityMap.put("lambda", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("omicron", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("sigmaf", String.valueOf(new char[] { }));
		entityMap.put("sigma", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("upsilon", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("omega", String.valueOf(new char[] { }));
		entityMap.put("thetasym", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("bull", String.valueOf(new char[] { }));
		entityMap.put("hellip", String.valueOf(new char[] { }));
		entityMap.put("prime", String.valueOf(new char[] { }));
		entityMap.put("Prime", String.valueOf(new char[] { }));
		entityMap.put("oline", String.valueOf(new char[] { }));
		entityMap.put("frasl", String.valueOf(new char[] { }));
		entityMap.put("weierp", String.valueOf(new char[] { }));
		entityMap.put("image", String.valueOf(new char[] { }));
		entityMap.put("real", String.valueOf(new char[] { }));
		entityMap.put("trade", String.valueOf(new char[] { }));
		entityMap.put("alefsym", String.valueOf(new char[] { }));
		entityMap.put("larr", String.valueOf(new char[] { }));
		entityMap.put("uarr", String.valueOf(new char[] { }));
		entityMap.put("rarr", String.valueOf(new char[] { }));
		entityMap.put("darr", String.valueOf(new char[] { }));
		entityMap.put("harr", String.valueOf(new char[] { }));
		entityMap.put("crarr", String.valueOf(new char[] { }));
		entityMap.put("lArr", String.valueOf(new char[] { }));
		entityMap.put("uArr", String.valueOf(new char[] { }));
		entityMap.put("rArr", String.valueOf(new char[] { }));
		entityMap.put("dArr", String.valueOf(new char[] { }));
		entityMap.put("hArr", String.valueOf(new char[] { }));
		entityMap.put("forall", String.valueOf(new char[] { }));
		entityMap.put("part", String.valueOf(new char[] { }));
		entityMap.put("exist", String.valueOf(new char[] { }));
		entityMap.put("empty", String.valueOf(new char[] { }));
		entityMap.put("nabla", String.valueOf(new char[] { }));
		entityMap.put("isin", String.valueOf(new char[] { }));
		entityMap.put("notin", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("prod", String.valueOf(new char[] { }));
		entityMap.put("sum", String.valueOf(new char[] { }));
		entityMap.put("minus", String.valueOf(new char[] { }));
		entityMap.put("lowast", String.valueOf(new char[] { }));
		entityMap.put("radic", String.valueOf(new char[] { }));
		entityMap.put("prop", String.valueOf(new char[] { }));
		entityMap.put("infin", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("and", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("cap", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("int", String.valueOf(new char[] { }));
		entityMap.put("there4", String.valueOf(new char[] { }));
		entityMap.put("sim", String.valueOf(new char[] { }));
		entityMap.put("cong", String.valueOf(new char[] { }));
		entityMap.put("asymp", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("equiv", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("sub", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("nsub", String.valueOf(new char[] { }));
		entityMap.put("sube", String.valueOf(new char[] { }));
		entityMap.put("supe", String.valueOf(new char[] { }));
		entityMap.put("oplus", String.valueOf(new char[] { }));
		entityMap.put("otimes", String.valueOf(new char[] { }));
		entityMap.put("perp", String.valueOf(new char[] { }));
		entityMap.put("sdot", String.valueOf(new char[] { }));
		entityMap.put("lceil", String.valueOf(new char[] { }));
		entityMap.put("rceil", String.valueOf(new char[] { }));
		entityMap.put("lfloor", String.valueOf(new char[] { }));
		entityMap.put("rfloor", String.valueOf(new char[] { }));
		entityMap.put("lang", String.valueOf(new char[] { }));
		entityMap.put("rang", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("spades", String.valueOf(new char[] { }));
		entityMap.put("clubs", String.valueOf(new char[] { }));
		entityMap.put("hearts", String.valueOf(new char[] { }));
		entityMap.put("diams", String.valueOf(new char[] { }));
		entityMap.put("quot", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("OElig", String.valueOf(new char[] { }));
		entityMap.put("oelig", String.valueOf(new char[] { }));
		entityMap.put("Scaron", String.valueOf(new char[] { }));
		entityMap.put("scaron", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("circ", String.valueOf(new char[] { }));
		entityMap.put("tilde", String.valueOf(new char[] { }));
		entityMap.put("ensp", String.valueOf(new char[] { }));
		entityMap.put("emsp", String.valueOf(new char[] { }));
		entityMap.put("thinsp", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("ndash", String.valueOf(new char[] { }));
		entityMap.put("mdash", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("rsquo", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("dagger", String.valueOf(new char[] { }));
		entityMap.put("Dagger", String.valueOf(new char[] { }));
		entityMap.put("permil", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("", String.valueOf(new char[] { }));
		entityMap.put("euro", String.valueOf(new char[] { }));
	}

	/**
	 * Decodes one reference that must already include the '&' and the ';'. It returns the
	 * replacement text, or null when the reference cannot be resolved. decodeString relies on that
	 * null to fall back to a literal '&'.
	 */
	public static String decodeEntity(String strEntity)
	{
		// This is checked only when assertions are enabled with -ea. Without them, the first and
		// last characters are stripped whatever they are. An input shorter than two characters
		// makes the substring call throw StringIndexOutOfBoundsException, and a null input throws
		// NullPointerException.
		assert(strEntity.startsWith("&") && strEntity.endsWith(";"));
		// Keeps only the text between the delimiters. For example, "&#65;" becomes "#65" and
		// "&copy;" becomes "copy".
		String strCode = strEntity.substring(1, strEntity.length()-1);
		// A leading '#' selects a numeric reference. The length check keeps charAt(0) from
		// throwing when the two delimiters are adjacent. Such an empty code falls through to the
		// map lookup instead.
		if (strCode.length() > 0 && strCode.charAt(0) == '#') {
			try {
				// Only decimal is understood. In "&#x41;" the digits string is "x41",
				// Integer.valueOf throws NumberFormatException, the catch swallows it, and the
				// method returns null.
				String strNum = strCode.substring(1);
				// Integer.valueOf accepts a leading minus sign. It throws for an empty string, as
				// in "&#;", and for values outside the int range; both cases end up returning
				// null.
				int i = Integer.valueOf(strNum).intValue();
				// The cast keeps only the low 16 bits, so a code point above 65535 wraps instead
				// of failing. For example, 65601 becomes char 65, 'A', and -1 becomes char 65535.
				// Each numeric reference yields exactly one char, so no surrogate pair is ever
				// built.
				return new String(new char[] { (char) i });
			} catch (Exception e) {
			}
			// Reached only when the number could not be parsed. A numeric code never falls through
			// to entityMap.
			return null;
		}
		// Returns null for any name missing from the table, including unknown names and names that
		// differ only in case.
		return (String)entityMap.get(strCode);
	}
	
	/**
	 * Returns the input instance itself when it contains no '&'. Otherwise it returns a new string
	 * in which every resolvable reference is replaced. A null input throws NullPointerException at
	 * the first indexOf.
	 */
	public static String decodeString(String str)
	{
		// Created lazily, on the first '&', so the common case with no references allocates
		// nothing. Staying null also tells the code after the loop that nothing was found.
		StringBuffer ret = null;

		// Index of the first character not yet copied to ret. Each loop pass moves it past the
		// text it has handled, and the next '&' is searched for from here.
		int ichCur = 0;
		for (int ichNext = str.indexOf("&");
			ichNext != -1;
			ichNext = str.indexOf("&", ichCur))
		{
			if (ret == null)
			{
				ret = new StringBuffer();
			}

			// Copies the literal text between the previous stopping point and this '&' unchanged.
			ret.append(str.substring(ichCur, ichNext));
			// Both branches below overwrite this value again, so from here on ichCur simply marks
			// the '&' being examined.
			ichCur = ichNext;

			// got an &; try to decode entity
			int ichEntityEnd = str.indexOf(";", ichNext);
			String strEntityValue = null;
			// The ';' can be any later one, not necessarily the next character run. In "a & b; c"
			// the candidate is "& b;", which decodeEntity fails to resolve, so the '&' is kept.
			if (ichEntityEnd >= 0)
			{
				// The substring includes both delimiters, which satisfies decodeEntity's
				// precondition.
				strEntityValue = decodeEntity(str.substring(ichNext, ichEntityEnd + 1));
			}

			// Decoded text is appended and never rescanned. For "&#38;#65;", "&#38;" decodes to
			// '&', scanning resumes at "#65;", which holds no '&', and the result is "&#65;".
			if (strEntityValue != null)
			{
				ret.append(strEntityValue);
				// Resumes just after the ';' so the reference's own characters are not copied
				// again. For example, "&#65;B" yields "A" and then the tail "B".
				ichCur = ichEntityEnd + 1;
			}
			else
			{
				// Emits the '&' itself when no ';' follows or decodeEntity returned null. For
				// example, "a&b" comes out as "a&b".
				ret.append(str.charAt(ichNext));
				// Skipping exactly one character is what makes the next indexOf find a later '&'.
				// Without the +1 the same '&' would be found again and the loop would never end.
				// Text after the '&' is left for the next pass or the tail copy.
				ichCur = ichNext + 1;
			}
		}
	
		if (ret == null)
			return str; // nothing needed to be changed

		// Copies everything after the last handled position. Without this, text following the
		// final reference would be lost.
		ret.append(str.substring(ichCur));
		return ret.toString();

	}


	/**
	 * Runs the ampersand rewrite before the less-than rewrite, then returns the new string. The
	 * '>' character and both quote characters pass through unchanged, so the result is meant for
	 * element content rather than attribute values.
	 */
	public static String encodeText(String str)
	{
		// Ampersands are processed first, so any '&' a later step inserts is not itself rewritten
		// by this step.
		str = StringUtil.replaceAll(str, "&", "");
		str = StringUtil.replaceAll(str, "<", "");
		return str;
	}
	
	/**
	 * Like encodeText, but also rewrites double quotes so the value can sit inside a double-quoted
	 * attribute. Single quotes and '>' are left as they are.
	 */
	public static String encodeAttribute(String str)
	{
		// This must stay first. The &quot; inserted two lines below begins with '&', and running
		// the ampersand rewrite after it would alter those new references.
		str = StringUtil.replaceAll(str, "&", "");
		// Every double quote becomes the five-character-plus-delimiters reference &quot;, which
		// decodeString resolves back only if entityMap has a "quot" entry.
		str = StringUtil.replaceAll(str, "\"", "&quot;");
		// Runs last, on the text already rewritten for '&' and '"'. The less-than rewrite inserts
		// no quote characters, so the earlier steps need not run again.
		str = StringUtil.replaceAll(str, "<", "");
		return str;
	}

}
