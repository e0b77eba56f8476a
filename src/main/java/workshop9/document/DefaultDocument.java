/*
 * Base class for documents. It keeps a map of named properties, and each write to that map fires a
 * PropertyChangeEvent. It also keeps a cookie map and a driver map, and hands the root element and
 * element-change events to an ElementChangeSupport. The constructor seeds the dirty, read-only and
 * editable properties. It then registers a URI listener that forwards URI changes to uriChanged,
 * plus any read-only listener a subclass supplies. Root changes go through setRootElement, which
 * acts differently while finalize is running.
 */
package workshop9.document;

import com.bea.wlw.filesystem.IFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import workshop9.element.DefaultElement;
import workshop9.element.ElementChangeSupport;
import workshop9.element.IElement;
import workshop9.element.IElementChangeListener;
import workshop9.filesystem.FileSvc;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * Default implementation of a document interface.
 * <p>This class is abstract; subclasses provide a specific type of document.
 *
 */
public abstract class DefaultDocument extends DefaultElement implements IDocument {

    /**
     * This interface is used by the file system listener to
     * suppress event notification that originates from the
     * document itself.
     *
     */
    public interface IgnoreFileSystemEvent {
    };

    private static class DocumentListener {
        WeakReference _ref = null;

        protected DocumentListener( DefaultDocument d ) {
            // The document is held only through a WeakReference, so this holder does not keep the
            // document reachable.
            _ref = new WeakReference( d );
        }
    }

    /**
     * Must exist before the first setProperty call, because every property write fires through it.
     */
    private PropertyChangeSupport _propChanges;

    /**
     * Owns the current root element and the element-change listeners. All root and element events
     * in this class go through it.
     */
    private ElementChangeSupport _elChanges;
    
    /**
     * Holds arbitrary key/object pairs. Adding or removing a cookie fires no events, unlike
     * properties.
     */
    private Map _cookies = new HashMap();
            
    /**
     * Backs getProperty and setProperty. A key that was never set and a key set to null both read
     * back as null.
     */
    private Map _properties = new HashMap();
    
    /**
     * Maps a Class to the driver object that subclasses register for it with addDriver.
     */
    private Map _drivers = new HashMap();
        
    private boolean _removed = false ;
    
    /**
     * True only while finalize runs. While it is set, setRootElement accepts only a null root.
     */
    private boolean _inFinalizer = false ;
    
	/**
	 * Fires for PROP_DocumentURI. It skips the first assignment, where the old value is null, so
	 * uriChanged sees only real moves, for example from a/x.java to b/x.java.
	 */
	private PropertyChangeListener URIChangedListener =  new PropertyChangeListener() {
		public void propertyChange( PropertyChangeEvent evt ) {
			if( evt.getOldValue() != null ) {
				uriChanged( (URI)evt.getOldValue(), (URI)evt.getNewValue() );
			}
		}
	};

    /**
     * A fresh Object instance that equals only itself, so it cannot collide with any other map
     * key.
     */
    protected static final Object KEY_MakeEditableFailed = new Object();
    
    /**
     * Create a document.
     */
    public DefaultDocument() {
        // Both support objects are created first because the setProperty calls below fire through
        // _propChanges.
        _propChanges = new PropertyChangeSupport( this );
        _elChanges = new ElementChangeSupport( this );
        // These initial writes fire events, but no listeners are registered yet, so nobody
        // observes them.
        setProperty( PROP_DocumentDirty, Boolean.FALSE );
        setProperty( PROP_DocumentReadOnly, Boolean.FALSE );
        setProperty( PROP_DocumentEditable, Boolean.TRUE );
        
        addPropertyChangeListener(PROP_DocumentURI, URIChangedListener );
        
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers. A null return registers nothing.
        PropertyChangeListener pclReadOnly = 
        			createReadOnlyListener();
        if( null != pclReadOnly ) {
            addPropertyChangeListener( PROP_DocumentReadOnly, 
                                       pclReadOnly );
        }
    }
    
    protected void addDriver( Class oClass,
                              Object driver ) {
    	_drivers.put( oClass, driver );
    }
    
    public Object getDriver( Class oClass ) {
    	return _drivers != null ? _drivers.get( oClass ) : null;
    }
    
    public Object addCookie( Object key,
                             Object cookie ) {
        // Returns the cookie previously stored under this key, or null; a repeated key replaces
        // the old cookie.
        return _cookies.put( key, cookie );
    }
    
