package workshop9.element;

import java.util.List;

/**
 * Calls elementChange() for all elements changed during a batch session.
 * Once a set has been completed, this function fires all the events that happened.
 * If elementChanges() are needed only as the final pass, that is, when the set is completed,
 * these listeners provide that mechanism.
 * 
 *
 */
public interface IElementChangeSetListener extends IElementChangeListener
{
    /**
     * This function is called when changes are completed.
     * The changes are encapsulated in events.
     * 
     * @param list Provides an immutable list of events that happened during the change set.
     */
    public void elementChangesComplete(List list);
}
