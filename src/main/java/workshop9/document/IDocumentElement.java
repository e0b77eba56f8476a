package workshop9.document;

import workshop9.element.ITreeElement;

/**
 * Represents the element in a document tree.  This is usually the root of an element
 * hierarchy that represents textual elements in a document.
 *
 */
public interface IDocumentElement extends ITreeElement
{
	/**
	 * Leads from a tree element back to the document that holds it.
	 */
	public IDocument getDocument();
}
