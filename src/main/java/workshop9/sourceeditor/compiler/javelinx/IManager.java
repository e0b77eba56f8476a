package workshop9.sourceeditor.compiler.javelinx;

import java.net.URI;

import workshop9.sourceeditor.ISourceDocument;

/**
 * Lifecycle hooks for documents. Unregistering receives the URI together with the document.
 */
public interface IManager {
	
	/**
     * Registers the specified document
     */
    public void registerDocument(ISourceDocument doc);

    /**
     * Unregisters the specified document
     */
    public void unregisterDocument(URI uri, ISourceDocument doc);

}
