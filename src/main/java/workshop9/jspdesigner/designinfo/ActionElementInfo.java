package workshop9.jspdesigner.designinfo;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import workshop9.jspdesigner.TagLibraryInfoSvcImpl;
import workshop9.jspdesigner.lang.JspAction;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IHTMLElement;
import workshop9.lang.jsp.IJspAction;
import workshop9.lang.jsp.IJspTaglibDirective;
import workshop9.lang.jsp.TagLibraryInfoSvc;

/**
	ActionElementInfo is a base class for information about IJspAction's
*/
public class ActionElementInfo extends ElementInfo
{
	/**
	 * Shared instance with null tag info, so every rule check allows everything; it is returned to
	 * all callers and must hold no per-call state.
	 */
	private static ActionElementInfo s_aeiUnknown = new ActionElementInfo(null);
	/**
	 * Tag files are searched before regular tags, so a tag file shadows a regular tag of the same
	 * name; a null library or unknown name gives the shared unknown info.
	 */
	public static ActionElementInfo getActionElementInfo(
				TagLibraryInfoSvc.ITagLibraryInfo tli,
				String strTagName)
	{
		if (tli == null)
			return s_aeiUnknown;
		//
		// first check the tag files associated with this tag library
		//
		TagLibraryInfoSvc.ITagFileInfo [] rgTfi = tli.getTagFiles();
		if (rgTfi != null)
		{
			for (int i=0; i<rgTfi.length; i++)
			{
				TagLibraryInfoSvc.ITagFileInfo tfi = rgTfi[i];
				// Tag file names are matched case-sensitively.
				if (tfi.getName().equals(strTagName))
				{
					return new TagFileTagInfo(tfi);
				}
			}
		}
		//
		// if there was no such tag file, check for regular tags
		//
		TagLibraryInfoSvc.ITagInfo tix = tli.getTag(strTagName);
		//
		// If tag is not found in this tag library, return default action element info
		//
		if (tix == null)
		{
			return s_aeiUnknown;
		}
		return new ActionElementInfo(tix);
	}
	protected ActionElementInfo(TagLibraryInfoSvc.ITagInfo ti)
	{
		super(ti);
	}
	public boolean isFromSameTaglib(IDOMNode node1, IDOMNode node2)
	{
		// Any two HTML elements count as the same library.
		if (node1 instanceof IHTMLElement && node2 instanceof IHTMLElement)	
			return true;
		if (node1 instanceof JspAction && node2 instanceof JspAction)
		{
			JspAction action1 = (JspAction) node1;
			JspAction action2 = (JspAction) node2;
			IJspTaglibDirective dir1 = action1.getTaglibDirective();
			IJspTaglibDirective dir2 = action2.getTaglibDirective();
			// If either action lacks a taglib directive, they match only when both lack one and
			// their prefixes are equal.
			if (dir1 == null || dir2 == null)
			{
				return (dir1 == null && dir2 == null && 
						action1.getPrefix().equals(action2.getPrefix())); 
			}
			// Same directive object means same library without comparing library infos.
			if (dir1 == dir2)
				return true;
			TagLibraryInfoSvc.ITagLibraryInfo tli1 = dir1.getITagLibraryInfo();
			TagLibraryInfoSvc.ITagLibraryInfo tli2 = dir2.getITagLibraryInfo();
			return TagLibraryInfoSvcImpl.isTaglibEqual(tli1, tli2);
		}
		return false;
	}
	/**
	 * Matches the children placeholder inside a quoted value attribute, e.g.
	 * value="a|$children|b".
	 */
	static Pattern s_patChildrenInValueAttribute = 
		Pattern.compile("value\\=\\\"[^\\\"]*\\|\\$children\\|[^\\\"]*\\\"");
	/**
	 * No output property allows any child; output without "|$children|" allows none; a placeholder
	 * inside a value attribute allows only text, e.g. <input value="|$children|"/>.
	 */
	private boolean outputAllowsChildren(boolean fText)
	{
		String strOutput = _ti.getPropertyEx("output");
		if (strOutput == null)
		{
			return true;
		}
		if (strOutput.indexOf("|$children|") < 0)
		{
			return false;
		}
		Matcher m = s_patChildrenInValueAttribute.matcher(strOutput);
		if (m.find())
			return fText;
		return true;
	}
	public boolean canHaveChild(IDOMNode nodeParent, IDOMNode nodeChild)
	{
		if (_ti == null)
			return true;
		if (! canBodyContentContainChildren(_ti.getBodyContent()))
			return false;
		// An HTML body element already under the parent blocks every further child, whatever its
		// type.
		for (int i = 0; i < nodeParent.getChildCount(); i++)
		{
			IDOMNode child = nodeParent.getChildNode(i);
			if (child instanceof IHTMLElement)
			{
				if ("body".equalsIgnoreCase(child.getNodeName()))
				{
					return false;
				}
			}
		}
		// requiredchild holds whitespace-separated "tagname" or "prefix:tagname" entries; when
		// set, only JSP action children can qualify.
		String strRequiredChild = _ti.getPropertyEx("requiredchild");
		if (strRequiredChild == null)
		{
			return outputAllowsChildren(nodeChild instanceof IDOMTextNode);
		}
		if (! (nodeChild instanceof JspAction))
			return false;
		JspAction actionChild = (JspAction) nodeChild;
		// Across libraries only prefixed entries can match, via the linked-library lookup.
		if (! isFromSameTaglib(nodeParent, nodeChild))
		{
			// check again but use the parent library as base
			return tagInListLinked(_ti.getTagLibrary(), strRequiredChild, actionChild); 
		}
		// Within one library the child's suffix is compared with whole tokens, so only unprefixed
		// entries can match.
		if (nameInList(actionChild.getSuffix(), strRequiredChild))
		{
			return true;
		}
		return false;
	}
	public boolean canHaveParent(IDOMNode nodeChild, IDOMNode nodeParent)
	{
		if (_ti == null)
			return true;
		String strRequiredParent = _ti.getPropertyEx("requiredparent");
		if (strRequiredParent == null)
		{
			return true;
		}
		if (! isFromSameTaglib(nodeChild, nodeParent))
		{
			// if we had different prefixes, see if
			// we can map back to a comon library.
			if (! (nodeParent instanceof JspAction))
				return false;
			JspAction actionParent = (JspAction) nodeParent;
			return tagInListLinked(_ti.getTagLibrary(), strRequiredParent, actionParent);
		}
		if (nameInList(getSuffix(nodeParent),/* does not have to be JspAction */ strRequiredParent))
		{
			return true;
		}
		return false;
	}
	/**
	 * Anything other than an HTML element or JSP action yields an empty suffix, which no list
	 * token can equal.
	 */
	public String getSuffix(IDOMNode node)
	{
		if (node instanceof IHTMLElement)
		{
			return node.getNodeName();
		}
		else if (node instanceof JspAction)
		{
			return ((JspAction) node).getSuffix();
		}
		assert(false);
		return "";
	}
	/**
	* Is nodeChild allowed to have ancestor nodeParent
	* @param nodeChild
	* @param nodeParent
	* @return true if the ancestor is allowed
	*/
	public boolean canHaveAncestor(IDOMNode nodeChild, IDOMNode nodeParent)
	{
		if (_ti == null)
			return true;
		String strIllegalAncestor = _ti.getPropertyEx("illegalancestor");
		if (strIllegalAncestor == null)
		{
			return true;
		}
		// Walks from nodeParent itself up to the root; ancestors from other libraries never count
		// as illegal.
		for (; nodeParent != null; nodeParent = nodeParent.getParentNode())
		{
			// It's allowed if it's not same taglib or if it's not in illegal list
			if (isFromSameTaglib(nodeChild, nodeParent))
			{
				if (nameInList(getSuffix(nodeParent), strIllegalAncestor))
					return false;
			}
		}
		return true;
	}
	
