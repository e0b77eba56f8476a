package workshop9.util;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.MessageSvc;

public class DocUtil
{
/**
 * 
 * NOT NORMALIZED
 */
public static String getText(final Document doc)
{
  return getText(doc, 0, doc.getLength());
}

/**
 * Returns the document text with its original line breaks restored.
 */
public static StringBuffer getTextNormalized(final Document doc)
{
  return denormalize(doc);
}

/**
 * NOT NORMALIZED
 */
public static String getText(final Document doc, final int start, final int end)
{
  String txt = null;

  try {
    // End is exclusive, so the length is end - start. Returns null when the range lies outside the
    // document.
    synchronized(doc) {
      txt = doc.getText(start, end-start);
    }
  }
  catch (final BadLocationException ignored) {
  }

  return txt;
}

private static final Object LINEBREAK_COOKIE = new Object(); 

/**
 * Returns the break recorded on the first line that has one, else the system line separator.
 */
public static String getDefaultNewline(final Document doc)
{
  if (doc instanceof ISourceModel) {
    final ISourceModel model = (ISourceModel) doc;
    for (int i = 0, lineCount = model.getLineCount(); i < lineCount; i++) {
      final String newline = (String) model.getLineAttribute(i, LINEBREAK_COOKIE);
      if (newline != null)
        return newline;
    }
  } else {
    final Element root = doc.getDefaultRootElement();
    for (int i = 0, lineCount = root.getElementCount(); i < lineCount; i++) {
      final Element el = root.getElement(i);
      final String newline = (String) el.getAttributes().getAttribute(LINEBREAK_COOKIE);
      if (newline != null)
        return newline;
    }
  }
  return System.getProperty("line.separator");
}

/**
 * Returns the line break character sequence that follows the specified line in a document.
 * If the document was created from text with a sole occurrence of line breaks, this method returns the same
 * line break characters regardless of the line index.  More pragmatically, if the document contains line breaks,
 * it returns a valid line break, otherwise, it returns the supplied default line break.
 * @return the line break character sequence that follows the specified line in a document, 
 * or the supplied default line break
 */
public static String getDenormalizedNewline(final Document doc, final int line, final String defaultNewline)
{
  String newline = defaultNewline;
  
  try {
    if (doc instanceof ISourceModel) {
      final ISourceModel model = (ISourceModel) doc;
      newline = (String) model.getLineAttribute(line, LINEBREAK_COOKIE);
    } else {
      final Element root = doc.getDefaultRootElement();
      final Element el = root.getElement(line);
      newline = (String) el.getAttributes().getAttribute(LINEBREAK_COOKIE);
    }
    // A line with no recorded break falls back to the default. If the attribute is not a String,
    // the cast fails before assignment, so the default is also returned.
    if (newline == null)
      newline = defaultNewline;
  } catch(ClassCastException cce) {
    MessageSvc.get().logException(cce);
  }
  
  return newline;
}
/**
 * NOT NORMALIZED
 */
public static String getText(final Document doc, final Element elem)
{
  return getText(doc, elem.getStartOffset(), elem.getEndOffset());
}

/**
 * NOT NORMALIZED
 */
public static String getText(final Document doc, final Range range)
{
  return getText(doc, range.getStart(), range.getEnd());
}

/**
 * NOT NORMALIZED
 */
public static char getChar(final Document doc, final int position)
{
  // The position must lie inside the document; the range covers exactly one character.
  return getText(doc, position, position+1).charAt(0);
}

private static void setText(final Document doc, final String text)
{
  try {
    synchronized(doc) {
      doc.remove(0, doc.getLength());
      doc.insertString(0, text, null);
    }
  }
  catch (final BadLocationException ignored) {
    assert false  /*-- this code should protect against this error */;
  }
}

/**
 * Normalizes the supplied text and sets it as the content of the document, replacing existing text.
 * The original line breaks are recorded per line.
 */
public static void setTextNormalized(final Document doc, final StringBuffer text)
{
  // The recorded breaks line up by index with the document's lines, so break i follows line i.
  final Vector newlines = new Vector();
  final StringBuffer normalizedText = normalize(text, newlines);
  setText(doc, normalizedText.toString());

  if (doc instanceof ISourceModel) {
    final ISourceModel model = (ISourceModel) doc;
    final int lineCount = model.getLineCount();
    assert (lineCount - 1) == newlines.size() 
      : "For a " + lineCount + " line document, " + newlines.size() + " line breaks were found " +
      "(" + (lineCount - 1) + " expected).";
    // The per-line breaks are stored only when their count is exactly lineCount - 1. Otherwise no
    // line gets one, and reads fall back to the default newline.
    if ((lineCount - 1) == newlines.size()) {
      for (int i = 0; i < (lineCount - 1); i++)
        model.setLineAttribute(i, LINEBREAK_COOKIE, newlines.get(i));
    }
  }
}

/**
 *  Remove text based on Document.remove for convenience.
 *  For other ranged operation, see DocUtil.getText(Document doc, int start, int end)
 */
public static boolean removeText(final Document doc, final int start, final int end)
{
  // Returns false, with the document unchanged, when the range lies outside the document.
  boolean bSuccess = false;
  try {
    synchronized(doc) {
      doc.remove(start, end-start);
      bSuccess = true;
    }
  }
  catch (BadLocationException e) {
  }
  
  return bSuccess;
}

/**
 *  Remove text based on Document.remove for convenience.
 *  For other ranged operation, see DocUtil.getText(Document doc, int start, int end)
 */
public static void removeText(final Document doc, final Range range)
{
  removeText(doc, range.getStart(), range.getEnd());
}

public static StringBuffer denormalize(StringBuffer buf)
{
  // Normalizing first turns mixed breaks into '\n', so each one is replaced exactly once.
  buf = normalize(buf);
  final String nl = System.getProperty("line.separator");
  final int nlLength = nl.length();
  int startIndex = 0;
  while ((startIndex = buf.indexOf("\n", startIndex)) >= 0) {
    buf.replace(startIndex, startIndex + 1, nl);
    // Skipping past the inserted separator, which may itself contain '\n', keeps the scan from
    // matching it again.
    startIndex += nlLength;
  }
  return buf;
}

public static StringBuffer normalize(StringBuffer buf) {
  return normalize(buf, null);
}

/**
 * Convert DOS newlines (\r\n), MAC newlines (\r) to UNIX newlines (\n).
 */
public static String normalize(final String text) {
  return normalize(new StringBuffer(text), null).toString(); 
}

private static final String WIN_NEWLINE = new String("\r\n");
private static final String MAC_NEWLINE = new String("\r");
private static final String UNIX_NEWLINE = new String("\n");

/**
 * Compacts in place within the copied array, which works because dstlen never passes i.
 * "a\r\nb\rc\n" becomes "a\nb\nc\n", with breaks recorded as [\r\n, \r, \n]. A "\r\n" pair counts
 * as one break, and a lone trailing '\r' counts as a \r break.
 */
private static StringBuffer normalize(final StringBuffer text, final Vector lineBreaks)
{
  final int srclen  = text.length();
  final char[] txt  = new char[srclen];
  text.getChars(0, srclen, txt, 0);
  int dstlen = 0;
  for (int i = 0; i < srclen; i++) {
    final char ch = txt[i];
    // '\0' stands for "no next character", so a '\r' at the very end counts as a \r break.
    final char next = (i < srclen-1) ? txt[i+1] : '\0';
    if (ch == '\r') {
       if (next == '\n') {
         txt[dstlen++] = '\n';
         if (lineBreaks != null)
           lineBreaks.add(WIN_NEWLINE);
         i++;
       } else {
         txt[dstlen++] = '\n';
         if (lineBreaks != null)
           lineBreaks.add(MAC_NEWLINE);
       }
    } else if (ch == '\n') {
      txt[dstlen++] = '\n';
      if (lineBreaks != null)
        lineBreaks.add(UNIX_NEWLINE);
    } else
      txt[dstlen++] = ch;
  }
  final StringBuffer buf = new StringBuffer();
  buf.append(txt, 0, dstlen);
  return buf;
}
public static StringBuffer denormalize(Document doc)
{
  try {
    return getDenormalizedText(doc, 0, doc.getLength());
  } catch(BadLocationException e) {
    assert false : "Element ranges not valid within document: " + e.getLocalizedMessage();
    return null;
  }
}

// Denormalize the line ends in an area of text
  public static StringBuffer getDenormalizedText(final Document doc, int offset, int length)
  throws BadLocationException
  {
    if (doc instanceof ISourceModel) {
      final ISourceModel model = (ISourceModel) doc;
      final int lineCount = model.getLineCount();
      // The capacity allows one extra char per line, since a recorded "\r\n" is one char longer
      // than the '\n' it replaces.
      final StringBuffer buf = new StringBuffer(model.getLength() + lineCount);
      final String defaultNewline = getDefaultNewline(doc);
      boolean needNewline;
      final int iStart = model.getLineIndexByOffset(offset);
      final int iEnd = model.getLineIndexByOffset(offset + length); // because end is exclusive
      
      for (int i = iStart; i <= iEnd; i++) {
        final ISourceModel.Line el = model.getLineByIndex(i);
        int o, l;
        needNewline = true;
        if (i == iStart)
          o = offset;
        else
          o = el.getStartOffset();
        if (i == iEnd) {
          l = ((offset + length) - o);
          if (o + l == el.getEndOffset())
            l--;
          else
            needNewline = false;
        } else {
          l = el.getEndOffset() - o-1;
        }
        
        buf.append(doc.getText(o, l));
        // The last line never gets a break appended.
        if (i < (lineCount-1) && needNewline)
          buf.append(getDenormalizedNewline(doc, i, defaultNewline));
      }
      return buf;
    } else {
      final StringBuffer buf = new StringBuffer(doc.getLength() + doc.getDefaultRootElement().getElementCount());
      final Element root = doc.getDefaultRootElement();
      final int lineCount = root.getElementCount();
      final String defaultNewline = getDefaultNewline(doc);
      boolean needNewline;
      final int iStart = root.getElementIndex(offset);
      final int iEnd = root.getElementIndex(offset + length); // because end is exclusive
      
      for (int i = iStart; i <= iEnd; i++) {
        final Element el = root.getElement(i);
        int o, l;
        needNewline = true;
        if (i == iStart)
          o = offset;
        else
          o = el.getStartOffset();
        if (i == iEnd) {
          l = ((offset + length) - o);
          if (o + l == el.getEndOffset())
            l--;
          else
            needNewline = false;
        } else {
          l = el.getEndOffset() - o-1;
        }
        
        buf.append(doc.getText(o, l));
        if (i < (lineCount-1) && needNewline)
          buf.append(getDenormalizedNewline(doc, i, defaultNewline));
      }
      return buf;
    }
  }

// Replaces each '\n' with the system line separator.
private static StringBuffer toSystemLineSep(final String text)
{
  final String sep = System.getProperty("line.separator");
  final StringBuffer buf = new StringBuffer();
  for (int i = 0; i < text.length(); i++) {
    if (text.charAt(i) == '\n')
      buf.append(sep);
    else
      buf.append(text.charAt(i));
  }
  return buf;
}

public static void setDocumentFilter(final JTextComponent comp, DocumentFilter filter)
{
  // The component's document must be an AbstractDocument. Passing null removes the current filter.
  final AbstractDocument doc = (AbstractDocument)comp.getDocument();
    doc.setDocumentFilter(filter);
}

/**
 * None of these methods call the bypass, so every insert, replace and remove is dropped, including
 * those made by setTextNormalized and removeText.
 */
public static class NoEditsDocumentFilter extends DocumentFilter
{
  public void insertString(FilterBypass fb, int offset,
                  String text, AttributeSet attr)
    throws BadLocationException
  {
    // Just ignore the insert.
  }
  
  public void replace(FilterBypass fb, int offset, int length,
              String text, AttributeSet attrs)
    throws BadLocationException
  {
    // Just drop the change.
  }
  
  public void remove(FilterBypass fb, int offset, int length)
    throws BadLocationException
  {
    // Just don't remove anything
  }
}
}
