/* Stand-in for the vendor's JSP encoding detector (not served by any registry): the encoding of JSP pages and JSP documents. */
package javelin.jsp;

import com.bea.wlw.filesystem.spi.IEncoding;

/**
 * The encoding detector registered for jsp files: byte order mark, pageEncoding, contentType
 * charset, else ISO-8859-1. The nested JspxEncoder serves JSP documents (jspx, tagx): byte order
 * mark, XML declaration, else UTF-8. Both are loaded by class name.
 */
public class JspEncoder implements IEncoding
{
    public JspEncoder()
    {
    }

    protected boolean isXMLSyntax()
    {
        return false;
    }

    public String getEncoding(byte[] content)
    {
        return PageEncoding.detect(content, isXMLSyntax());
    }

    public String getEncoding(CharSequence text)
    {
        return PageEncoding.detect(text, isXMLSyntax());
    }

    /** JSP documents in XML syntax. */
    public static class JspxEncoder extends JspEncoder
    {
        public JspxEncoder()
        {
        }

        protected boolean isXMLSyntax()
        {
            return true;
        }
    }
}
