package workshop9.lang.java.element;

/**
 *  Interface for an element that has a type.  This means the source model text that represents this element may have an association to some other source model text that
 *  represents its type.  For example, a JavaVariable is typed; it may be declared to be of type int, String, Component, etc.
 */
public interface ITypedElement {
    
    /**
     * The type is kept as source text, such as int or String, rather than as a resolved type.
     */
    public String getType();
    public void setType(String newType);

}
