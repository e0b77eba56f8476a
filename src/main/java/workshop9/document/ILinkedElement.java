package workshop9.document;

/**
 * Represents an element which exists in some WORKSPACE document, and which is
 * related to an element in a different project document, in some way.  This
 * relationship may be operator of context specific.
 * 
 *
 */
public interface ILinkedElement extends IDocumentElement
{
	/** The element to which this object links.  This object may or may not be
	 * of a different class from that returned by this function.
	 * 
	 * @return A document element that holds relevant information to for the link
	 * to function properly.  The return value may be ILinkedElement and should
	 * dereference to the final value once that is found.
	 */
	public IDocumentElement getLink();
	
	
	/** <P>if the ILinkedElement represents a functional link in a WORKSPACE
	 * document pointing to some target, this function returns the document to which
	 * it ultimately points (i.e. if you follow the link chain to deference that
	 * link, where would it eventually point to).  Chained links are not followed.
	 * 
	 * <P>Documents themselves that link to other documents should never use 
	 * ILinkedDocument.
	 * Use IRelatedDocument to express these relationships.  ILinkedDocument
	 * can only link to other elements within the same document, never to elements
	 * in different documents--hence why it is called "linked element".
	 * 
	 * <P>Note that conditionally linked elements that point to different targets
	 * based on what other elements are (or are not) defined return the next link
	 * in the chain that would be used if the conditions were true that make that
	 * link the target.
	 * 
	 * @return The final target document to which this object links.  May be null if no target document links to
	 * the current document
	 */
	public IDocument getLinkedDocument();	
}
