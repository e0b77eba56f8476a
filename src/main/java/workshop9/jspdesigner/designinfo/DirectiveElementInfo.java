/*
 * Describes directive tags for the designer: every proposed child is refused, while parent and
 * ancestor checks keep ElementInfo's permissive defaults.
 */
package workshop9.jspdesigner.designinfo;

import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
	Information about different directive tags

*/
public class DirectiveElementInfo extends ElementInfo
{
	public DirectiveElementInfo(TagLibraryInfoSvc.ITagInfo ti)
	{
		super(ti);
	}
	public boolean canHaveChild(IDOMNode nodeParent, IDOMNode nodeChild)
	{
		return false;
	}
}
