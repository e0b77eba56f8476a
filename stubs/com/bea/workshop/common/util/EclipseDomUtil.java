/* Stand-in for the vendor's common utility plug-in (not served by any registry): DOM parsing. */
package com.bea.workshop.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class EclipseDomUtil
{
    private EclipseDomUtil()
    {
    }

    /**
     * Parses the XML read from reader (namespace aware) and closes the reader. A DOCTYPE's
     * external DTD is not fetched, so descriptors parse without network access.
     */
    public static Document doc( Reader reader )
        throws ParserConfigurationException, SAXException, IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware( true );
            factory.setValidating( false );
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver( ( publicId, systemId ) -> new InputSource( new StringReader( "" ) ) );
            return builder.parse( new InputSource( reader ) );
        }
        finally
        {
            reader.close();
        }
    }
}
