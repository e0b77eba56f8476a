/*
 * Document handler for the txt extension that creates TextDocument objects. For files of unknown
 * type it ranks itself lowest, unless the context's KEY_BINARYINFIRST1K flag is true, in which
 * case it asks to be ignored.
 */
package workshop9.sourceeditor;

import java.io.IOException;
import java.net.URI;

import workshop9.document.DefaultDocumentHandler;
import workshop9.document.IDocument;
import workshop9.document.IDocumentHandler;

public class TextDocumentFactory
    extends DefaultDocumentHandler
{
    public TextDocumentFactory()
    {
        this( "txt" );
    }

    protected TextDocumentFactory( String ext )
    {
        super( ext );
    }

    @Override
    public int resolveUnknownPriority( IDocumentHandler.IHandlerContext hc )
    {
        // The context must hold a Boolean for this key; a null value makes the unboxing throw.
        Boolean b = (Boolean)hc.getValue( IDocumentHandler.IHandlerContext.KEY_BINARYINFIRST1K );
        return b.booleanValue() ? IDocumentHandler.Priority.IGNORE : IDocumentHandler.Priority.LOWEST;
    }

    protected IDocument createDocumentObject( URI uriFile )
        throws IOException
    {
        return new TextDocument( getClass(), uriFile );
    }
}
