package workshop9.jspdesigner.designinfo;

import java.util.StringTokenizer;

import workshop9.jspdesigner.JspUtil;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
	ElementInfo is a base class for information about IDOMElement's
*/
public abstract class ElementInfo
{
	/**
	 * Null for unknown elements; every property lookup must test it first.
	 */
	TagLibraryInfoSvc.ITagInfo _ti;
	public ElementInfo(TagLibraryInfoSvc.ITagInfo ti)
	{
		_ti = ti;
	}
	public TagLibraryInfoSvc.ITagInfo getTagInfoEx()		{ return _ti; }
	public ClassLoader getClassLoader()
	{
		return JspUtil.getTldxClassLoader();
	}
	public abstract boolean canHaveChild(IDOMNode nodeParent, IDOMNode nodeChild);
	/**
	* Is nodeChild allowed to have parent nodeParent
	* @param nodeChild
	* @param nodeParent
	* @return true if the parent is allowed
	*/
	public boolean canHaveParent(IDOMNode nodeChild, IDOMNode nodeParent) 
	{
		return true;
	}
	/**
	 * Splits strList on spaces, tabs and line breaks and compares whole tokens, so "td" does not
	 * match "tdx"; an empty list matches nothing.
	 */
	public boolean nameInList(String strSearch, String strList)
	{
		StringTokenizer st = new StringTokenizer(strList, " \n\r\t");
		boolean fCaseSensitive = isCaseSensitive();
		while (st.hasMoreTokens())
		{
			String strTok = st.nextToken();
			if (fCaseSensitive && strTok.equals(strSearch))
			{
				return true;
			}
			else if (!fCaseSensitive && strTok.equalsIgnoreCase(strSearch))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * True only when deletewhenempty reads "true" in any case; a missing or other value gives
	 * false.
	 */
	public boolean deleteWhenEmpty()
	{
		if (_ti == null)
			return false;
		String strDeleteWhenEmpty = _ti.getPropertyEx("deletewhenempty");
		if (strDeleteWhenEmpty == null)
			return false;
		try
		{
			Boolean f = Boolean.valueOf(strDeleteWhenEmpty);
			if (f)
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/**
	* Is nodeChild allowed to have ancestor nodeParent
	* @param nodeChild
	* @param nodeParent
	* @return true if the ancestor is allowed
	*/
	public boolean canHaveAncestor(IDOMNode nodeChild, IDOMNode nodeParent)
	{
		return true;
	}
	/**
	 * Subclasses override this to change how list names are compared.
	 */
	protected boolean isCaseSensitive()									 { return true; }
		
}
