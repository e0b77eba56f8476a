/*
 * Maps file extensions to document handlers, read either from XML configuration nodes or from
 * Eclipse extensions. Each handler is instantiated lazily on first use. Opened documents are
 * cached by URI. getDocument checks the cache first, then loads the file while _setLoadingFiles
 * makes sure only one thread loads a given URI at a time. Saving hands the document's content to
 * FileSvc and tags the resulting file events with a marker object.
 */
package workshop9.document;

import com.bea.wlw.filesystem.IFile;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import workshop9.filesystem.FileSvc;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.javelinx.DefaultManager;
import workshop9.upgrade.transitional.Application;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * This is the implementation of this component.
 * <p>It handles simple operations like loading and saving files. It
 * also manages the mapping of IDocumentHandler objects to file extensions.
 *
 */
public class DocumentManager extends DefaultManager 
                             implements DocumentSvc.I {
	
	/**
	 * Values are either IDocument or WeakReference to one. storeDocument puts plain references,
	 * and findDocument accepts both forms.
	 */
	private Map _mapOpenFiles = new HashMap();
	/**
	 * URIs being loaded right now. The set is guarded by its own monitor, and threads also wait on
	 * that monitor for a load to finish.
	 */
	private Set _setLoadingFiles = new HashSet();
	private ReferenceQueue _closedQueue = new ReferenceQueue();
    /**
     * Maps an extension string to a DocumentHandler. The first registration for an extension wins.
     */
    private Map _mapDocHandlers = new HashMap();
	/**
	 * An anonymous implementation of the marker interface, so file system listeners can recognize
	 * save-caused events with instanceof.
	 */
	private static final Object IGNORE_DOCUMENT_SAVE = new DefaultDocument.IgnoreFileSystemEvent(){};

    private String getId() {
        return "urn:com-bea-ide:document";
    }
    
    /**
     * Only direct children named extension-xml whose id attribute equals getId() are processed;
     * everything else is skipped.
     */
    public void processConfiguration( Node root ) {
        if ( root != null ) {
            NodeList children = root.getChildNodes();
            
            for ( int i = 0; i < children.getLength(); i ++ ) {
                Node child = children.item( i );
                
                if ( child.getNodeType() == Node.ELEMENT_NODE
                        && child.getNodeName().equals ( "extension-xml" ) ) {
                    Node idNode = child.getAttributes ().getNamedItem( "id" );
                    
                    if ( idNode != null && idNode.getNodeValue().equals ( getId() ) ) {
                        processXmlNode ( child );
                    }
                }
            }
        }
    }
    
    public void processConfiguration(IExtension extension) {    	
        for (IConfigurationElement element : extension.getConfigurationElements()) {
            if ("document-handler".equals(element.getName())) {
            	processDocumentElement(element);
            }
        }
    }

    private void processXmlNode( Node extensionXmlNode ) {
        NodeList children = extensionXmlNode.getChildNodes();
         
        for ( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            
            if ( child.getNodeType() == Node.ELEMENT_NODE 
                 && child.getNodeName().equals( "document-handler" ) ) {
                processDocumentNode( child );
            }
        }
    }
    
    /**
     * If several class attributes appear, the last one is used. The extension text comes from the
     * first child node of each file-extension element.
     */
    private void processDocumentNode( Node documentNode ) {
        NamedNodeMap attributes     = documentNode.getAttributes();
        String      clazz           = null;
        
        for ( int i = 0; i < attributes.getLength(); i++ ) {
            Node item = attributes.item( i );

            if ( "class".equals( item.getNodeName() ) ) {
                clazz = getNodeStringValue( item );
            }
        }
        
        if ( clazz != null ) {
            NodeList    children        = documentNode.getChildNodes();
            
            for ( int i = 0; i < children.getLength(); i++ ) {
                Node child = children.item( i );
                if ( child.getNodeType() == Node.ELEMENT_NODE 
                        && child.getNodeName().equals( "file-extension" ) ) {
                    String ext = getNodeStringValue( child.getFirstChild() );
                    if ( ext != null ) {
                        // Both configuration paths write this map, so inserts are locked. Keys are
                        // stored as written, but getHandler looks up a lower-cased extension, so a
                        // key is found only if it is lower-case.
                        synchronized ( _mapDocHandlers ) {
	                        if ( _mapDocHandlers.containsKey ( ext ) ) {
	                            MessageSvc.get().debugLog ( "DocumentManager-file extension: " + ext + " is already mapped to a handler" );
	                        }
	                        else {
	                        	_mapDocHandlers.put ( ext, new DocumentHandler(clazz) );
	                        }
                        }
                    }
                }
            }
        }
    }
    
    private void processDocumentElement ( IConfigurationElement element ) {
        String      clazz           = null;
        
        // The handler keeps the configuration element rather than the class name, so the instance
        // is created through Eclipse's createExecutableExtension.
        if ( element.getAttribute ( "class" ) != null ) {
            clazz = element.getAttribute ( "class" );
        }
        
        if ( clazz != null ) 
        {
            for ( IConfigurationElement child : element.getChildren() )
            {
                if (child.getName().equals("file-extension")) 
                {
                    String ext = child.getValue();
                    if ( ext != null ) {
                        synchronized ( _mapDocHandlers ) {
	                        if ( _mapDocHandlers.containsKey ( ext ) ) {
	                            MessageSvc.get().debugLog ( "DocumentManager-file extension: " + ext + " is already mapped to a handler" );
	                        }
	                        else {
	                        	_mapDocHandlers.put ( ext, new DocumentHandler(element) );
	                        }
                        }
                    }
                }
            }
        }
    }    
    private String getNodeStringValue ( Node n ) {
        if ( n != null ) {
            return n.getNodeValue ();
        }
        
        return null;
    }
	
    
    public boolean isValidExtension(String sHandlerId, String sFileExt) {
    	return false;
    }

    
    public IDocument newDocument(URI uriName, String sHandlerId) {
    	return null;
    }
    
    
    public IDocument newDocument(URI uriName, String sHandlerId, String sTemplateId) {
    	return null;
    }
    
    public IDocument getDocument(URI uriFile) {
		// A cached document is returned without touching the file system. Otherwise loadDocument
		// reads it, and may wait on another thread doing the same.
		IDocument doc = retrieveDocument( uriFile );
		if( doc != null ) {
			return doc;
		}
		
		doc = loadDocument( uriFile );
		return doc;
    }    
    
    
    public IDocument getExistingDocument(URI uriFile) {
    	return null;
    }
    
    
    public URI[] getOpenDocuments() {
        return null;
    }
    
    public boolean isLoaded(URI uriFile) {
        // A null URI counts as not loaded, and no lookup is done.
        if (uriFile == null) {
            return false;
        }
        
        return findDocument(uriFile) != null;
    }

    public boolean isModified(URI uriFile) {
        if (uriFile == null) {
            return false;
        }
        
        // Entries may be stored directly or through a weak reference
        IDocument doc = findDocument( uriFile );
        
        if (doc != null) {
            return doc.isModified();
        }
        
        return false;
    }
    
    
    
    public void refreshUndoState() {
    }
    
    
    public boolean saveAllDialog() {
    	return false ;
    }
    
    public boolean saveDocument(IDocument doc) {
		// When onSave returns false nothing is written, but the method still reports !isModified.
		// A null saver returns false. After writing, the result depends on whether the document
		// cleared its dirty flag.
		if( doc == null ) {
			return false;
		}
		if( doc.onSave() ) {
			FileSvc.IFileSaver fs = FileSvc.get().getFileSaver( doc.getURI(), true );
			if( fs == null ) {
				return false;
			}
			// Mark the resulting file change events as caused by this save.
			fs.setFileChangeEventState( IGNORE_DOCUMENT_SAVE );
			// Binary documents are written from getInputStream, and all others from getReader.
			if( doc.isBinary() ) {
				FileSvc.get().saveDialog( fs, doc.getInputStream() );
			}
			else {
				FileSvc.get().saveDialog( fs, doc.getReader() );
			}
		}
		return !doc.isModified();        
    }    
    
    
    /**
     * Returns only a document already cached under this URI; it never starts a load.
     */
    private IDocument retrieveDocument( URI uriFile ) {
		if( uriFile == null ) {
			return null;
		}
        
		Object o = null;
		IDocument doc = null;
		synchronized( this ) {
			doc = findDocument( uriFile );
			if( doc != null ) {
				return doc;
			}
			o = _mapOpenFiles.get( uriFile );
        }
		return null;
    }
    
    
    private IDocument loadDocument( URI uriFile ) {
        
		IDocument doc = null;
		boolean doLoad = false;
		// The cache is checked again under the lock, and the URI is claimed in _setLoadingFiles
		// before the lock is released. The load itself then runs outside the manager lock, so
		// other lookups are not blocked during file I/O.
		synchronized( this ) {
			doc = findDocument( uriFile );
			if( doc != null ) {
				return doc;
			}
			synchronized( _setLoadingFiles ) {
				if( !_setLoadingFiles.contains( uriFile ) ) {
					doLoad = true;
					_setLoadingFiles.add( uriFile );
				}
			}
		}
		if( doLoad ) {
			try {
				IFile f = FileSvc.get().getIFile( uriFile );
				IDocumentHandler dh = getHandler( f );
				if( null != dh ) {
					doc = dh.openDocument( uriFile );
					if( null != doc ) {
						// The document is cached under doc.getURI(), not uriFile. If the two
						// differ, waiting threads looking up uriFile find nothing.
						doc = storeDocument( doc, doc.getURI() );
						// onOpen runs after the document is cached, and its return value is
						// ignored.
						doc.onOpen();
					}
				}
			}
			catch( Throwable t ) {
	            MessageSvc.get().logException( t );
			}
			finally {
				// Runs on success and on failure alike, so waiting threads are always released. A
				// failed load leaves them with null from findDocument.
				synchronized( _setLoadingFiles ) {
					_setLoadingFiles.remove( uriFile );
					_setLoadingFiles.notifyAll();
				}
			}
		}
		else {
			// Another thread is loading this file; wait for it to finish
			synchronized( _setLoadingFiles ) {
				// The loop rechecks the set after every wakeup, because notifyAll wakes waiters
				// for every URI. Interrupts are swallowed and the wait continues.
				while( _setLoadingFiles.contains( uriFile ) ) {
					try {
						_setLoadingFiles.wait();
					}
					catch( InterruptedException e ) {
					}
				}
			}
			doc = findDocument( uriFile );
		}
		return doc;
    }    
	
	/**
	 * Resolves either form of map entry. A weak reference whose document was collected yields
	 * null.
	 */
	private synchronized IDocument findDocument( URI uriFile ) {
		Object o = null;
		o = _mapOpenFiles.get( uriFile );
		if( o instanceof WeakReference ) {
			return (IDocument)((WeakReference)o).get();
		}
		else {
			return (IDocument)o;
		}
    }
    
	@Override
	public void unregisterDocument(URI uri, ISourceDocument doc) {
    	((DocumentManager)DocumentSvc.get()).removeDocument( uri );
	}    
    
    public void removeDocument(URI uri) {
    	// A null URI is ignored; otherwise the cache entry is dropped whether it was strong or
    	// weak.
    	if (uri != null) {
    		_mapOpenFiles.remove(uri);
    	}
    }
    
    
    public IDocumentHandler getHandler(IFile f) {
    	// The lookup key is the file's extension in lower case, so f must be non-null.
    	DocumentHandler dh = (DocumentHandler) _mapDocHandlers.get ( f.getNameExtension ( false ).toLowerCase() );
        
        if ( dh != null ) {
        	return dh.getHandler();
        }
        
        return null;
    }
    
    private synchronized IDocument storeDocument( IDocument doc, URI uri ) {
		_mapOpenFiles.put( uri, doc );
		return doc;
    }
    
    /**
     * Lazy holder for one handler. Each instance is built from either a configuration element or a
     * class name; only that source is set.
     */
    private static class DocumentHandler {
    	private String _clazz;
    	private IDocumentHandler _dh;
    	private IConfigurationElement _element;
    	
    	public DocumentHandler( IConfigurationElement element ) {
    		_element = element;
    	}
    	
    	public DocumentHandler( String clazz ) {
    		_clazz = clazz;
    	}
    	
    	public IDocumentHandler getHandler() {
    		// The handler is created once and reused. If creation fails, the exception is logged
    		// and _dh stays null, so the next call tries again. A valid configuration element
    		// takes precedence over the class name, which is loaded through the application class
    		// loader.
    		if ( _dh == null ) {
    			try {
                    if ( _element != null && _element.isValid() )
                    {
	    				_dh = (IDocumentHandler) _element.createExecutableExtension("class");
                    }
                    else if ( _clazz != null )
                    {
                        Class c = Application.get().getClassLoader().loadClass(_clazz);
                        _dh = (IDocumentHandler) c.newInstance();
                    }
    			}
    			catch ( Exception e ) {
	            	MessageSvc.get().logException(e);
    			}
    		}
    		
    		return _dh;
    	}
    }
	
}
