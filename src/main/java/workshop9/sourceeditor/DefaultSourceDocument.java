/*
 * Keeps a file's text in an ISourceModel and its parsed element tree as the document root, for
 * subclasses that add language-specific drivers through createDrivers. The constructor records the
 * handler, reads the file at the URI into a new LangSourceModel, sets default properties and then
 * attaches an UndoManager to the model; reload later re-reads the same model in place.
 * mergeMetadata folds an incoming element tree into the root when the root types match and
 * replaces the root otherwise. Opening and removal register and unregister the document with
 * CompilerSvc, and CompilationTracker carries compilation IDs from any thread to property updates
 * on the event dispatch thread.
 */
package workshop9.sourceeditor;

import com.bea.wlw.filesystem.IFile;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import workshop9.document.DefaultDocument;
import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.document.IDocumentElement;
import workshop9.element.IElement;
import workshop9.filesystem.FileSvc;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.document.LangSourceModel;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.sourceeditor.model.ISourceModelEvent;
import workshop9.sourceeditor.model.ISourceModelListener;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.DocUtil;

public abstract class DefaultSourceDocument
        extends DefaultDocument
        implements ISourceDocument
{
    /**
     * Listener registered on the source model.
     */
    private class SourceModelListener
            implements ISourceModelListener
    {
        public void insertUpdate( ISourceModelEvent e )
        {
        }

        public void removeUpdate( ISourceModelEvent e )
        {
        }

        public void changedUpdate( ISourceModelEvent e )
        {
        }

        /**
         * Returns true for compiler-significant events and false otherwise; for those events,
         * unless a two-way edit is in progress, it schedules a task that marks the touched lines
         * dirty.
         */
        private boolean preprocess( final ISourceModelEvent e )
        {
            if (e.isComplierSignificant())
            {
                // if we are merely crawling the document and changing flags,
                // we don't want any of this.
                if (getProperty(PROP_MID_TWOWAY_EDIT) == Boolean.TRUE)
                    return true;
                // The task runs later on the event dispatch thread, so the line indices are
                // computed from the model as it is then, not as it was when the event fired.
                Runnable run = new Runnable() {
                    public void run()
                    {
                        ISourceModel model = getSourceModel();
                        int startLine = model.getLineIndexByOffset( e.getOffset() );
                        int endLine;
                        if (e.getType() == ISourceModelEvent.EventType.REMOVE)
                        {
                            endLine = startLine;
                        }
                        else
                        {
                            endLine = model.getLineIndexByOffset( e.getOffset() + e.getLength() );
                        }

                        // mark every touched line as dirty
                        for (int i = startLine; i <= endLine; i++)
                        {
                            // The dirty attribute is set only on lines that have no value for it
                            // yet, so an existing value is left alone.
                            if (model.getLineAttribute( i, "com.bea.ide.sourceeditor.model.ISourceModel.lineDirty.ATTRIB" ) == null)
                                model.setLineAttribute( i, "com.bea.ide.sourceeditor.model.ISourceModel.lineDirty.ATTRIB", Boolean.TRUE );
                        }
                    }
                };
                SwingUtilities.invokeLater( run );
                return true;
            }
            return false;
        }
    }

    /**
     * Encapsulates a change event in our doc model prior to
     * listeners being notified.
     */
    private class PendingPropertyChangeEvent
    {
        public IElement _el;
        public String _prop;
        public Object _oldValue;
        public Object _newValue;

        public PendingPropertyChangeEvent( final IElement el, final String prop, Object oldValue, Object newValue )
        {
            _el = el;
            _prop = prop;
            _oldValue = oldValue;
            _newValue = newValue;
        }
    }
    /**
     * Encapsulates a child change event in our doc model prior to
     * listeners being notified.
     */
    private class PendingChildChangeEvent
    {
        public IElement _el;
        public IElement _child;
        public int _type;

        public PendingChildChangeEvent( final IElement el, final IElement child, int type )
        {
            _el = el;
            _child = child;
            _type = type;
        }
    }


    /**
     * Pending change events post metadata merge.  Access to this list
     * must be synchronized on itself since merging and firing events
     * may occur on different threads.
     */
    private List _pendingChangeEvents = new ArrayList();
    /**
     * Created together with the model on the first disk read and attached to it; stays null until
     * then.
     */
    ISourceModelListener _sourceModelListener = null;


    public DefaultSourceDocument( final Class handler, final URI fileURI )
            throws IOException
    {
        super();

        // The handler's class name is kept as the handler ID returned by getHandlerId.
        _strHandlerId = handler.getName();
        setProperty( PROP_DocumentURI, fileURI );

        // With assertions enabled, a non-null URI must resolve to an IFile, and a null URI fails
        // the next assertion.
        assert null == fileURI || null != getIFile() : "invalid URI " + fileURI.toString();

        assert null != fileURI;
        // Runs the subclass hook before any of the properties below are set and before the source
        // model exists, so an override sees neither.
        createDrivers();

        // Initialize our known properties
        setProperty( PROP_MID_TWOWAY_EDIT, Boolean.FALSE );
        setProperty( PROP_HAS_ERRORS, Boolean.FALSE );
        setProperty( PROP_HAS_WARNINGS, Boolean.FALSE );

        // Creates the source model from the file; a file that cannot be read leaves the model with
        // empty text.
        if (fileURI != null)
            readFromDisk();

        setProperty( PROP_LineNumber, new Integer( 1 ) );
        setProperty( PROP_ColumnNumber, new Integer( 1 ) );
        setProperty( PROP_LAST_COMPILATION_REQUEST, new Long( 0 ) );

        // The UndoManager is attached only after the initial load, so putting the file text into
        // the model is not recorded as an undoable edit; it is also published as the
        // KEY_UndoManager cookie.
        _undoManager = new UndoManager();
        _editListener = _undoManager;
        addCookie( KEY_UndoManager, _undoManager );
        getSourceModel().addUndoableEditListener( _editListener );

        // The call runs only when assertions are enabled, and initDebugListener returns true, so
        // it never fails the assertion.
        assert (initDebugListener());
    }

    private boolean initDebugListener()
    {
        return true;
    }


    /**
     * Returns the locator set for this document.
     */
    public final Object getLocator()
    {
        return _locator;
    }

    /**
     * The locator is stored as given; this class only hands it back through getLocator.
     */
    public void setLocator( final Object locator )
    {
        _locator = locator;
    }



    /**
     * Class whose purpose is to track the CompilationID
     */
    public class CompilationTracker
    {
        /**
         * Holds at most one pending ID; setting a new one before the pending one is posted
         * replaces it.
         */
        private Long _id = null;
        /*
         * Sets the ID to be posted to the document.
         */
        public synchronized void setCompilationID( Long id )
        {
            // Wakes every thread waiting on this tracker's monitor once a new ID is stored.
            _id = id;
            notifyAll();
        }

        /*
         * Posts a pending compilation ID to the document properties.
         */
        public boolean updateDocumentProperty()
        {
            // The ID is taken and cleared under the lock, so each stored ID is posted at most once
            // even when several threads call this; the property updates happen outside the lock.
            Long id = null;
            synchronized (this)
            {
                if (_id != null)
                {
                    id = _id;
                    _id = null;
                }
            }
            if (id != null)
            {
                // Posting must happen on the event dispatch thread, which the assertion checks
                // only when assertions are enabled.
                assert SwingUtilities.isEventDispatchThread() :
                        "Compilation properties should only be updated on the AWT thread.";
                // Records the ID and the current time; after setCompilationID(7), the first call
                // posts 7 and returns true, and a second call finds nothing pending and returns
                // false.
                setProperty( DefaultSourceDocument.PROP_LAST_COMPILATION, id );
                setProperty( DefaultSourceDocument.PROP_LAST_COMPILATION_TIME,
                        new Long( System.currentTimeMillis() ) );
                synchronized (this)
                {
                    // Waiters are woken again after the properties are updated, so they can
                    // observe the posted ID.
                    notifyAll();
                }

                return true;
            }
            else
            {
                return false;
            }
        }
   }

    /**
     * Returns the same tracker object, created with the document, on every call.
     */
    public CompilationTracker getCompilationTracker()
    {
        return _idTracker;
    }

    public boolean onOpen()
    {
        // Only a document with a URI is registered with CompilerSvc; super.onOpen's result is
        // returned either way.
        if (getURI() != null)
            CompilerSvc.get().registerDocument(this);
        return super.onOpen();
    }


    public void onRemove()
    {
        // Unregistration has no URI check and happens before the superclass removal.
        CompilerSvc.get().unregisterDocument( getURI(), this );
        super.onRemove();
    }

    protected boolean allowExtendedViewInfo()
    {
        return true;
    }

    /**
     * Called prior the actual merge operation.
     * @return true if merging now allowed, false otherwise
     */
    private boolean startMerge()
    {
        // The pending-events list serves as the lock for this test-and-set, so a caller gets true
        // only while _merging is not TRUE; the identity comparison works because only the
        // Boolean.TRUE and Boolean.FALSE constants are assigned.
        synchronized (_pendingChangeEvents)
        {
            if (_merging == Boolean.TRUE)
                return false;
            _merging = Boolean.TRUE;
            return true;
        }
    }

    /**
     * Merges the specified source-element tree with our current in-memory
     * copy.
     * @param sourceRootElement  - incoming metadata
     *
     */
    public boolean mergeMetadata( final ISourceElement sourceRootElement )
    {
        // success is never set, so the method returns false in every case.
        boolean success = false;

        ISourceElement root = (ISourceElement) getRootElement();

        // Merging in place requires both roots to exist and to have equal element types; the
        // current root must be a DefaultSourceElement.
        boolean sameRootType =
                     root != null &&
                     sourceRootElement != null &&
                     ((DefaultSourceElement) root).isElementTypeEqual( sourceRootElement );
        // Matching types keep the existing root object and merge the incoming tree into it.
        if (sameRootType)
        {
            // Initiate the merge of the incoming elements
            ((DefaultSourceElement) root).mergeElements( sourceRootElement );
        }
        else
        {
            // When both roots exist but differ in type, the old root is cleared first and then
            // replaced; an incoming null simply clears the root.
            if ((root != null) && (sourceRootElement != null))
            {
                setRootElement( null );
            }
            setRootElement( sourceRootElement );
        }
        
        // The merge branch does not go through setRootElement, so the resulting root from either
        // branch is tied to this document here.
        DefaultSourceElement newRoot = (DefaultSourceElement) getRootElement();
        if (newRoot != null) newRoot.setDocument( this );
        return success;
    }


    public String getHandlerId()
    {
        return _strHandlerId;
    }

    private boolean readFromDisk()
    {
        // An existing model is reloaded in place, keeping its listeners and the attached
        // UndoManager; the element tree is cleared first.
        if (m_model != null)
        {
            // we already have a model, but we want to replace it with the most
            // current on disk.
            if (getRootElement() != null)
            {
                setRootElement( null );
            }
            return reloadSourceModel( m_model, getURI() );
        }
        // On the first load the result is whether a model exists, and createSourceModel always
        // returns one, so this path returns true even when the file could not be read.
        m_model = createSourceModel( getURI() );
        _sourceModelListener = new SourceModelListener();
        m_model.addSourceModelListener( _sourceModelListener );
        return m_model != null;
    }

    private ISourceModel createSourceModel( final URI uri )
    {
        ISourceModel model = new LangSourceModel();
        reloadSourceModel( model, uri );
        return model;
    }

    /**
     * One 32768-character buffer is shared by every instance; reads hold its lock so that loads in
     * different documents do not mix their contents in it.
     */
    private static char[] _charBuffer = new char[ 32768 ];

    private boolean reloadSourceModel( ISourceModel model, URI uri )
    {
        IFile file = FileSvc.get().getIFile( uri );

        boolean fileNull = file == null;
        boolean fileExists = !fileNull ? file.exists() : false;
        boolean fileCanRead = fileExists ? file.canRead() : false;
        
        // Text is read only from a file that exists and is readable; every other case and every
        // read failure ends by emptying the model and returning false.
        if (!fileNull && fileExists && fileCanRead)
        {
            Reader fr = null;
            fr = FileSvc.get().getReader( file );
            if (fr != null)
            {
                try
                {
                    // The file length only sizes the buffer, capped at Integer.MAX_VALUE to fit an
                    // int; the text itself comes from the reader.
                    StringBuffer sb = new StringBuffer( (int) Math.min( Integer.MAX_VALUE, file.length() ) );

                    int len;
                    synchronized (_charBuffer)
                    {
                        // Reads in chunks until the reader returns -1, appending only the len
                        // characters that each read filled.
                        while ((len = fr.read( _charBuffer )) >= 0)
                        {
                            sb.append( _charBuffer, 0, len );
                        }
                    }
                    return setText( model, sb, uri );
                }
                catch (IOException e)
                {
                    MessageSvc.get().logException( e );
                    // Streams might have locks open; must close!!
                }
                finally
                {
                    try
                    {
                        // The reader is closed on every path out of the try, and a failure while
                        // closing is ignored.
                        fr.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        else
        {
            try
            {
                // The message names the first check that failed, such as the URI followed by ":
                // file does not exist"; the exception is thrown only to be caught and logged at
                // once.
                StringBuffer buf = new StringBuffer();
                buf.append( uri.toString() ).append( ": " );
                if( fileNull )
                    buf.append( "file is null" );
                else
                    if( !fileExists )
                        buf.append( "file does not exist" );
                    else
                        if( !fileCanRead )
                            buf.append( "file cannot be read" );
                throw new IOException( buf.toString() );
            }
            catch( Exception e )
            {
                MessageSvc.get().logException( e );
            }
        }
        // Reached after a failed read, a null reader or an unusable file, leaving the model with
        // empty text.
        setText( model, new StringBuffer(), uri );

        return false;
    }


    /**
     * Updates the underlying model with the specified text, which can be either
     * normalized or denormalized text.
     * @return true unless the model rejected the text
     */
    private boolean setText( ISourceModel model, StringBuffer rawData, URI uri )
    {
        assert model != null : "model must not be null";
        try
        {
            // The write lock is held for the whole replacement and released in finally, even when
            // the model rejects the text.
            model.setWriteLock( true );

            IDocument currDoc = null;
            try
            {
                if( DocumentSvc.get().isLoaded( uri ) )
                {
                    currDoc = DocumentSvc.get().getExistingDocument( uri );
                }
            }
            catch( Throwable t ) { MessageSvc.get().logException( t ); }

            // The model's own monitor is also held, so other code synchronizing on the model does
            // not see it half replaced.
            synchronized( model )
            {
                // A Swing Document model gets its text through DocUtil.setTextNormalized; any
                // other model is emptied and refilled with the normalized string at offset 0.
                if( model instanceof Document )
                {
                    DocUtil.setTextNormalized( (Document) model, rawData);
                }
                else
                {
                    model.remove(0,model.getLength());
                    model.insertString( 0, DocUtil.normalize(rawData.toString()), null);
                }
            }
        }
        catch( BadLocationException e )
        {
            // A BadLocationException means the model rejected the text; the finally block still
            // releases the lock.
            return false;
        }
        finally
        {
            model.setWriteLock( false );
        }

        return true;
    }

    /**
     * Returns the underlying text model reference.
     * @return ISourceModel
     */
    public ISourceModel getSourceModel()
    {
        return m_model;
    }

    protected void setRootElement( IElement root )
    {
        getRootElement();

        // A non-null root is tied to this document before the superclass stores it, and it must be
        // a DefaultSourceElement; null passes through to clear the root.
        if (null != root)
            ((DefaultSourceElement) root).setDocument( this );

        super.setRootElement( root );
    }

    public IDocumentElement waitForRootElement()
    {
        // Despite its name this does not block: it returns the current root at once, or null when
        // CompilerSvc cannot compile this URI or no root exists yet.
        if( CompilerSvc.get().canCompileFile( getURI() ) )
        {
            IDocumentElement root = getRootElement();
            if ( root != null )
            {
                return root;
            }
        }
        return null;
    }

    public Reader getReader()
    {
        ISourceModel sm = getSourceModel();
        try
        {
            // The read lock covers only obtaining the reader and is released before returning, so
            // reading from the returned reader happens without it.
            sm.setReadLock(true);
            return sm.getDenormalizedTextReader();
        }
        finally
        {
            sm.setReadLock(false);
        }
    }


    public boolean reload()
    {
        // The hidden-edit cookie is forced to TRUE while the file is re-read, then restored to its
        // earlier value, or removed if there was none.
        Object origHiddenEditCookie = getCookie( KEY_HiddenEdit );
        addCookie( KEY_HiddenEdit, Boolean.TRUE );

        boolean loaded = readFromDisk();

        // The document is marked clean only when readFromDisk succeeded.
        if( loaded )
            setProperty( PROP_DocumentDirty, Boolean.FALSE );
        if( origHiddenEditCookie == null )
            removeCookie( KEY_HiddenEdit );
        else
            addCookie( KEY_HiddenEdit, origHiddenEditCookie );

        return loaded;
    }

    /**
     * Hook for subclasses, called from the constructor before the model is loaded; it does nothing
     * here.
     */
    protected void createDrivers()
    {
        //do nothing in base class
    }


    public boolean onSave()
    {
        return super.onSave();
    }

    private IReadWriteLockable _lock = null;

    private ISourceModel m_model;
    private String _strHandlerId;
    private UndoManager _undoManager;
    private UndoableEditListener _editListener;
    /**
     * Read and written under the _pendingChangeEvents lock in startMerge.
     */
    private Boolean _merging = Boolean.FALSE;

    public static final String   PROP_LineNumber = "DefaultSourceDocument.LineNumber.PROP";
    public static final String PROP_ColumnNumber = "DefaultSourceDocument.ColumnNumber.PROP";

    private boolean _firingEvents = false;
    private Runnable _postMergeTask = null;
    private Object       _locator = null;

    private CompilationTracker _idTracker = new CompilationTracker();
}
