/*
 * Tree element that keeps its children in a lazily created Vector and records a parent link on
 * children that are themselves DefaultTreeElements. Changes to and reads of the child list are
 * guarded by the element's own monitor, while the parent link is set outside that lock.
 */
package workshop9.element;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class DefaultTreeElement extends DefaultElement implements ITreeElement
{
    protected Vector _vChildren = null;
    protected ITreeElement _parent = null;

    public void addChild(ITreeElement child)
    {
        if(child == null)
        {
            return;
        }

        synchronized(this)
        {
            if(_vChildren == null)
            {
                // The list stays null until the first child is added, and readers treat null as
                // having no children.
                _vChildren = new Vector();
            }
            _vChildren.add(child);
        }
        
        // Take ownership of the child if it's a DefaultTreeElement
        if(child instanceof DefaultTreeElement)
        {
            ((DefaultTreeElement)child)._parent = this;
        }
    }

    protected void removeChild(ITreeElement child)
    {
        synchronized(this)
        {
            if(_vChildren == null)
            {
                return;
            }
            _vChildren.remove(child);
        }
        
        if(child instanceof DefaultTreeElement)
        {
            ((DefaultTreeElement)child)._parent = null;
        }
    }

    public ITreeElement getParent()
    {
        return _parent;
    }
    
    public synchronized ITreeElement getChild(int iChild)
    {
        // Once children exist, an out-of-range index throws from Vector.get instead of returning
        // null.
        return (_vChildren == null) ? null : (ITreeElement)_vChildren.get(iChild);
    }

    public synchronized int getChildCount()
    {
        return (_vChildren == null) ? 0 : _vChildren.size();
    }

    public Enumeration children()
    {
        Vector childrenCopy = null;
        
        synchronized(this)
        {
            if(_vChildren != null)
            {
                // Enumerates a clone so callers can walk the children while other threads add or
                // remove them.
                childrenCopy = (Vector)_vChildren.clone();
            }
        }
        
        return (childrenCopy != null) ? childrenCopy.elements() : Collections.enumeration(Collections.EMPTY_LIST);
    }
}
