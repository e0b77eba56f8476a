/*
 * Plain text document that adds nothing to the default source document; its constructor only
 * passes the handler and URI through.
 */
package workshop9.sourceeditor;

import java.io.IOException;
import java.net.URI;

public class TextDocument
        extends DefaultSourceDocument
{
    public TextDocument( final Class handler, final URI uriFile )
            throws IOException
    {
        super( handler, uriFile );
    }
}
