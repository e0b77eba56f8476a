package workshop9.sourceeditor.model;

import java.util.EventListener;

/**
 * An interface defining an application-facing marker for actions that
 * should be undone as a unit by the user. This maker can be placed on
 * itself, for model actions that must occur in sequence to create
 * a consistent state
 */
public interface ICompoundActionManager
{
  /**
   * Sets the beginning of a compound action. Until end is called, all
   * model edits will be considered part of the same compound action. This
   * means that if during this time they are not fully consistent, there is
   * no problem. This also means that they typically do not have to spawn
   * a background thread to do this work, waiting for the document to become
   * consistent in between each step of operation.
   * 
   * You can nest as many compound actions as you want, it will be determined
   * that the compound action is begun when the first such call to begin
   * is made, and is over when the first such call to end is made.
   * 
   * If you do not plan to make any changes in this compound action, then call
   * endCompoundAction very soon afterwards.
   * 
   * Any undoable edits that are made while in a single compound edit will be
   * smashed together, so if you make many edits they will all be undone as a
   * single unit.
   * 
   * This is an application-facing call.
   */
  public void     beginCompoundAction();
  /**
   * Once this is called, then all model actions will be treated separately. 
   * This means that as soon after the beginCompoundAction you can call this,
   * the better it is for the model.
   * 
   * This is an application-facing call.
   */
  public void     endCompoundAction();
  /**
   * @return true if this is actually inside a compound action
   */
  public boolean  isInCompoundAction();
  
  /**
   * An interface describing an object that receives notifications for
   * model compound actions.
   */
  public interface Listener extends EventListener
  {
    /**
     * Called when a compound action is started.
     */
    public void compoundActionStarted();
    /**
     * Called when a compound action is completed.
     */
    public void compoundActionCompleted();
  }
  
  /**
   * Adds a listener for ISourceModel compound actions.
   */
  public void addCompoundActionListener(Listener l);
  /**
   * Removes a listener for ISourceModel compound actions.
   */
  public void removeCompoundActionListener(Listener l);
}
