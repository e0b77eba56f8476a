package workshop9.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import workshop9.upgrade.transitional.MessageSvc;

/**
 * This class supports classes that wish to provide an IElement object and
 * it's events.  It can be used as a delegate for an object implementing ITreeElement
 * or IElement or anything else that wants to fire element changes.
 * 
 *
 */
public class ElementChangeSupport
{
	/**
	 * Kept in registration order. In each firing pass, fast listeners run before the others.
	 */
	private Vector		_listeners  = null;	// Our general listeners.
	/**
	 * Non-null only between elementChangeSetStarting() and elementChangeSetComplete(). Events
	 * fired in that span are collected here.
	 */
	private Vector		_currentSet = null; // Holds events from a single "set"
	private Object		_source		= null; // Passed to events as the source of the event.
	private IElement	_elRoot		= null; // Our represented element.
	
	/**
	 * Picks which listeners a pass reaches. HIGH_PRIORITY_ONLY means IElementChangeFastListener
	 * implementations, and LOW_PRIORITY_ONLY means all others.
	 */
	private enum ListenerType
	{
		ALL,
		HIGH_PRIORITY_ONLY,
		LOW_PRIORITY_ONLY
	}
	
	/**
	 * The source provided identifies our "source" for the ElementChangeEvent objects we
	 * send out.
	 * 
	 * @param source Will be considered our source for ElementChangeEvent objects.
	 */
	public ElementChangeSupport(Object source)
	{
		_source = source;
	}
	
	/**
	 * This function provides a replacement root element for our object and is nearly equivalent to the
	 * semantics of the object passing a new root to it's caller via the return function of 
	 * getRootElement().  You probably do not want to call this function unless you have a damn good reason.
	 * This function does NOT fire a new root event, it is implemented using setRootEx().
	 * 
	 * @param elRoot The new root object that this object will represent.
	 */
	public void setRoot(IElement elRoot)
	{
		// No event is fired here. Listeners only learn of a new root through fireNewRoot().
		setRootEx(elRoot);
	}
	
	/**
	 * This function finalizes a root element by setting the root to null.
	 * To use the function, the root element should never be referenced again.
	 * Setting the root with NULL indicates to listeners that we had an element, but no longer.
	 */
	public void finalizeRoot()
	{
		// Checked only when assertions are enabled. Otherwise a call on the event dispatch thread
		// goes ahead.
		assert !SwingUtilities.isEventDispatchThread(): "Root finalization may not happen on the AWT thread.";
		setRootEx(null);
	}
	
	/**
	 * This function serves to update the root element.  It is only because of the
	 * contracts that setRoot() and finalizeRoot() must support that this function
	 * exists.  Clients generally have no need to call this function.  If the new
	 * root is the same as the old root, do nothing.
	 * 
	 * @param elRoot The new root to represent.  If null is passed, we must be able to handle
	 * callers that perform getRootElement() or getRootElement(listener) in the case that no
	 * root is available at that time.
	 */
	private void setRootEx(IElement elRoot)
	{
		synchronized(this)
		{
			// Compared by identity, so setting the same root again does not wake waiters.
			if(_elRoot == elRoot) return; // Caller is confused...
			IElement elOld = _elRoot; // Latch out potentially null reference.
			_elRoot = elRoot;
			
			Vector listeners = _listeners != null ?  (Vector)_listeners.clone() : null;
			// Wake up any threads blocked in waitForRoot().
			notifyAll();
		}
	}

	/**
	 * Nice and simple function.  Returns current root element, or null if no root element yet
	 * has been set.
	 * 
	 * @return The element being represented, or null if no element has been set yet.
	 */
	public IElement getRoot()
	{
		return _elRoot;
	}
	
	/**
	 * This function does the same kind of thing as getRootElement() but provides a nice whammy
	 * that says if I am NOT able to return you an instance, that you'd like to be informed when
	 * an instance is available.
	 * 
	 * @param ecl The listener you'd like notification through.
	 * @return The element being represented, or null if no element has been set yet.
	 */
	public IElement getRoot(IElementChangeListener ecl)
	{
		IElement elRoot;
		synchronized(this)
		{
			// The root is read and the listener is added under one lock, so setRootEx() cannot
			// swap the root between the two steps.
			elRoot = _elRoot; // Our aggregate, for readability
			addElementChangeListener(ecl);
		}
		return elRoot;
	}
	
