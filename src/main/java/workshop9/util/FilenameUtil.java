package workshop9.util;

public class FilenameUtil
{
/**
 * Think "Base Name"
 * @return StringBuffer the supplied filename, without extension
 */
static public StringBuffer trimExtensions(final String filename)
{
  final StringBuffer sb = new StringBuffer(filename);
  final int trimLength = sb.lastIndexOf(".");
  if (trimLength >= 0)
    sb.setLength(trimLength);
  return sb;
}
/**
 * Returns the file extension for the supplied filename, or "" if there is none, without the leading dot
 * @return String the extension of the file, without a leading dot separator
 */
public static String getExtension(final String filename)
{
  // Unlike FileHelper.getNameExtension, a leading dot counts here: ".profile" gives "profile".
  final int dot = filename.lastIndexOf('.');
  return (dot > -1) ? filename.substring(dot + 1) : "";
}
/**
 * Scrubs out characters that don't fit in a file name.
 * */
static public String cleanName(final String name) 
{
  if (name == null) {
    return null;
  }
  final char[] sa = name.toCharArray();
  for (int i = 0; i < sa.length; i++) {
    switch (sa[i]) {
      case '/':
        sa[i] = '_';
        break;
      case '\\':
        sa[i] = '_';
        break;
      case '?':
        sa[i] = '_';
        break;
      case '<':
        sa[i] = '_';
        break;
      case '>':
        sa[i] = '_';
        break;
      case ':':
        sa[i] = '_';
        break;
      case '*':
        sa[i] = '_';
        break;
      case '"':
        sa[i] = '_';
        break;
      case '|':
        sa[i] = '_';
        break;
    }
  }
  return new String(sa);
}
}
