/*
 * Represents a text document opened as XML; when its drivers are created it registers an
 * XmlCompilerDriver bound to itself under the ICompilerDriver key.
 */
package workshop9.lang.xml;

import java.io.IOException;
import java.net.URI;

import workshop9.lang.xml.driver.XmlCompilerDriver;
import workshop9.sourceeditor.TextDocument;
import workshop9.sourceeditor.compiler.ICompilerDriver;

public class XmlDocument extends TextDocument
{
    public XmlDocument(Class handler, URI uriFile)
            throws IOException
    {
        super(handler, uriFile);
    }

    /**
     * Registers the XML compiler driver for this document.
     */
    protected void createDrivers()
    {
        // The driver receives this document, so compiling it works on this document's own text.
        addDriver(ICompilerDriver.class, new XmlCompilerDriver(this));
    }
}
