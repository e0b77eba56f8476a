/*
 * Document handler that passes "properties" to its superclass and builds a PropertiesDocument from
 * this handler's runtime class and the file URI.
 */
package workshop9.document.properties;

import java.io.IOException;
import java.net.URI;

import workshop9.document.DefaultDocumentHandler;
import workshop9.document.IDocument;

public class PropertiesDocumentHandler extends DefaultDocumentHandler
{   
    public PropertiesDocumentHandler()
    {
        super("properties");
    }

    @Override
    protected IDocument createDocumentObject(URI uriFile) throws IOException
    {
        return new PropertiesDocument(getClass(), uriFile);
    }
}
