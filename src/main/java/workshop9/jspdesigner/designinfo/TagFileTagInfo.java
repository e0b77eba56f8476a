/*
 * Wraps tag-file metadata as action element info: the base gets the tag file's ITagInfo, and the
 * ITagFileInfo is kept alongside.
 */
package workshop9.jspdesigner.designinfo;

import workshop9.jspdesigner.JspDocument;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.TagLibraryInfoSvc;

public class TagFileTagInfo extends ActionElementInfo
{
	TagLibraryInfoSvc.ITagFileInfo _tfi;
	JspDocument _docTagFile;
	
	public TagFileTagInfo(TagLibraryInfoSvc.ITagFileInfo tfi)
	{
		super(tfi.getTagInfo());
		_tfi = tfi;
	}
	/**
	 * Accepts any child, bypassing the body-content, requiredchild and output checks of
	 * ActionElementInfo.
	 */
	public boolean canHaveChild(IDOMNode nodeParent, IDOMNode nodeChild)
	{
		return true;
	}
	public String getTypeName()
	{
		return "Tag File Tag";
	}
}
