/*
 * Translates offsets taken from a compiled snapshot into the live model. It listens to the model's
 * inserts and removes and replays them in the order they came. Every recorded edit is kept for the
 * adjuster's life, and getCurrentOffset walks the whole list on each call. Holders call
 * addReference when they start using the adjuster and removeReference when done; once the count
 * reaches zero it unregisters from the model. Access to the edits and the count is synchronized on
 * the adjuster.
 */
package workshop9.sourceeditor.compiler.javelinx.change;

import java.util.ArrayList;
import java.util.List;

import workshop9.sourceeditor.IOffsetAdjuster;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.sourceeditor.model.ISourceModelEvent;
import workshop9.sourceeditor.model.ISourceModelListener;

/**
 * Maps offsets of the text a compile saw to offsets in the model as it is now. It records the
 * model's inserts and removes from its creation (right after the compile) on, and replays them
 * over an original offset. The elements built from that compile hold references; when the last
 * one is released the adjuster stops listening.
 */
public class OffsetAdjuster implements IOffsetAdjuster
{
    private final ISourceModel _model;
    /**
     * Each entry is {offset, delta}: an insert's length as a positive delta, a removed length as a
     * negative one, in the order the model reported them.
     */
    private final List<int[]> _edits = new ArrayList<int[]>();
    private int _references;
    private boolean _listening;

    private final ISourceModelListener _listener = new ISourceModelListener()
    {
        public void insertUpdate( ISourceModelEvent event )
        {
            record( event.getOffset(), event.getLength() );
        }

        public void removeUpdate( ISourceModelEvent event )
        {
            record( event.getOffset(), -event.getLength() );
        }

        public void changedUpdate( ISourceModelEvent event )
        {
        }
    };

    public OffsetAdjuster( ISourceModel model )
    {
        _model = model;
        // With a null model nothing is recorded, so offsets come back unchanged.
        if( _model != null )
        {
            _model.addSourceModelListener( _listener );
            _listening = true;
        }
    }

    private synchronized void record( int offset, int delta )
    {
        // Zero-length changes would move no offset, so they are not stored.
        if( delta != 0 )
            _edits.add( new int[] { offset, delta } );
    }

    /**
     * Text inserted at or before an offset moves it right; text removed before it moves it left,
     * and an offset inside a removed span moves to the span's start.
     */
    public synchronized int getCurrentOffset( int origOffset )
    {
        int offset = origOffset;
        for( int[] edit : _edits )
        {
            int at = edit[0];
            int delta = edit[1];
            if( delta > 0 )
            {
                // An insert exactly at the offset pushes it right: 3 characters inserted at 10
                // turn offset 10 into 13.
                if( offset >= at )
                    offset += delta;
            }
            else if( offset > at )
            {
                // Example: removing 5 characters at 10 turns offset 12 into max(10, 7) = 10 and
                // offset 20 into 15. An offset at 10 itself stays put.
                offset = Math.max( at, offset + delta );
            }
        }
        return offset;
    }

    public synchronized void addReference()
    {
        _references++;
    }

    public synchronized void removeReference()
    {
        // Extra calls don't take the count below zero. A call at count zero, with no addReference
        // before it, unregisters at once.
        if( _references > 0 )
            _references--;
        // Unregistering is one-way. addReference afterwards does not resume listening, so later
        // edits are not recorded.
        if( _references == 0 && _listening )
        {
            _model.removeSourceModelListener( _listener );
            _listening = false;
        }
    }
}
