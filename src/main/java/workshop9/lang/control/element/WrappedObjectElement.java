/*
 * Wraps an arbitrary object as an element that exposes it through one bean property, whose
 * descriptor array is built lazily and shared by all instances. Equality and hashing go through
 * the wrapped object.
 */
package workshop9.lang.control.element;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

import workshop9.element.DefaultElement;

public class WrappedObjectElement extends DefaultElement {
    
    static public String PROP_WrappedObject = "wrappedObject"; //NOI18N
    
    private static PropertyDescriptor[] _descriptors = null;
    private Object _wrapped = null;

    public WrappedObjectElement(Object wrappedObject){
       setWrappedObject(wrappedObject);
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] descriptors;
        // The class-wide lock guards the shared static array, so concurrent first calls build it
        // only once.
        synchronized (WrappedObjectElement.class) {
            if (_descriptors == null) {
                try {
                    _descriptors = new PropertyDescriptor[] {
                        new PropertyDescriptor(PROP_WrappedObject,WrappedObjectElement.class )};
                } catch (IntrospectionException ie){
                   // With assertions disabled, a failed introspection leaves the array null, so
                   // this call returns null and the next call tries again.
                   assert false : ie;
                }
            }
            descriptors = _descriptors;
        }
        return descriptors;
    }
    
    public void setWrappedObject(Object wrapped){
      _wrapped = wrapped;
    }
    
    public Object getWrappedObject(){
       return _wrapped;
    }
    
    @Override
    public int hashCode(){
       // A null wrapped object hashes to 0, matching equals, which treats two null-wrapping
       // elements as equal.
       if (null != _wrapped)
          return _wrapped.hashCode();
       else return 0;
    }
    
    @Override
    public boolean equals(Object o){
       if (o instanceof WrappedObjectElement){
          // When this element wraps null, only another wrapper of null is equal.
          if (_wrapped == null)
            return ( ((WrappedObjectElement)o).getWrappedObject() == null);
          else  
            return _wrapped.equals(((WrappedObjectElement)o).getWrappedObject());          
       }
       else return false;
       
    }

}
