package workshop9.sourceeditor.element;

import com.bea.wlw.lang.StructureCode;

import java.util.List;

import workshop9.document.IDocumentElement;
import workshop9.sourceeditor.IReadWriteLockable;
import workshop9.sourceeditor.compiler.structure.IAuthorNode;
import workshop9.util.Range;

/**
 * The basic element of identifiable pieces of content in a document.
 */
public interface ISourceElement extends IDocumentElement, IReadWriteLockable {
  /**
   * The status values are distinct powers of two (1, 2, 4), so each one occupies its own bit.
   */
  public static final int STATUS_NOT_IN_TREE = 1;
  public static final int STATUS_IN_TREE = 2;
  public static final int STATUS_REMOVED_FROM_TREE = 4;


  /**
   * Elements that also implement ISourceElementExtended can report a wider extended range that
   * takes in modifiers, annotations and javadoc. Callers positioning the caret should check for
   * that range.
   */
  public Range      getRange();

	public void       mergeFrom(ISourceElement ise);

	public Object     getCookie();

	public IAuthorNode createAuthorNode();

	public StructureCode getPropertyCode(String nodeName);

  /**
   * Adds a new element as a child of this one. This operation is performed
   * "lazily": the child will not be added to the tree until a later point,
   * and in fact the document could be modified that it is not clear yet
   * how the child should be added until that later point. In addition,
   * the determination of the correct location to add the child is not known
   * until that later point. In this case, the child may also be ignored and
   * thrown away.
   *
   * @param child
   *            The request for the child element to be added. This parameter
   *            MUST NOT be null.
   *
   * @return The element that should be added. Null means to forget the
   *         request and just delete the element. This never returns null if
   *         the child parameter is not null.
   *
   */
	public ISourceElement requestAddChild(ISourceElement child) throws InvalidElementException;

  /**
   * Adds a new element as a child of this one. This operation is performed
   * "lazily": the child will not be added to the tree until a later point,
   * and in fact the document could be modified that it is not clear yet
   * how the child should be added until that later point. In addition,
   * the determination of the correct location to add the child is not known
   * until that later point. In this case, the child may also be ignored and
   * thrown away.
   *
   * @param child
   *            The request for the child element to be added. This parameter
   *            MUST NOT be null.
   *
   * @param index
   *            The request index for the child at which it is to be added in
   *            the order of siblings. This value ranges from -1 to N, where N
   *            is the maximum number of children currently. This provides a hint
   *            as to where to place the child in the order, which will also
   *            hopefully be a valid location in the current tree. If the nominal
   *            location turns out to be invalid, the element will find another
   *            valid location, or a different parent altogether to place
   *            the child in. By default, implementations of this interface
   *            should call requestAddChild(ISourceElement child), and ignore
   *            the index value. Child elements that have a rigid sequence or
   *            indeterminant number of siblings may pay attention to this value.
   *
   * @return The element that should be added. Null means to forget the
   *         request and just delete the element. This never returns null if
   *         the child parameter is not null.
   * 
   */
	public ISourceElement requestAddChild(ISourceElement child, int index) throws InvalidElementException;

  /**
   * Removes an existing child element of this one. This operation is performed
   * lazily, and the child may not be removed in this shape from the tree, or
   * not removed at all.
   *
   * @param child
   *            The child element to be removed.
   */
	public void requestRemoveChild(ISourceElement child) throws InvalidElementException;

  /**
   * Changes a property contained in this element. This is a lazy operation, and
   * the property may not actually happen.
   * 
   * @param property
   *          The name of the property to change
   * 
   * @param newValue
   *          The new value for the property
   */
  public void requestSetProperty(String property, Object newValue) throws InvalidElementException;
  
	/**
	 * Provides the diagnostic list for the node represented by this element. It
	 * may be a subset of the overall diagnostics.
	 * 
	 * @return A List of Diagnostic objects.
	 */
	public List getDiagnostics();

  /**
   * Compare the result with the STATUS_ constants above. An element can be outside the tree either
   * because it was never added or because it was removed.
   */
  public int  getStatus();
}
