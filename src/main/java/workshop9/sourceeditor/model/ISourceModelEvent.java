/*
 * Describes one edit of a source model by its kind, offset and length. A flag tells whether the
 * edit changed text. Listeners receive these from the model's insert, remove and change
 * notifications.
 */
package workshop9.sourceeditor.model;

/**
 * A change of an ISourceModel, as delivered to ISourceModelListener.
 */
public interface ISourceModelEvent
{
    public enum EventType { INSERT, REMOVE, CHANGE }

    public EventType getType();

    /**
     * @return the offset of the change in the model.
     */
    public int getOffset();

    /**
     * @return the number of characters inserted, removed or changed.
     */
    public int getLength();

    /**
     * @return true when the text changed, so the compiled structure is out of date. Attribute
     *         changes are not significant.
     */
    public boolean isComplierSignificant();
}