	protected boolean isCaseSensitive()									 { return true; }
		
	/** Check if a tag in the list, to accomodate links in the tag libraries
		@param tlix - root taglibrary info, passed in so that we can go from
					one tag library to another.  Normally this is the parent
					tag library
		@param strList - list of "tagname" or "prefix:tagname"
		@param action - the action to test for
		@return true if tag in list, otherwise false
	*/
	public boolean tagInListLinked(
				TagLibraryInfoSvc.ITagLibraryInfo tlix,
				String strList,
				IJspAction action)
	{
		//
		// Process names in the list that carry a prefix,
		// eg "h:html", map the prefix back to a tag library
		// here (if possible) and compare the results.
		//
		StringTokenizer st = new StringTokenizer(strList, " \n\r\t");
		// The action is cast to JspAction below, so callers must pass one; tokens without a colon
		// are skipped here.
		boolean fCaseSensitive = isCaseSensitive();
		while (st.hasMoreTokens())
		{
			String strTok = st.nextToken();
			int ichColon = strTok.indexOf(':');
			if (ichColon < 0)
				continue;
			String strPrefix = strTok.substring(0, ichColon);
			TagLibraryInfoSvc.ITagLibraryInfo tlixLink = 
						TagLibraryInfoSvcImpl.getLinkedLibrary(
									tlix, 
									((JspAction) action).getSourceElement().getDocument(),
									strPrefix);
			// A prefix that maps to no linked library cannot match.
			if (tlixLink == null)
				continue;
			//
			// If this is same tag library, try resolving the 
			// tag name
			//
			IJspTaglibDirective dir = action.getTaglibDirective();
			// An action without a taglib directive cannot match any prefixed entry.
			if (dir == null)
				continue;
			TagLibraryInfoSvc.ITagLibraryInfo tliCompare = dir.getITagLibraryInfo();
			if (! TagLibraryInfoSvcImpl.isTaglibEqual(tliCompare, tlixLink))
				continue;

			String strSuffix = strTok.substring(ichColon + 1);
			String strSuffixCompare = ((JspAction) action).getSuffix();
			if (fCaseSensitive && strSuffix.equals(strSuffixCompare))
			{
				return true;
			}
			else if (!fCaseSensitive && strSuffix.equalsIgnoreCase(strSuffixCompare))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Null body content counts as unspecified and allows children; only "JSP" or "scriptless", in
	 * any case, do, so "empty" and "tagdependent" refuse.
	 */
	public boolean canBodyContentContainChildren(String strBodyContent)
	{
		if (strBodyContent == null)
			return true;
		return strBodyContent.equalsIgnoreCase("JSP") ||
					strBodyContent.equalsIgnoreCase("scriptless");
	}
}
