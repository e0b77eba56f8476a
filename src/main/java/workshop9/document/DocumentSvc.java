package workshop9.document;

import java.net.URI;

import org.eclipse.core.runtime.IExtension;
import org.w3c.dom.Node;

/**
 * Mediator for document related functionality.
 * <p>This interface is implemented by the document manager to provide
 * method access.
 * 
 */
public class DocumentSvc {

	/**
	 * Stays null until the first get call, unless a subclass assigns it first.
	 */
	protected static I instance = null;

	/**
	 * Creates a DocumentManager on the first call when no instance has been set. After that, calls
	 * return the same instance.
	 */
	public static I get() {
        if ( instance == null )
        {
            instance = new DocumentManager();
        }
        
		return instance;
	}

	/**
	 * This interface provides methods for the JDE component implementation.
	 */
	public interface I {

		/**
		 * Process an XML configuration node supplied by the JDE manager.
		 * @param node    The XML node to process.
		 */
		public void processConfiguration( Node node );
        
        /**
         * Process any document-handler information in an Eclipse
         * extension configuration.
         * 
         * @param extension    The extension configuration to process
         */        
		public void processConfiguration( IExtension extension );
        
		/**
		 * Check to see whether a file extension is valid relative to the
		 * extension supported by a document handler.
		 * @param sHandlerId    The unique identifier for a document handler.
		 * @param sFileExt      The file extension to check.
		 * @return <code>true</code> if the file extension is supported by the
		 *            handler, else <code>false</code>.
		 */
		public boolean isValidExtension( String sHandlerId,
				String sFileExt );

		/**
		 * Check to see whether a document has been modified since it was
		 * opened.
		 * @param uriFile File URI to check.
		 * @return <code>true</code> if the document has a dirty flag set,
		 *            otherwise <code>false</code>.
		 */
		public boolean isModified( URI uriFile );

        /**
         * Create a new document. 
         * @param sHandlerId    The unique identifier for a document handler.
         * @return       The new document, or <code>null</code>.
         */
        public IDocument newDocument( URI uriName, String sHandlerId );
        
		/**
		 * Create a new document using the handler.
		 * @param sHandlerId    The unique identifier for a document handler.
         * @param sTemplateId   The resource id for a file template.
		 * @return       The new document, or <code>null</code>.
		 */
		public IDocument newDocument( URI uriName,
				String sHandlerId, String sTemplateId );

		/**
         * Obtain a document object given the name of a file. 
         * @param uriFile File URI to find/load.
		 * @return JDE document if the file identified can be resolved,
         *            otherwise <code>null</code>.
		 */
		public IDocument getDocument( URI uriFile );
        
        
        /**
         * Obtain a document object given the name of a file. This will
         * return only existing documents - it will not load a document
         * for this method call.
         * 
         * @param uriFile    The URI of the file to find.
         * @return  The document object representing the file if the file identified
         *             is represented by a document, otherwise <code>null</code>.
         */
        public IDocument getExistingDocument( URI uriFile );
        
		/**
		 * Obtain an array of URIs for the open files.
		 * @return An array of URIs.
		 */
		public URI[] getOpenDocuments();


		/**
		 * Check to see whether a document has been loaded.
		 * @param uriFile File URI to check.
		 * @return <code>true</code> if the document is actually in memory,
		 *            otherwise <code>false</code>.
		 */
		public boolean isLoaded( URI uriFile );

		/**
		 * Remove a document from the document manager.
		 * @param uriFile File URI for the file to remove.
		 */
		public void removeDocument( URI uriFile );

		/**
		 * Save a document without a user dialog.
		 * @param doc    The document to save.
		 * @return <code>true</code> if the document was saved,
		 *            otherwise <code>false</code>.
		 */
		public boolean saveDocument( IDocument doc );

		/**
		 * Save all open files that have been modifed with a user dialog.
		 */
		public boolean saveAllDialog();
        
        /**
         * Method to notify the IDE that the undo stack has changed.
         */
        public void refreshUndoState();


	}

}