	/**
	 * Waits (synchronously) for a root element is ready before returning, then returns the
	 * root element
	 * 
	 * @return The element being represented, or null if no element has been set yet.
	 */
	public IElement waitForRoot()
	{
        synchronized(this)
        {
            try
            {
				// Waits only while no root is set, and setRootEx() wakes it with notifyAll(). An
				// interrupt also ends the wait, so the result can then be null.
				if(_elRoot == null) 
                {
					wait();
                }
            }
        	catch(InterruptedException intE)
            {
            }
        }
        return _elRoot;
	}
	/**
	 * Adds a notification listener.  Note that end users do not add their own listeners except for the IElementListener, they
	 * should use the provided, helper should addElementListener, that's an IElementListener, anyway.
	 * Note that window implementers might use this function directly though.
	 * nearly all listeners DO need events from the element more than once, it is inconvenient to not use a non-persistant listener
	 * here.  Note that it is persistant until the root element is finalized (regardless of the number of root finalizations), or
	 * the object itself has been finalized.
	 */
	public void addElementChangeListener(IElementChangeListener ecl)
	{
		if(ecl == null) return;
		if(_listeners == null) _listeners = new Vector();
		
		try
		{
			// The duplicate check runs only with assertions on, and a failure is logged, not
			// thrown. The listener is added either way, so a duplicate receives each event twice.
			assert !_listeners.contains(ecl): "Attempt to add the same listener twice";
		}
		catch(AssertionError e)
		{
			MessageSvc.get().logException(e);
		}
		
		synchronized(this)
		{
			_listeners.add(ecl);
		}
	}
	
	/**
	 * Removes a listener from our notification, you'd think this is pretty obvious.
	 *
	 */
	public boolean removeElementChangeListener(IElementChangeListener ecl)
	{
		if(ecl == null) return false; // No-op
		boolean fFound = false;
		if(_listeners != null)
		{
			synchronized(this)
			{
				fFound = _listeners.remove(ecl);
			}
		}
		
		return fFound;
	}
	
	/**
	 * This function provides a mechanism for determinging if the object has listeners.
	 * It will be most helpful for implementing congestion control where objects may
	 * not have any listeners when underlying elements fire their events.
	 *
	 * @return true if the object has listeners.
	 */
	public boolean hasListeners()
	{
		return (_listeners == null ? false : !_listeners.isEmpty());
	}
	
	/**
	 * Obvious eventing function.  Fires the most common listener type. 
	 */
	public void fireElementChange(IElement el, String sProperty, Object oldValue, Object newValue)
	{
		fireElementChange(new ElementChangeEvent(_source, el, sProperty, oldValue, newValue));
	}
	
	/**
	 * This rather common version of property change event allows us to not have
	 * to append an oldValue for no reason.  I would note right here that is the access
	 * is going to be synchronized, than using the synchronized node management classes
	 * is not prudent.
	 */
	public void fireElementChange(IElement el, IElement elChanged, int changeType)
	{
		fireElementChange(new ElementChangeEvent(_source, el, elChanged, changeType));
	}
	
	/**
	 * Fires a list of events through.  It's good to use this when you need to create a bunch of simultaneous
	 * transactions
	 */
	public void fireElementChange(Collection colChanges)
	{
		fireElementChange(new ElementChangeEvent(_source, colChanges));
	}
	
	/**
	 * Fires a new root event to all listeners, fast ones first, including the set-complete
	 * notification for set listeners.
	 * The GUI should pick things up from getRoot() when all listeners called.
	 */
	public void fireNewRoot(IElement oldRoot, IElement newRoot)
	{
        ElementChangeEvent evt = new ElementChangeEvent(_source, oldRoot, newRoot);
        
		Vector listeners = null; // Set from sync block.
		synchronized(this)
		{
			if(_listeners != null)
            {
				listeners = (Vector)_listeners.clone();
            }
		}
        
		// With no listeners the event is never delivered, and it is not recorded in an open change
		// set.
		if(listeners == null || listeners.isEmpty()) return;
        
        // Fast listeners get the event and then their set-complete call with this one-element
        // list, all before any slow listener sees the event.
        List evtList = new ArrayList(1);
        evtList.add(evt);
        fireListeners(listeners, evt, ListenerType.HIGH_PRIORITY_ONLY);
		fireSetCompleteListeners(listeners, evtList, ListenerType.HIGH_PRIORITY_ONLY);
        fireListeners(listeners, evt, ListenerType.LOW_PRIORITY_ONLY);
        fireSetCompleteListeners(listeners, evtList, ListenerType.LOW_PRIORITY_ONLY);
        
	}
    
