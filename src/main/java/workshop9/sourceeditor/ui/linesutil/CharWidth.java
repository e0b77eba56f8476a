package workshop9.sourceeditor.ui.linesutil;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Utility methods for manipulating characters in a TextView. This has some static buckets that will speed work on
 * ASCII based languages.
 */
public class CharWidth {
	/**
	 * All of this state is static and shared, so the public methods that touch it are
	 * synchronized.
	 */
	private static Font _fontUsed;

	/**
	 * scanBucket reads these metrics, so they must be assigned before any query reaches an
	 * unscanned bucket.
	 */
	private static FontMetrics _metrics;

	/**
	 * This defaults to 1, so the pixel methods treat one column as one pixel until it changes.
	 */
	private static int _standardCharWidth = 1; // in pixels

	/**
	 * A glyph counts as double-wide when its pixel width is at least this value.
	 */
	private static int _minDoubleWidth;

	/**
	 * The scan record tells us if the given character is wider than the standard character width. A value of
	 * UNSCANNED in the array means that we haven't looked at this bucket yet.
	 */
	private static int[] _wideFlags = new int[65536 / 32];

	// If we get this value, (0x5555), we need to scan for the pattern because havent seen it before.
	private static int UNSCANNED = 0x5555;

	// If we get this value, (0x0000), the whole bucket is 1 character wide
	private static int ALL_SINGLE_WIDE = 0x0;

	// If we get this value, (0xFFFF), the whole bucket is 2 characters wide
	private static int ALL_DOUBLE_WIDE = 0xFFFF;

	/**
	 * Each of the 2048 buckets holds one bit for each of 32 chars. For example, 'A' (65) is slot
	 * 2, bit 1.
	 */
	public static synchronized int charWidth(char x) {
		int nSlot = x / 32;
		if (_wideFlags[nSlot] == UNSCANNED) scanBucket(nSlot);
		int position = x % 32;
		// The result is 1 for a single-wide char and 2 for a double-wide one.
		return 1 + ((_wideFlags[nSlot] >> position) & 0x01);
	}

	public static synchronized int stringWidth(String s) {
		// Offset -1 becomes the full length, so the whole string is measured.
		return columnFromOffset(s.toCharArray(), -1);
	}

	/**
	 * Given a position within a line, retrieves the column of that position, starting from the given column of this
	 * line. Tabs are interpreted as they would have been in the source document.
	 */
	public static synchronized int columnFromOffset(char[] cacheChar, int offset, int columnStartOnLine, int iTabWidth) {
		// A negative offset counts from the end, and -1 means cacheChar.length.
		if (offset < 0) {
			offset += cacheChar.length + 1;
		}

		assert offset >= 0 && offset <= cacheChar.length : "Invalid offset " + offset + " for string "
				+ String.valueOf(cacheChar);
		int totalWidth = columnStartOnLine;
		int maxWidth = 0;
		for (int i = 0; i < offset; i++) {
			char nch = cacheChar[i];
			if (nch == '\t') {
				// This advances to the next tab stop. For example, with width 4, column 5 goes to
				// 8 and column 8 goes to 12.
				totalWidth = (totalWidth / iTabWidth + 1) * iTabWidth;
			}
			else if (nch == '\n') {
				if (totalWidth > maxWidth) maxWidth = totalWidth;
				totalWidth = 0;
			}
			else {
				int nchstep = charWidth(nch);
				totalWidth += nchstep;
			}
		}
		return Math.max(maxWidth, totalWidth);
	}

	public static int columnFromOffset(char[] cacheChar, int offset, int columnStartOnLine) {
		// Tab stops fall every 4 columns.
		int iTabWidth = 4;
		return columnFromOffset(cacheChar, offset, columnStartOnLine, iTabWidth);

	}

	// default column start is 0
	public static int columnFromOffset(char[] cacheChar, int offset) {
		return columnFromOffset(cacheChar, offset, 0);
	}

