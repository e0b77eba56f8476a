/*
 * Base edit request that supplies defaults: a description (null from the no-argument constructor),
 * non-terminal, and a fixed priority of 5.
 */
package workshop9.upgrade;

public abstract class JavaEditRequest implements IJavaEditRequest {

  protected String _description;

  public JavaEditRequest() {
  }

  public JavaEditRequest(String description) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }
  
  public boolean isTerminal() {
	    return false;
	  }

  public int getPriority() {
    return 5;
  }

}