    /**
     * The caller promises to let us know when we're all done changing things...
     * Events fired from now on are collected until elementChangeSetComplete() is called.
     */
    public void elementChangeSetStarting()
    {
		synchronized(this)
		{
		    // Starting a new set discards any events collected by a set not yet completed.
		    this._currentSet = new Vector();
		}
    }
    
    /**
     * All changes are now complete, the slower elements should fire their planned updates
     */
    public void elementChangeSetComplete()
    {
    	// If no listener was ever added, the open set is dropped without firing.
    	if(_listeners == null)
	    {
	    	_currentSet = null;
	    	return;
	    }
		Vector eventSet = null;
		Vector listenerSet = null;
		synchronized(this)
		{
			// Both are copied under the lock, so listeners run outside it and may add or remove
			// listeners or start a new set.
			if(_currentSet == null) return; // No open set to complete.
			listenerSet = (Vector)_listeners.clone(); // Latch this out.
		    	eventSet = (Vector)_currentSet.clone(); // Latch this out.
			_currentSet = null; // No more accumulation!
		}
		
		// Set listeners get a read-only view, and fast set listeners are called before the rest.
		fireSetCompleteListeners(listenerSet, Collections.unmodifiableList(eventSet));
    }
    
	/** This fires an ElementChangeEvent on all listeners, and records it in the current change set if one is open.
	 */
	private void fireElementChange(ElementChangeEvent e)
	{
		// Without a listener list the event is not recorded in an open change set either.
		if(_listeners == null) return;
		
		Vector listeners = null;
		synchronized(this)
		{
			if(_listeners != null)
			{
				listeners = (Vector)_listeners.clone(); // Latch this out.
			}
	
			if(_currentSet != null)
			{
				// Recorded before delivery, so the set keeps firing order.
				_currentSet.add(e); // Fire all for single run later through our listeners.
			}
		}
		// Delivered outside the lock, on the calling thread.
		fireListeners(listeners, e);
	}
		
	/**
	 * Fires a regular event (not a setcomplete event) out to the listeners.
	 */
	private static void fireListeners(Vector listeners, ElementChangeEvent e) { fireListeners(listeners, e, ListenerType.ALL); }
	
	private static void fireListeners(Vector listeners, ElementChangeEvent e, ListenerType type)
	{
		if(listeners == null) return;
		
		if(type == ListenerType.ALL || type == ListenerType.HIGH_PRIORITY_ONLY)
		{
			for(int i = 0; i < listeners.size(); ++i)
			{
				IElementChangeListener ecl = (IElementChangeListener)listeners.get(i);
				// Two passes over the same snapshot: every fast listener runs before any other
				// listener.
				if(ecl instanceof IElementChangeFastListener) ecl.elementChange(e);
			}
		}
		
		if(type == ListenerType.ALL || type == ListenerType.LOW_PRIORITY_ONLY)
		{
			for(int i = 0; i < listeners.size(); ++i)
			{
				IElementChangeListener ecl = (IElementChangeListener)listeners.get(i);
				if(!(ecl instanceof IElementChangeFastListener)) ecl.elementChange(e);
			}
		}
	}
					
	/**
	 * Fire the collection of events that happened.
	 */
	private static void fireSetCompleteListeners(Vector listeners, List events) { fireSetCompleteListeners(listeners, events, ListenerType.ALL); }
	private static void fireSetCompleteListeners(Vector listeners, List events, ListenerType type)
	{
		if(listeners == null) return;
		
		if(type == ListenerType.ALL || type == ListenerType.HIGH_PRIORITY_ONLY)
		{
			for(int i = 0; i < listeners.size(); ++i)
			{
				IElementChangeListener ecl = (IElementChangeListener)listeners.get(i);
				// Only elementChangesComplete() is called here. The listener's elementChange()
				// calls come from fireListeners().
				if(ecl instanceof IElementChangeSetListener && ecl instanceof IElementChangeFastListener)
				{
					((IElementChangeSetListener)ecl).elementChangesComplete(events);
				}
			}
		}
		
		if(type == ListenerType.ALL || type == ListenerType.LOW_PRIORITY_ONLY)
		{
			for(int i = 0; i < listeners.size(); ++i)
			{
				IElementChangeListener ecl = (IElementChangeListener)listeners.get(i);
				if(ecl instanceof IElementChangeSetListener && !(ecl instanceof IElementChangeFastListener))
				{
					((IElementChangeSetListener)ecl).elementChangesComplete(events);
				}
			}
		}
	}
}
