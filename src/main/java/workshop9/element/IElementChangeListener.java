package workshop9.element;

/**
 * Called on whichever thread fires the change. ElementChangeSupport does not switch to the Swing
 * thread.
 */
public interface IElementChangeListener
{
	/**
	 * Provides notification that a property change happened, a list change happened, etc.  The
	 * flexible event parameters provide a great escape hatch to be even more flexible as
	 * appropriate.
	 * 
	 * Swing elements will want to do all their notifications here in this function, not in
	 * the processing portion of their code.
	 */
	public void elementChange(ElementChangeEvent evt);
}
