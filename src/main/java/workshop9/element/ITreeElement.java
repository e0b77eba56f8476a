package workshop9.element;

import java.util.Enumeration;

/**
 * Represents an element with a parent and children.
 *
 */
public interface ITreeElement extends IElement
{
	public ITreeElement getParent();
	/**
	 * The index runs from 0 to getChildCount() - 1.
	 */
	public ITreeElement getChild(int iChild);
	public int getChildCount();
	
	/** Provides Enumeration<ITreeElement>  */
	public Enumeration children();
}
