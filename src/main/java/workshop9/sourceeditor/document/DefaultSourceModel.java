/*
 * Implements ISourceModel on a Swing AbstractDocument whose root holds one leaf per line. Line
 * bounds are hold positions kept by HoldContent, which shifts them the moment the stored text
 * changes, so insertUpdate and removeUpdate already see the edited bounds. Each insert, remove or
 * change event goes first to Swing's DocumentListeners and is then rebuilt as a SourceModelEvent
 * for ISourceModelListeners. Line lookups and line attributes are read off the root element, and
 * setLineAttribute takes the write lock itself.
 */
package workshop9.sourceeditor.document;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.Position;
import javax.swing.undo.UndoableEdit;

import workshop9.sourceeditor.model.ISourceModel;
import workshop9.sourceeditor.model.ISourceModelEvent;
import workshop9.sourceeditor.model.ISourceModelListener;
import workshop9.util.DocUtil;

/**
 * A Swing document structured as lines: the root element's children are LineElements, each
 * ending after its '\n' (the last line ends after the document's implicit end mark). This class
 * holds the lines, the locks, the line attributes and the ISourceModelListener events; keeping
 * the lines in step with edits is left to the subclass's insertUpdate/removeUpdate, which then
 * call the ones here.
 */
public class DefaultSourceModel extends AbstractDocument implements ISourceModel
{
    /**
     * The root of the line elements.
     */
    protected BranchElement _root;

    /**
     * Guarded by its own monitor, separate from the document lock, so listeners can be added or
     * removed from any thread.
     */
    private final List<ISourceModelListener> _sourceModelListeners = new ArrayList<ISourceModelListener>();
    /**
     * Only stored and returned; nothing in this class acts on its value.
     */
    private int _editType = EDIT_TYPE_NORMAL;

    public DefaultSourceModel()
    {
        // Must be a HoldContent, because createHoldPosition casts getContent() to that class.
        super( new HoldContent() );
        // The root is created before any line so that the first LineElement can name it as its
        // parent.
        _root = (BranchElement) createBranchElement( null, null );
        // An empty document still has one line, covering the implicit end mark.
        _root.replace( 0, 0, new Element[] { createLeafElement( _root, null, 0, 1 ) } );
    }

    /**
     * A line of the model; its attributes are the line attributes. Its bounds are hold positions
     * (see createHoldPosition): text inserted at a line's start belongs to that line, not to the
     * one before, which is what the subclass's line updates expect.
     */
    protected class LineElement extends LeafElement
    {
        /**
         * Used in place of the offsets LeafElement keeps, so the line bounds follow edits without
         * being rebuilt.
         */
        private final Position _start;
        private final Position _end;

        public LineElement( Element parent, AttributeSet a, int offs0, int offs1 )
        {
            super( parent, a, offs0, offs1 );
            try
            {
                // Fails when an offset exceeds getLength() + 1. An empty document allows 0 to 1,
                // which is exactly the constructor's first line.
                _start = createHoldPosition( offs0 );
                _end = createHoldPosition( offs1 );
            }
            catch( BadLocationException e )
            {
                // Rethrown unchecked because createLeafElement, which calls this constructor,
                // cannot throw BadLocationException.
                throw new IllegalArgumentException( "line bounds outside the model: " + offs0 + ", " + offs1 );
            }
        }

        public int getStartOffset()
        {
            return _start.getOffset();
        }

        public int getEndOffset()
        {
            return _end.getOffset();
        }
    }

    /**
     * Every leaf the document creates, including those made by the subclass's line updates,
     * becomes a LineElement with hold bounds.
     */
    protected Element createLeafElement( Element parent, AttributeSet a, int p0, int p1 )
    {
        return new LineElement( parent, a, p0, p1 );
    }

    public Element getDefaultRootElement()
    {
        return _root;
    }

    /**
     * Each line is its own paragraph. BranchElement.getElementIndex returns the first line for
     * offsets before the start and the last line for offsets past the end.
     */
    public Element getParagraphElement( int pos )
    {
        return _root.getElement( _root.getElementIndex( pos ) );
    }

    /**
     * Does not touch the lines; the subclass updates them before calling this.
     */
    protected void insertUpdate( DefaultDocumentEvent chng, AttributeSet attr )
    {
        super.insertUpdate( chng, attr );
    }

    /**
     * Does not touch the lines; the subclass updates them before calling this.
     */
    protected void removeUpdate( DefaultDocumentEvent chng )
    {
        super.removeUpdate( chng );
    }

    // /////////////////////////////////////////////////////////////////////////
    // LOCKS
    // /////////////////////////////////////////////////////////////////////////

    public void setReadLock( boolean lock )
    {
        // Maps onto AbstractDocument's read lock, so every setReadLock(true) must be matched by
        // setReadLock(false) on the same thread.
        if( lock )
            readLock();
        else
            readUnlock();
    }

    public void setWriteLock( boolean lock )
    {
        // Maps onto AbstractDocument's write lock, which must likewise be balanced on the calling
        // thread.
        if( lock )
            writeLock();
        else
            writeUnlock();
    }

