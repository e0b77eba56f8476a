/*
 * No-op IManager whose subclasses override only the document callbacks they need.
 */
package workshop9.sourceeditor.compiler.javelinx;

import java.net.URI;

import workshop9.sourceeditor.ISourceDocument;

public class DefaultManager implements IManager {
	
	public void registerDocument(ISourceDocument doc) {}
	public void unregisterDocument(URI uri, ISourceDocument doc) {}
}
