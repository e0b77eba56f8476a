/* Stand-in for the vendor's tag file encoding detector (not served by any registry): the encoding of tag files. */
package javelin.jsp;

/**
 * The encoding detector registered for tag files: the pageEncoding (or contentType charset) of
 * the tag directive, else ISO-8859-1; a byte order mark wins. Loaded by class name.
 */
public class TagEncoder extends JspEncoder
{
    public TagEncoder()
    {
    }
}