    public boolean holdsWriteLock( Thread thread )
    {
        // getCurrentWriter is null when no thread writes, so without the null check a null thread
        // would match. With it, null always gives false.
        return thread != null && getCurrentWriter() == thread;
    }

    // /////////////////////////////////////////////////////////////////////////
    // EVENTS
    // /////////////////////////////////////////////////////////////////////////

    public void addSourceModelListener( ISourceModelListener l )
    {
        synchronized( _sourceModelListeners )
        {
            // Duplicates are ignored, so a listener added twice is notified once and is removed by
            // a single call.
            if( !_sourceModelListeners.contains( l ) )
                _sourceModelListeners.add( l );
        }
    }

    public void removeSourceModelListener( ISourceModelListener l )
    {
        synchronized( _sourceModelListeners )
        {
            _sourceModelListeners.remove( l );
        }
    }

    private ISourceModelListener[] getSourceModelListeners()
    {
        synchronized( _sourceModelListeners )
        {
            // A snapshot is copied under the lock, so listeners can add or remove listeners while
            // being notified without a ConcurrentModificationException.
            return _sourceModelListeners.toArray( new ISourceModelListener[_sourceModelListeners.size()] );
        }
    }

    protected void fireInsertUpdate( DocumentEvent e )
    {
        // Swing listeners are notified first, then each source model listener receives the same
        // event built from the Swing event's offset and length.
        super.fireInsertUpdate( e );
        SourceModelEvent event = new SourceModelEvent( ISourceModelEvent.EventType.INSERT, e.getOffset(), e.getLength() );
        for( ISourceModelListener l : getSourceModelListeners() )
            l.insertUpdate( event );
    }

    protected void fireRemoveUpdate( DocumentEvent e )
    {
        super.fireRemoveUpdate( e );
        SourceModelEvent event = new SourceModelEvent( ISourceModelEvent.EventType.REMOVE, e.getOffset(), e.getLength() );
        for( ISourceModelListener l : getSourceModelListeners() )
            l.removeUpdate( event );
    }

    protected void fireChangedUpdate( DocumentEvent e )
    {
        super.fireChangedUpdate( e );
        SourceModelEvent event = new SourceModelEvent( ISourceModelEvent.EventType.CHANGE, e.getOffset(), e.getLength() );
        // CHANGE events report false from isComplierSignificant.
        for( ISourceModelListener l : getSourceModelListeners() )
            l.changedUpdate( event );
    }

    public void fireUndoableEditUpdate( UndoableEdit e )
    {
        // Wraps the edit with this document as its source and hands it to AbstractDocument's
        // UndoableEditListeners.
        fireUndoableEditUpdate( new UndoableEditEvent( this, e ) );
    }

    /**
     * @return the kind of edit in progress, one of the EDIT_TYPE_ constants
     */
    public int getEditType()
    {
        return _editType;
    }

    public void setEditType( int editType )
    {
        _editType = editType;
    }

    private static class SourceModelEvent implements ISourceModelEvent
    {
        private final EventType _type;
        private final int _offset;
        private final int _length;

        SourceModelEvent( EventType type, int offset, int length )
        {
            _type = type;
            _offset = offset;
            _length = length;
        }

        public EventType getType()
        {
            return _type;
        }

        public int getOffset()
        {
            return _offset;
        }

        public int getLength()
        {
            return _length;
        }

        public boolean isComplierSignificant()
        {
            // Only CHANGE is not significant; INSERT and REMOVE always are.
            return _type != EventType.CHANGE;
        }