    public Object getCookie( Object key ) {
    	return _cookies.get( key );
    }
    
    public Object removeCookie( Object key ) {
    	return _cookies.remove( key );
    }

    public void setProperty( String sProp,
                             Object oValue ) {
    
    	// The old value is read before the put so the event can carry it. PropertyChangeSupport
    	// fires nothing when the old and new values are equal and non-null. For example, writing
    	// FALSE over FALSE is silent, while writing TRUE over FALSE notifies listeners.
    	Object oOldValue = _properties.get( sProp );
        _properties.put( sProp, oValue );
        _propChanges.firePropertyChange( sProp, oOldValue, oValue );
    }
    
    public Object getProperty( String sProp ) {
        return _properties.get( sProp );
    }
    
    /**
     * Compares by identity and sees only listeners registered for this exact property name.
     */
    private boolean hasListener( String sProp,
    		                     PropertyChangeListener pcl ) {
    	PropertyChangeListener[] listeners =
    			                   _propChanges.getPropertyChangeListeners( sProp );
    	if( listeners == null ) {
    		return false;
    	}
    	for( int i = 0; i < listeners.length; i++ ) {
    		if( listeners[ i ] == pcl ) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * getPropertyChangeListeners() returns named registrations wrapped in
     * PropertyChangeListenerProxy, so only a listener added without a name can match by identity
     * here.
     */
    private boolean hasListener( PropertyChangeListener pcl ) {
    	PropertyChangeListener[] listeners =
    			                   _propChanges.getPropertyChangeListeners();
    	if( listeners == null ) {
    		return false;
    	}
    	for( int i = 0; i < listeners.length; i++ ) {
    		if( listeners[ i ] == pcl ) {
    			return true;
    		}
    	}
    	return false;    	
    }
    
    
    public void addPropertyChangeListener( String sProp,
                                           PropertyChangeListener pcl ) {
    	try {
    		// The assert runs only when assertions are enabled. The AssertionError is caught and
    		// logged, and the listener is added anyway, so a duplicate receives each event twice.
    		assert( !hasListener( sProp, pcl ) );
    	}
    	catch( AssertionError e ) {
            MessageSvc.get().logException( e );
    	}
        _propChanges.addPropertyChangeListener( sProp, pcl );
    }

    
    public void addPropertyChangeListener( PropertyChangeListener pcl ) {
    	try {
    		assert( !hasListener( pcl ) );
    	}
    	catch( AssertionError e ) {
            MessageSvc.get().logException( e );    		
    	}
        _propChanges.addPropertyChangeListener( pcl );
    }

    
    public void removePropertyChangeListener( String sProp,
                                              PropertyChangeListener pcl ) {
        _propChanges.removePropertyChangeListener( sProp, pcl );
    }
    
    public void removePropertyChangeListener( PropertyChangeListener pcl ) {
        _propChanges.removePropertyChangeListener( pcl );
    }
    
    public URI getURI() {
        // The URI lives in the property map, so changing it through setProperty is what triggers
        // URIChangedListener.
        return (URI)getProperty( PROP_DocumentURI );
    }
    
    public IFile getIFile() {
    	return FileSvc.get().getIFile( getURI() );
    }

	/**
	 * Hook for subclasses. It is called only when a previous URI existed; the base version only
	 * asserts that the new URI is non-null.
	 */
	protected void uriChanged( URI uriOld, URI uriNew ) {
		assert uriNew != null;
	}
    
    public boolean isModified() {
        Boolean b = (Boolean)getProperty( PROP_DocumentDirty );

        // A missing dirty flag counts as unmodified.
        if( b == null ) {
            return false;
        }
        
        return b.booleanValue();
    }
    
    public boolean isReadOnly() {
        Boolean b = (Boolean)getProperty( PROP_DocumentReadOnly );
        
        // The constructor seeds FALSE, so this fallback runs only if the property was later set to
        // null; the file's writability then decides.
        if( b == null ) {
            IFile f = FileSvc.get().getIFile( getURI() );
            return !f.canWrite();
        }
        
        return b.booleanValue();
    }
    
    /**
     * Defaults for text documents. DocumentManager.saveDocument uses isBinary to choose between
     * getInputStream and getReader.
     */
    public boolean isBinary() {
        return false;    	
    }
    
    public InputStream getInputStream() {
    	return null;
    }

    public boolean onOpen() {
        return true;
    }
    
    public boolean onSave() {
        return true;
    }
    
    public void onRemove() {
        _removed = true ;
    }
    
    protected void finalize() throws Throwable {
        long start = System.currentTimeMillis() ;        
    	try {
	    	// The flag stays set for the whole superclass finalize, so setRootElement calls made
	    	// during it take the finalizer path. The finally block clears the flag and logs a
	    	// debug message if finalization took more than 100 ms.
	    	_inFinalizer = true ;
	        super.finalize() ;            		
    	}
    	finally {
	        _inFinalizer = false ;        
            // For debugging only
            long end = System.currentTimeMillis() ;
            if( end - start > 100 ) {
                MessageSvc.get().debugLog( "FINALIZER ALERT!!!!!!--" + this +
                                           " took " + ( end - start ) +
                                           "ms to finish it' finalizer" );
            }
    	}            
    }
    
    
    public IDocumentElement getRootElement() {
        return (IDocumentElement)_elChanges.getRoot();
    }
    
    public IDocumentElement getRootElement( IElementChangeListener ecl ) {
        return (IDocumentElement)_elChanges.getRoot( ecl );
    }
    
    public IDocumentElement waitForRootElement() {
        return (IDocumentElement)_elChanges.waitForRoot();        
    }
    
    /**
     * During finalization a non-null root is ignored, and a null root is handed to finalizeRoot
     * instead of setRoot. Outside finalization the root is replaced and then announced.
     */
    protected void setRootElement( IElement elNewRoot ) {
        IElement elOldRoot = _elChanges.getRoot();
        if( _inFinalizer ) {
            if( elNewRoot == null ) {
                _elChanges.finalizeRoot();
                fireNewRoot( elOldRoot, (IElement)null );
            }
        }
        else {
            _elChanges.setRoot( elNewRoot );
            fireNewRoot( elOldRoot, elNewRoot );
        }
    }
    
    protected void fireNewRoot( IElement oldRoot, IElement newRoot ) {
        // Passing the same reference twice sends no event.
        if( oldRoot != newRoot ) {
            _elChanges.fireNewRoot( oldRoot, newRoot );
        }
    }
    
    
    public void addElementChangeListener( IElementChangeListener ecl ) {
        _elChanges.addElementChangeListener( ecl );
    }
    
    public void removeElementChangeListener( IElementChangeListener ecl ) {
        _elChanges.removeElementChangeListener( ecl );
    }
    
    public void fireElementModified( IElement elNew ) {
        _elChanges.fireElementChange( elNew, (String)null, 
                                             (Object)null,
                                             (Object)null );
    }
    
    /**
     * elOld is ignored, so this behaves exactly like the one-argument form.
     */
    public void fireElementModified( IElement elOld, IElement elNew ) {
        fireElementModified( elNew );
    }
    
    public void fireElementChildAdded( IElement el,
                                       IElement elAdded ) {
        // The trailing 0 separates this call from fireElementChildRemoved, which passes 1 with the
        // same arguments otherwise.
        _elChanges.fireElementChange( el, elAdded, 0 );
    }
    
    public void fireElementChildRemoved( IElement el,
                                         IElement elRemoved ) {
        _elChanges.fireElementChange( el, elRemoved, 1 );
    }
    
    public void fireElementModified( IElement el, 
                                     String sProperty, 
                                     Object oldValue, 
                                     Object newValue ) {
        _elChanges.fireElementChange( el, sProperty, 
                                          oldValue, 
                                          newValue );
    }
    
    public void elementChangeSetStarting() {
        _elChanges.elementChangeSetStarting();
    }
    
    public void elementChangeSetComplete() {
        _elChanges.elementChangeSetComplete();
    }    

    public boolean isEditable() {
        Boolean b = (Boolean)getProperty( PROP_DocumentEditable );
        // Unlike isModified, a missing editable flag means not editable.
        return b != null ? b.booleanValue() : false;
    }
    
    /**
     * Nothing in this class changes the editable flag, so the result is simply the current
     * isEditable value.
     */
    public boolean makeEditable() {
        
        if( !isEditable() ) {
        	
        }
        return isEditable();
    }
    
    /**
     * The default listener ignores read-only changes; subclasses override it to react to them.
     */
    protected PropertyChangeListener createReadOnlyListener() {
        return new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent e ) {
                
            }
        };
    }

}
