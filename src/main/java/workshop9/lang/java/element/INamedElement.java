package workshop9.lang.java.element;

/**
 *  Interface for a class that has a name property, which corresponds to a name that appears in Java source text.
 */
public interface INamedElement {
    
    /**
     * The name as it appears in the Java source text for this element.
     */
    public String getName();
    public void setName(String newName);

}
