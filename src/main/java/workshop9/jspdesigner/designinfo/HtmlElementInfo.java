/*
 * Answers HTML nesting questions for the designer from the HTML tag library, which static_init
 * loads once into a shared static field. getHtmlElementInfo lowercases the tag name and wraps its
 * tag info, or returns one shared unknown instance whose null tag info allows every child and
 * parent but no attribute. Child and parent checks read the requiredchild and requiredparent lists
 * case-insensitively.
 */
package workshop9.jspdesigner.designinfo;

import com.bea.workshop.common.util.ResourceLoader;

import java.net.URI;
import java.util.HashMap;

import workshop9.jspdesigner.JspUtil;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IHTMLElement;
import workshop9.lang.jsp.TagLibraryInfoSvc;

public class HtmlElementInfo extends ActionElementInfo
{
	static final ResourceLoader     _resourceLoader = new ResourceLoader(HtmlElementInfo.class);
	static TagLibraryInfoSvc.ITagLibraryInfo s_htmlTagLibraryInfo = null;
	private static HtmlElementInfo s_heiUnknown = new HtmlElementInfo(null);
	private static HashMap s_mapCanContainText = new HashMap();
	
	/**
	 * Call before any lookup: until the library is set, getHtmlElementInfo returns the unknown
	 * instance; later calls return at once.
	 */
	static public void static_init(URI uri)
	{
		if (s_htmlTagLibraryInfo != null)
			return;
		s_htmlTagLibraryInfo =
					TagLibraryInfoSvc.get().getHtmlTagLibraryInfo();
	}
	
	public static boolean canContainText(IHTMLElement el)
	{
		// Results are cached per tag name as given, so "P" and "p" get separate entries; a tag
		// cached before static_init stays true because the unknown info allows every child.
		synchronized (s_mapCanContainText)
		{
			String strTagName = el.getTagName();
			Boolean b = (Boolean) s_mapCanContainText.get(strTagName);
			if (b == null)
			{
				HtmlElementInfo ei = getHtmlElementInfo(strTagName);
				b = Boolean.valueOf(ei.canHaveChild(el, JspUtil.getTextNode()));
				s_mapCanContainText.put(strTagName, b);
			}
			return b.booleanValue();
		}
	}
	public static HtmlElementInfo getHtmlElementInfo(String strTagName)
	{
		//
		// Return unknown element info if param is null
		//
		if (strTagName == null || s_htmlTagLibraryInfo == null)
			return s_heiUnknown;
		strTagName = strTagName.toLowerCase();
		TagLibraryInfoSvc.ITagInfo tix = s_htmlTagLibraryInfo.getTag(strTagName);
		//
		// Return unknown for tags not in the taglibary
		//
		if (tix == null)
			return s_heiUnknown;
		return new HtmlElementInfo(tix);
	}
	public HtmlElementInfo(TagLibraryInfoSvc.ITagInfo tix)
	{
		super(tix);
	}
	public String getTypeName()
	{
		return _resourceLoader.resource("HTML-tag-name", new Object[0]);
	}
	private boolean canHaveChildTag(String strChild, boolean fHTMLElement)
	{
		if (_ti == null)
			return true;
		// HTML elements that have empty body content cannot have children
		if (JspUtil.isEmptyTag(_ti.getTagName()))
			return false;
		if (_ti == null)
			return true;
		// With a requiredchild list, only HTML elements or text nodes whose lowercased name is in
		// the list pass; without one, any child of a non-empty tag passes.
		String strRequiredChild = _ti.getPropertyEx("requiredchild");
		if (strRequiredChild == null)
		{
			return true;
		}
		if (! fHTMLElement)
			return false;
		if (! nameInList(strChild.toLowerCase(), strRequiredChild))
			return false;
		return true;
	}
	public boolean canHaveChildTag(String strTagName)
	{
		return canHaveChildTag(strTagName, true);
	}
	public boolean canHaveChild(IDOMNode nodeParent, IDOMNode nodeChild)
	{
		String strTagName = "";
		boolean fHTMLElement = false;
		// Other children, such as JSP actions, go in with an empty name and a false flag, so they
		// are refused only when requiredchild is set.
		if (nodeChild != null && 
				(nodeChild instanceof IHTMLElement || nodeChild instanceof IDOMTextNode))
		{
			fHTMLElement = true;
			strTagName = nodeChild.getNodeName();
		}
		return canHaveChildTag(strTagName, fHTMLElement);
	}
	private boolean canHaveParentTag(String strTagName, boolean fHTMLElement)
	{
		if (_ti == null)
			return true;
		String strRequiredParent = _ti.getPropertyEx("requiredparent");
		if (strRequiredParent == null)
			return true;
		if (! fHTMLElement)
			return false;
		return nameInList(strTagName.toLowerCase(), strRequiredParent);
	}
	public boolean canHaveParentTag(String strTagName)
	{
		return canHaveParentTag(strTagName, true);
	}
	public boolean canHaveParent(IDOMNode nodeChild, IDOMNode nodeParent)
	{
		// nodeParent must not be null; a non-HTML parent is refused only when the tag has a
		// requiredparent list.
		return canHaveParentTag(nodeParent.getNodeName(), (nodeParent instanceof IHTMLElement));
	}
	public boolean canHaveAttribute(String strAttribute)
	{
		if (_ti == null)
			return false;
		TagLibraryInfoSvc.ITagAttributeInfo tai = _ti.getAttribute(strAttribute);
		return null != tai;
	}
	/**
	 * Makes the inherited nameInList and tagInListLinked compare with equalsIgnoreCase.
	 */
	protected boolean isCaseSensitive()									 { return false; }

}
