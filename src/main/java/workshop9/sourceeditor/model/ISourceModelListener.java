package workshop9.sourceeditor.model;

/**
 * An interface describing a listener that receives
 * notifications about model changes
 */
public interface ISourceModelListener {
  /**
   * Called when model content is inserted.
   * 
   * @param event
   */
  void insertUpdate(ISourceModelEvent event);

  /**
   * Called when model content is removed.
   * 
   * @param event
   */
  void removeUpdate(ISourceModelEvent event);

  /**
   * Called when model content is changed.
   * 
   * @param event
   */
  void changedUpdate(ISourceModelEvent event);
}
