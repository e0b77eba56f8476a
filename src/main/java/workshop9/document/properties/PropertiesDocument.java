package workshop9.document.properties;

import java.io.IOException;
import java.net.URI;

import workshop9.sourceeditor.TextDocument;
import workshop9.sourceeditor.compiler.ICompilerDriver;

/**
 * Text document for properties files. It differs from TextDocument only in the compiler driver it
 * registers.
 */
public class PropertiesDocument extends TextDocument
{
    /**
     * Creates the appropriate driver and any other constructor-based elements
     * of creating a new document for a properties file.
     * 
     * @param handler The handler class that tells the document how to initialize itself.
     * @param uri URI That describes the file to open.
     */
    public PropertiesDocument(Class handler, URI uri) throws IOException
    {
        super(handler, uri);
    }

    /**
     * Creates the appropriate drivers for a document object.
     */
    @Override
    public void createDrivers()
    {
        // The inherited drivers are registered first, and the properties compiler driver is added
        // after them under ICompilerDriver.
        super.createDrivers();
        addDriver(ICompilerDriver.class, new PropertiesCompilerDriver());
    }
}