        public String toString()
        {
            // For example, inserting 5 characters at offset 10 prints INSERT@10+5.
            return _type + "@" + _offset + "+" + _length;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // LINES
    // /////////////////////////////////////////////////////////////////////////

    public int getLineCount()
    {
        // An empty document reports 1, because of the line the constructor installs.
        return _root.getElementCount();
    }

    public int getLineIndexByOffset( int offset )
    {
        return _root.getElementIndex( offset );
    }

    public Line getLineByIndex( int lineNumber )
    {
        // An out-of-range index gives null rather than throwing. The returned LineImpl views the
        // live element, so its offsets follow later edits.
        if( lineNumber < 0 || lineNumber >= _root.getElementCount() )
            return null;
        return new LineImpl( _root.getElement( lineNumber ) );
    }

    public Line getLineByOffset( int offset )
    {
        return getLineByIndex( getLineIndexByOffset( offset ) );
    }

    private class LineImpl implements Line
    {
        private final Element _line;

        LineImpl( Element line )
        {
            _line = line;
        }

        public int getStartOffset()
        {
            return _line.getStartOffset();
        }

        public int getEndOffset()
        {
            return _line.getEndOffset();
        }

        public String getText()
        {
            // The last line ends after the end mark, at getLength() + 1. The cap keeps the value
            // passed within the text, for example 2 instead of 3 for the text "ab".
            return DocUtil.getText( DefaultSourceModel.this, _line.getStartOffset(),
                                    Math.min( _line.getEndOffset(), getLength() ) );
        }

        public AttributeSet getAttributes()
        {
            return _line.getAttributes();
        }
    }

    /**
     * Sets (or, with a null value, removes) an attribute of a line, under the write lock.
     */
    public void setLineAttribute( int lineIndex, Object key, Object value )
    {
        // The lock is taken before the range check, so the line count cannot change between the
        // check and its use. The early return still unlocks in finally.
        writeLock();
        try
        {
            if( lineIndex < 0 || lineIndex >= _root.getElementCount() )
                return;
            // AbstractElement's attribute setters require the calling thread to hold the write
            // lock, which is why the lock is taken above.
            AbstractElement line = (AbstractElement) _root.getElement( lineIndex );
            if( value == null )
                line.removeAttribute( key );
            else
                line.addAttribute( key, value );
        }
        finally
        {
            writeUnlock();
        }
    }

    public Object getLineAttribute( int lineIndex, Object key )
    {
        // Read without a lock. It returns null both for a bad index and for a missing attribute.
        if( lineIndex < 0 || lineIndex >= _root.getElementCount() )
            return null;
        return _root.getElement( lineIndex ).getAttributes().getAttribute( key );
    }

    // /////////////////////////////////////////////////////////////////////////
    // CONTENT
    // /////////////////////////////////////////////////////////////////////////

    public String getDenormalizedText( int offset, int length ) throws BadLocationException
    {
        return DocUtil.getDenormalizedText( this, offset, length ).toString();
    }

    /**
     * The text with its original line breaks; the reader supports mark and reset.
     */
    public Reader getDenormalizedTextReader()
    {
        StringBuffer text = DocUtil.denormalize( this );
        // A null result from DocUtil is treated as empty text.
        return new StringReader( text == null ? "" : text.toString() );
    }

    public Reader getReader( int offset, int length ) throws IOException
    {
        return new SourceModelReader( this, offset, length );
    }

    /**
     * A position that stays put when text is inserted exactly at it (an ordinary position moves,
     * except at 0): it moves only for text inserted before it. Text removed around it moves it to
     * the start of the removed span. Offsets up to getLength() + 1 (the end mark's end) are valid.
     */
    public Position createHoldPosition( int offset ) throws BadLocationException
    {
        // The upper bound, getLength() + 1, is the end of the implicit end mark and so the end of
        // the last line.
        if( offset < 0 || offset > getLength() + 1 )
            throw new BadLocationException( "no such offset", offset );
        // The cast holds because the constructor always installs a HoldContent.
        return ( (HoldContent) getContent() ).mark( offset );
    }

    private static class HoldMark implements Position
    {
        /**
         * Volatile because shift writes it under the _marks lock while getOffset reads it without
         * that lock.
         */
        private volatile int _offset;

        HoldMark( int offset )
        {
            _offset = offset;
        }

        public int getOffset()
        {
            return _offset;
        }
    }

    /**
     * The text storage; it moves the hold positions as soon as the text changes, before the
     * document's insertUpdate/removeUpdate read the line bounds.
     */
    private static class HoldContent extends GapContent
    {
        /**
         * Weak references let a mark nobody holds any more, such as the bound of a replaced line,
         * be collected. shift prunes the cleared entries.
         */
        private final List<WeakReference<HoldMark>> _marks = new ArrayList<WeakReference<HoldMark>>();

        HoldMark mark( int offset )
        {
            HoldMark mark = new HoldMark( offset );
            synchronized( _marks )
            {
                _marks.add( new WeakReference<HoldMark>( mark ) );
            }
            return mark;
        }

        public UndoableEdit insertString( int where, String str ) throws BadLocationException
        {
            UndoableEdit edit = super.insertString( where, str );
            // Marks shift after the text is stored, using the edit's start offset and the inserted
            // length.
            shift( where, str.length() );
            return edit;
        }

        public UndoableEdit remove( int where, int nitems ) throws BadLocationException
        {
            UndoableEdit edit = super.remove( where, nitems );
            shift( where, -nitems );
            return edit;
        }

        private void shift( int where, int delta )
        {
            synchronized( _marks )
            {
                for( Iterator<WeakReference<HoldMark>> it = _marks.iterator(); it.hasNext(); )
                {
                    HoldMark mark = it.next().get();
                    if( mark == null )
                    {
                        // Cleared references are dropped during the walk, so the list does not
                        // keep growing with dead entries.
                        it.remove();
                    }
                    else if( delta > 0 )
                    {
                        // The test is strictly greater, so a mark exactly at the insert offset
                        // stays. A line starting at 10 still starts at 10 after "x" is inserted at
                        // 10, which makes x that line's first character.
                        if( mark._offset > where )
                            mark._offset += delta;
                    }
                    else if( mark._offset > where )
                    {
                        // Marks inside the removed span collapse to its start. Removing 4
                        // characters at 10 moves 12 to 10 and 20 to 16, while marks at or before
                        // 10 stay put.
                        mark._offset = Math.max( where, mark._offset + delta );
                    }
                }
            }
        }
    }
}