	public static synchronized int offsetFromPixel(char[] cacheChar, int pixels, int columnStartOnLine) {
		// Tab stops here are measured in pixels, at 4 standard char widths.
		int iTabWidth = 4 * _standardCharWidth;
		int totalWidth = columnStartOnLine;
		int i = 0;
		for (; i < cacheChar.length; ++i) {
			char nch = cacheChar[i];
			int nchstep;
			if (nch == '\t') {
				nchstep = iTabWidth - (totalWidth % iTabWidth);
			}
			else if (nch == '\n') return i; // don't scan any line seps
			else
				nchstep = charWidth(nch) * _standardCharWidth;
			totalWidth += nchstep;

			if (totalWidth > pixels) {
				// We got to the column pixel, but we might have to go back
				// or not.
				if ((totalWidth - nchstep / 2) < pixels) ++i;
				return i;
			}
		}
		return i;
	}

	/**
	 * Given the number of pixels that we want to see within this line, what's the nearest number of characters?
	 */
	public static int offsetFromPixel(String s, int pixels, int columnStartOnLine) {
		return offsetFromPixel(s.toCharArray(), pixels, columnStartOnLine);
	}

	/**
	 * Given a line of text, find the nearest offset in that line to the column given, where columns are calculated
	 * with a tab spacing of 4. Scanning stops at the first newline character.
	 * When column lies between two character, offsetFromColumn considers the direction of movement (inward to the
	 * center of the character, or outward to the edge) described by the biasForward parameter.
	 * If
	 * biasForward
	 * is true, offsetFromColumn will place the offset at the leading edge of the character.
	 * If
	 * biasForward
	 * is false, offsetFromColumn will place the offset at the trailing edge of the character. This allows a caret
	 * moving inward to the center of a line to always end up where the characters start, while a caret moving to the
	 * end of a line will always end up where the characters end.
	 * 
	 * @param s
	 *          The string to consider
	 * @param column
	 *          The column value to be converted to an offset. Columns start at 0.
	 * @param columnStartOnLine
	 *          The column which line starts at (refactor: I doubt this needs to exist, we could revise how tabs/spaces
	 *          are performed if need be)
	 * @param biasForward
	 *          if column lies between two characters, should the result be at the end of the first character or at the
	 *          start of the second?
	 * @return The nearest offset to column, according to the rules given.
	 */
	public static synchronized int offsetFromColumn(String s, int column, int columnStartOnLine, boolean biasForward) {
		// This uses the same 4-column tab width as columnFromOffset.
		int tabWidth = 4;
		char[] chars = s.toCharArray();

		int i = 0;
		int totalWidth = columnStartOnLine;
		int charWidth;
		while (i < chars.length) {
			if (chars[i] == '\t') {
				charWidth = tabWidth - totalWidth % tabWidth;
			}
			else if (chars[i] == '\n') {
				return i;
			}
			else {
				charWidth = charWidth(chars[i]);
			}

			totalWidth += charWidth;

			if (totalWidth > column) {
				int fractionAfterColumn = totalWidth - column;
				// For example, with a double-wide char spanning columns 6 to 8 and column 7, the
				// fraction is 1, which is exactly half the width. That tie is settled by
				// biasForward.
				if (fractionAfterColumn * 2 == charWidth)
					return biasForward ? i : i + 1;
				else if (fractionAfterColumn * 2 > charWidth) return i;
				return i + 1;
			}
			i++;
		}
		return i;
	}

	/**
	 * Retrieve info about the width of this bucket. If all of the characters are wide, prepare for that. if all of the
	 * characters are small, same deal.
	 */
	private static void scanBucket(int nSlot) {
		int nScan = 0;
		// The bucket's first char is slot * 32.
		char nChar = (char) (nSlot * 32);
		int testChar;
		for (int i = 0; i < 32; ++i) {
			testChar = nChar + i;
			if ((_metrics.charWidth(testChar)) >= _minDoubleWidth) nScan |= 1 << i;
		}
		// A real scan must never produce the UNSCANNED marker, or the bucket would be rescanned on
		// every lookup.
		assert nScan != UNSCANNED : "I can't believe this pattern can occur: Font=" + _fontUsed + ", characters "
				+ nChar + " - " + (nChar + 31);
		_wideFlags[nSlot] = nScan;
	}

	public static int standardPixelWidth() {
		return _standardCharWidth;
	}
}
