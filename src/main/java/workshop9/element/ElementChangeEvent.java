package workshop9.element;

import java.util.Collection;
import java.util.EventObject;

/**
 * A special kind of EventObject that contains information about how an element changed.
 *
 */
public class ElementChangeEvent extends EventObject
{
    /**
     * Values returned by getType().
     */
    public static final int ELEMENT_CHANGE_NEWROOT      = 0; // getElement() is null
    public static final int ELEMENT_CHANGE_PROPERTY     = 1;
    public static final int ELEMENT_CHANGE_CHILDREN     = 2;
    public static final int ELEMENT_CHANGE_COLLECTION   = 3;

    /**
     * For ELEMENT_CHANGE_CHILDREN events, this value is stored boxed and returned by
     * getChangeData().
     */
    public static final int CHILD_CHANGE_ADDED = 0; // Indicates that getNewValue() references the added element.
    public static final int CHILD_CHANGE_REMOVED = 1; // Indicates that getOldValue() references the removed element.
    
    private IElement _el = null;
    private int _type;
    private Object _data;
    private Object _oldValue;
    private Object _newValue;

    /** Used for ELEMENT_CHANGE_NEWROOT */
    public ElementChangeEvent(Object source, IElement elOldRoot, IElement elNewRoot)
    {
        super(source);
        _type = ELEMENT_CHANGE_NEWROOT;
        // A new root has no impacted element. The old and new roots travel as the old and new
        // values.
        _el = null;
        _oldValue = elOldRoot;
        _newValue = elNewRoot;
    }

    /** Used for ELEMENT_CHANGE_COLLECTION */
    public ElementChangeEvent(Object source, Collection changes)
    {
        super(source);
        _type = ELEMENT_CHANGE_COLLECTION;
        _el = null;
        // The collection is kept as given and returned by getChangeData().
        _data = changes;
    }
    
    /** Used for ELEMENT_CHANGE_PROPERTY */
    public ElementChangeEvent(Object source, IElement el, String sProperty, Object oldValue, Object newValue)
    {
        super(source);
        _type = ELEMENT_CHANGE_PROPERTY;
        _el = el;
        // For property changes, getChangeData() returns the property name.
        _data = sProperty;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /** Used for ELEMENT_CHANGE_CHILDREN */
    public ElementChangeEvent(Object source, IElement el, IElement elChanged, int childChange)
    {
        super(source);
        _type = ELEMENT_CHANGE_CHILDREN;
        _el = el;
        // Kept as an Integer so getChangeData() can return it. toString() unboxes it again.
        _data = new Integer(childChange);
        // ADDED puts the child in the new value and REMOVED puts it in the old value, so the other
        // side is null.
        if(childChange == CHILD_CHANGE_ADDED)
        {
            _oldValue = null;
            _newValue = elChanged;
        }
        else if(childChange == CHILD_CHANGE_REMOVED)
        {
            _oldValue = elChanged;
            _newValue = null;
        }
        else
        {
            // Any other value leaves both sides null. With assertions enabled, it throws
            // AssertionError instead.
            assert false : "unrecognized childChange value.";
        }
    }
   
    /** Returns one of the types specified by the ELEMENT_CHANGE_* constants */
    public int getType()
    {
        return _type;
    }
    
    /** Returns the element impacted by the change.  May be null if the impacted element
     * doesn't exist anymore (and has thus been finalized)
     */
    public IElement getElement()
    {
        return _el;
    }
    
    /** Returns additional information about element changes if necessary */
    public Object getChangeData()
    {
        return _data;
    }
    
    /** Returns the old property value if this is a PROPERTY_CHANGE element, or the
     * value of the child element that was either removed or added as a result of the change.
     */
    public Object getOldValue()
    {
        return _oldValue;
    }

    /** Returns the new property value if this is a PROPERTY_CHANGE element, or the
     * new value of the child element that was either removed or added as a result of the change.
     */
    public Object getNewValue()
    {
        return _newValue;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // "Source=" prints the impacted element, not the EventObject source.
        buffer.append("ElementChangeEvent [Source=" + _el);
        switch (_type)
        {
            case ELEMENT_CHANGE_NEWROOT:
                buffer.append(", Type=New Root Element");
                break;
            case ELEMENT_CHANGE_PROPERTY:
                buffer.append(", Type=Element Property Change");
                break;
            case ELEMENT_CHANGE_CHILDREN:
                if (((Integer) _data).intValue() == ElementChangeEvent.CHILD_CHANGE_ADDED)
   	                buffer.append(", Type=Element Child Added");
                else if (((Integer) _data).intValue() == ElementChangeEvent.CHILD_CHANGE_REMOVED)
   	                buffer.append(", Type=Element Child Removed");
                break;
            case ELEMENT_CHANGE_COLLECTION:
    	        buffer.append("Element Change Collection");
    	        break;
        }
        buffer.append(", Data=" + _data);
        buffer.append(", Old Value=" + _oldValue);
        buffer.append(", New Value=" + _newValue + "]");
        return buffer.toString();
    }
}
