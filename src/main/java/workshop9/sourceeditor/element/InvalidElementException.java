package workshop9.sourceeditor.element;

/**
 * An exception thrown to indicate that a source element is invalid, either
 * because the above sequence of elements were performed on it from EOM to
 * EOP, or because it was just constructed or copied and not given a.
 * 
 * This exception always indicates a implementation bug, not in the source element,
 * but in the code that is attempting to use it. So the user should never see it!!
 * 
 */
public class InvalidElementException extends Exception
{
  private ISourceElement _el;

  public InvalidElementException(String msg, ISourceElement el)
  {
    super(msg);
    _el = el;
  }

  public ISourceElement getElement() { return _el; }
  
  public String toString()
  {
    // toString dereferences the stored element, so construct this exception with a non-null
    // element.
    return super.toString() + " Offending element: " + _el.toString();
  }
}
