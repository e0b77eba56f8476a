package workshop9.upgrade;

import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.sourceeditor.element.InvalidElementException;

public interface IJavaEditRequest {

  /**
   * Edits work on source elements, so misuse of an element surfaces as InvalidElementException.
   */
  public void performEdit(IUpgrader.IUpgradeContext context) throws InvalidElementException;

  public String getDescription();
  
  public boolean isTerminal();
  
  /**
   * @return a priority for the request for upgraders at a given element.
   */
  public int getPriority();
}
