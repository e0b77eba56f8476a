package workshop9.element;

/**
 * IElementChangeFastListeners are listeners that REQUIRE notification as fast as possible.
 * In Swing situations, they may even require callback from the background thread!
 * They are notified before all other IElementChangeListeners.
 * 
 *
 */
public interface IElementChangeFastListener extends IElementChangeListener
{
	// This simple interface has no functions.
}
