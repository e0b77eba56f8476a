/*
 * Loads the upgrade configuration in two steps. processInternalExtensions parses a bundled XML
 * resource into a DOM and passes its root element to DocumentSvc and UpgradeSvc. processExtensions
 * passes each Eclipse extension of the upgrader point to the same two services. Missing resources
 * and parse failures are logged through MessageSvc and skipped rather than thrown, and so are
 * errors from a single contribution.
 */
package workshop9.upgrade.transitional;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import workshop9.document.DocumentSvc;

import com.bea.workshop.upgrade81.UpgradeSvc;

/**
 * Feeds the document and upgrade services with their configuration: first the built-in
 * declarations shipped in extension.xml beside this class (extension-xml blocks with the ids
 * urn:com-bea-ide:document and urn:com-bea-ide:upgrade), then every contribution to the extension
 * point com.bea.workshop.upgrade81.upgrader.
 */
public class ExtensionManager
{
    /**
     * Resolved relative to this class's package by Class.getResourceAsStream.
     */
    public static final String INTERNAL_EXTENSIONS = "extension.xml";
    public static final String PLUGIN_ID = "com.bea.workshop.upgrade81";
    public static final String EXTENSION_POINT = "upgrader";

    public ExtensionManager()
    {
    }

    public static ClassLoader getClassLoader()
    {
        return Application.get().getClassLoader();
    }

    /**
     * Reads extension.xml and hands its root element to both services; each picks the
     * extension-xml block with its own id.
     */
    public void processInternalExtensions()
    {
        Element root = readInternalExtensions();
        if( root == null )
            return;
        // DocumentSvc receives the root before UpgradeSvc. An exception from either service
        // propagates here, unlike in processExtensions.
        DocumentSvc.get().processConfiguration( root );
        UpgradeSvc.get().processConfiguration( root );
    }

    /**
     * Hands every extension of the upgrader point to both services. Without a registry (plain
     * Java) or without the point there is nothing to do.
     */
    public void processExtensions()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Platform.getExtensionRegistry returns null when no registry is running, in which case
        // nothing is read.
        if( registry == null )
            return;
        // The two constants together name the full point id, com.bea.workshop.upgrade81.upgrader.
        IExtensionPoint point = registry.getExtensionPoint( PLUGIN_ID, EXTENSION_POINT );
        if( point == null )
        {
            MessageSvc.get().debugLog( "extension point " + PLUGIN_ID + "." + EXTENSION_POINT + " not declared" );
            return;
        }
        for( IExtension extension : point.getExtensions() )
        {
            // If DocumentSvc throws, UpgradeSvc is skipped for that extension only, and the loop
            // moves on to the next one.
            try
            {
                DocumentSvc.get().processConfiguration( extension );
                UpgradeSvc.get().processConfiguration( extension );
            }
            catch( RuntimeException e )
            {
                // one broken contribution must not stop the others
                MessageSvc.get().logException( e );
            }
        }
    }

    private Element readInternalExtensions()
    {
        InputStream in = ExtensionManager.class.getResourceAsStream( INTERNAL_EXTENSIONS );
        if( in == null )
        {
            MessageSvc.get().debugLog( "no " + INTERNAL_EXTENSIONS + " beside " + ExtensionManager.class.getName() );
            return null;
        }
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Comments are dropped and CDATA is merged into the surrounding text nodes, so the
            // services see contiguous text.
            factory.setIgnoringComments( true );
            factory.setCoalescing( true );
            // Any parse or parser-configuration failure is logged and gives null, which
            // processInternalExtensions treats as having no built-in configuration.
            Document doc = factory.newDocumentBuilder().parse( in );
            return doc.getDocumentElement();
        }
        catch( Exception e )
        {
            MessageSvc.get().logException( e );
            return null;
        }
        finally
        {
            try
            {
                // The stream is closed whether or not parsing succeeded, and errors from closing
                // are ignored.
                in.close();
            }
            catch( Exception e )
            {
            }
        }
    }
}
