package workshop9.jspdesigner.browserinterface;

import workshop9.jspdesigner.model.JspSourceModel;
import workshop9.lang.jsp.IDOMNode;

/**
 * Output side of a JSP source model; implementations expose rendered HTML, an integer version and
 * a comparison with another output model.
 */
public interface IOutputModel
{
	/**
	 * Called when a JSP design node's text is changed, or other trivial changes
	 * @return true if this event was handled, false if the model was not able
	 * send message to the browser and instead the model must be rebuilt
	 */
	public abstract boolean onNodeValueChanged(IDOMNode node);	
	public abstract void setSourceModel(JspSourceModel srcmodel);
	public abstract boolean isEqualTo(IOutputModel model);
	public abstract int getVersion();
	public abstract void setVersion(int version);
	public abstract JspSourceModel getSourceModel();
	public abstract StringBuffer getHTML();
}
