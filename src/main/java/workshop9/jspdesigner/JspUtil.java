/*
 * Static helpers for a JSP and HTML design view that walk and test a tree of IDOMNode objects.
 * They search down by tag name, climb through parents, find common ancestors and block containers,
 * and classify nodes as whitespace, empty, inline or paragraph containers using fixed tag lists. A
 * static initializer builds one document and one text node that stay for the class's lifetime, so
 * canContainText can ask element info about a text child without making a new node each call.
 * Other helpers escape HTML, keep td and th cells filled with a nonbreaking-space entity, match
 * image file extensions and handle tag library extension failures.
 */
package workshop9.jspdesigner;

import com.bea.compiler.html.HtmlStructureX;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;

import workshop9.jspdesigner.designinfo.HtmlElementInfo;
import workshop9.jspdesigner.lang.DOMAttributeList;
import workshop9.jspdesigner.lang.DOMBuilder;
import workshop9.jspdesigner.lang.DOMElement;
import workshop9.jspdesigner.lang.DOMNode;
import workshop9.jspdesigner.lang.DOMSourceElement;
import workshop9.jspdesigner.model.StringNormalizing;
import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMDocument;
import workshop9.lang.jsp.IDOMElement;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IHTMLElement;
import workshop9.upgrade.transitional.Application;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;

public class JspUtil
{
	/**
	 * Read only by handleWizardException, to fetch the dialog title and message text.
	 */
	private static ResourceLoader _resourceLoader = new ResourceLoader(JspUtil.class);
	/**
	 * Shared probe text node handed out by getTextNode; it stays null if the initializer below
	 * catches its exception.
	 */
	private static IDOMTextNode _textNodeUse;
	static
	{
		try
		{
			URI uri = new URI("");
			DOMBuilder builder = new DOMBuilder(uri, false);
			// Builds a Document source element and takes its DOM node as a document, so the text
			// node below is created by a real document.
			IDOMDocument doc = (IDOMDocument)((DOMSourceElement)builder.createNode(HtmlStructureX.Document, null)).getDOMNode();
			_textNodeUse = doc.createTextNode("x");
		}
		catch (URISyntaxException e)
		{
			// Logged rather than rethrown, so loading the class still succeeds and getTextNode
			// then returns null.
			MessageSvc.get().logException(e);
		}
	}

	public static String escapeHTML(String str) {
		// Ampersands must be replaced first, or the "&" inside "&gt;" and "&lt;" would be escaped
		// again into "&amp;gt;".
		str = StringUtil.replaceAll(str, "&", "&amp;");
		str = StringUtil.replaceAll(str, ">", "&gt;");
		str = StringUtil.replaceAll(str, "<", "&lt;");

		return str;
	}

	/**
	 * Depth-first pre-order search that tests nodeStart itself before its children, so the first
	 * match in document order wins; for body > div > p, searching "P" from body with fIgnoreCase
	 * true returns the p.
	 */
	public static IDOMElement findDescendentWithTag(IDOMNode nodeStart, String strTag, boolean fIgnoreCase)
	{
		if (nodeStart instanceof IDOMElement)
		{
			IDOMElement tag = (IDOMElement)nodeStart;
			if (fIgnoreCase)
			{
				if (tag.getTagName().equalsIgnoreCase(strTag))
					return tag;
			}
			else
			{
				if (tag.getTagName().equals(strTag))
					return tag;
			}
		}
		
		for (int i = 0; i < nodeStart.getChildCount(); i++)
		{
			IDOMElement ret = findDescendentWithTag(nodeStart.getChildNode(i), strTag, fIgnoreCase);
			if (ret != null)
				return ret;
		}
		
		return null;
	}

	/**
	 * Searches up the tree until it finds a node with the given tagname.
	 * Returns null if no ancestor is found.
	 */
	public static IDOMElement findAncestorWithTag(IDOMNode node, String strTagName, boolean fIgnoreCase)
	{
		if (node == null)
			return null;

		if (node instanceof IDOMElement)
		{
			if (fIgnoreCase)
			{
				// The node itself is tested before its parents, so an element whose own tag
				// matches is returned.
				if (strTagName.equalsIgnoreCase(node.getNodeName()))
					return (IDOMElement)node;
			}
			else
			{
				if (strTagName.equals(node.getNodeName()))
					return (IDOMElement)node;
			}
		}

		// Recursion stops at the root, whose parent is null.
		return findAncestorWithTag(node.getParentNode(), strTagName, fIgnoreCase);
	}

	/**
	 * Only space, tab, CR and LF count; a null value or an empty string is whitespace, while a
	 * "&nbsp;" entity is content.
	 */
	public static boolean isWhitespace(IDOMNode node)
	{
		if (!(node instanceof IDOMTextNode))
			return false;
		
		Object oValue = node.getNodeValue();
		if (oValue == null)
			return true;
		
		if (!(oValue instanceof String))
			return false;
		
		String strValue = (String)oValue;
		for (int i = 0; i < strValue.length(); i++)
		{
			char ch = strValue.charAt(i);
			if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n')
				return false;
		}
		return true;
	}
	
	/**
	 * An element is empty only when every child is whitespace text; any child element, even an
	 * empty one, makes it non-empty because isWhitespace rejects non-text nodes.
	 */
	public static boolean isNodeEmpty(IDOMNode node)
	{
		if (node instanceof IDOMTextNode)
			return isWhitespace(node);
		if (node instanceof IDOMElement)
		{
			for (int i = 0; i < node.getChildCount(); i++)
			{
				IDOMNode child = node.getChildNode(i);
				if (!isWhitespace(child))
					return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the child of nodeAncestor on the path up to nodeChild; for body > div > p, (body, p)
	 * gives div, and it gives null when nodeChild is not below nodeAncestor.
	 */
	public static IDOMNode getDirectDescendent(IDOMNode nodeAncestor, IDOMNode nodeChild)
	{
		if (nodeChild == nodeAncestor)
			return null;

		while (nodeChild != null)
		{
			if (nodeChild.getParentNode() == nodeAncestor)
				return nodeChild;	

			nodeChild = nodeChild.getParentNode();
		}
		
		return null;
	}
	
	/**
	 * Compares by identity and counts a node as its own ancestor.
	 */
	public static boolean isAncestor(IDOMNode nodeAncestor, IDOMNode nodeChild)
	{
		while (nodeChild != null)
		{
			if (nodeChild == nodeAncestor)
				return true;

			nodeChild = nodeChild.getParentNode();
		}
		
		return false;
	}
	
	public static boolean isEmptyTag(String strTagName)
	{
		if (strTagName == null)
			return false;

		// The semicolon delimiters force whole-name matches: "b" is not found even though "br" is,
		// because ";b;" never occurs; lowercasing makes the test case-insensitive.
		return (";area;base;basefont;br;col;frame;hr;img;input;" +
			"isindex;keygen;link;meta;param;spacer;wbr;").indexOf(";" + strTagName.toLowerCase() + ";") >= 0;
	}
	
	/** Given a node, searches for it in its parent and returns its index,
	 * or -1 if the node is not there.
	 */
	public static int getChildIndex(IDOMNode node)
	{
		IDOMNode nodeParent = node.getParentNode();
		if (nodeParent == null)
			return -1;
		
		for (int i = 0; i < nodeParent.getChildCount(); i++)
		{
			// Identity comparison, so an equal but distinct node is not found.
			if (nodeParent.getChildNode(i) == node)
				return i;
		}
		
		return -1;
	}
	
	public static boolean canContainTag(String strParent, String strChild)
	{
		HtmlElementInfo eiParent = HtmlElementInfo.getHtmlElementInfo(strParent);
		HtmlElementInfo eiChild = HtmlElementInfo.getHtmlElementInfo(strChild);
		
		// Both element infos must agree: the parent accepts the child tag and the child accepts
		// the parent tag.
		return eiParent.canHaveChildTag(strChild) && eiChild.canHaveParentTag(strParent);
	}
	
	public static boolean canContainText(IDOMNode node)
	{
		if (node instanceof IHTMLElement)
		{
			// special case textarea
			if ("textarea".equalsIgnoreCase(node.getNodeName()))
				return false;
			
			return HtmlElementInfo.canContainText((IHTMLElement)node);
		}
		else if (node instanceof DOMElement)
		{
			DOMElement el = (DOMElement)node;
			// Uses the shared text node as a sample child to ask the element info whether text is
			// allowed.
			return el.getElementInfo().canHaveChild(el, (IDOMNode)_textNodeUse);
		}
		else if (node instanceof IDOMDocument)
		{
			// A document takes text only when none of its element children has children; other
			// node types are ignored, and a document with no children yields true.
			for (int i = 0; i < node.getChildCount(); i++)
			{
				IDOMNode child = node.getChildNode(i);
				if (child instanceof IDOMElement)
				{
					if (child.getChildCount() != 0)
						return false;
				}
			}
			return true;
		}
		
		return false;
	}

	/** Returns the first node that is an ancestor of the given nodes
	 */
	public static IDOMNode getCommonAncestor(IDOMNode node1, IDOMNode node2)
	{
		// Because isAncestor counts a node as its own ancestor, node1 is returned unchanged when
		// it equals or contains node2.
		IDOMNode ret = node1;
		while (!isAncestor(ret, node2))
			ret = ret.getParentNode();

		return ret;
	}

	public static boolean isParagraphContainer(IDOMNode node)
	{
		if (!(node instanceof IHTMLElement))
			return false;

		String strTagName = node.getNodeName();
		
		return (";p;li;h1;h2;h3;h4;h5;h6;").indexOf(";" + strTagName.toLowerCase() + ";") >= 0;
	}

	public static boolean isInline(String strTagName)
	{
		return (";a;b;em;font;i;q;s;small;span;strike;strong;sub;sup;u;").indexOf(";" + strTagName.toLowerCase() + ";") >= 0;
	}

	public static boolean isInline(IDOMNode node)
	{
		if (node instanceof IDOMTextNode)
			return true;

		if (!(node instanceof IHTMLElement))
			return false;

		return isInline(node.getNodeName());
	}
	
	/** Finds the first block level element in the parent chain.
	 */
	public static IDOMNode getParagraphContainer(IDOMNode node)
	{
		// Text nodes and inline tags are skipped, so for text inside a span inside a p the p is
		// returned.
		while (isInline(node))
			node = node.getParentNode();
		
		return node;
	}

	public static boolean isBeginTag(IDOMElement element, int offset)
	{
		// The offset must first fall inside the element's whole source range and then inside its
		// attribute list's range.
		Range elementRange = ((DOMNode)element).getSourceElement().getRange();
		if (!elementRange.posInRange(offset))
			return false;

		DOMElement domElement = (DOMElement)element;
		return domElement.getAttributeList().getSourceElement().getRange().posInRange(offset);
	}
	
	public static boolean softAssert(String str)
	{
		// Records the failure without throwing; the result is always true.
		MessageSvc.get().logException(new AssertionError(str));
		return true;
	}
	
	private static final String[] IMAGE_EXTENSIONS =
	{
		".jpg",        // Joint Photographic Experts Group
		".jpeg", 
		".bmp",        // BitMap
		".gif",        // Graphics Interchange Format
		".png"         // Portable Network Graphics
	};
	
	public static String[] getImageExtensions()
	{
		// Hands out the same array that isImageFile reads.
		return IMAGE_EXTENSIONS;
	}

	public static boolean isImageFile(String fileName)
	{
		// Lowercasing first makes "Photo.JPG" match ".jpg".
		String lower = fileName.toLowerCase();
		for (int i = 0; i < IMAGE_EXTENSIONS.length; i++)
		{
			if (lower.endsWith(IMAGE_EXTENSIONS[i]))
				return true;
		}
		return false;
	}

	public static IDOMTextNode getTextNode()
	{
		return _textNodeUse;
	}		

	public static boolean s_fTrackMouseCursor = true;

	/** Returns true if the node is a text node that represents exactly one &nbsp;
	 */
	public static boolean isNbsp(IDOMNode node)
	{
		if (!(node instanceof IDOMTextNode))
			return false;

		String strText = node.getNodeValue();
		// Looks for the literal entity text, not the nonbreaking-space character.
		int ichNbsp = strText.indexOf("&nbsp;");
		if (ichNbsp < 0)
			return false;

		if (!StringNormalizing.isWhitespace(strText.substring(0, ichNbsp)))
			return false;

		// The 6 skips "&nbsp;". For " &nbsp;\n", ichNbsp is 1 and the rest starts at 7.
		// "&nbsp;&nbsp;" fails here because the remainder is not whitespace.
		if (!StringNormalizing.isWhitespace(strText.substring(ichNbsp + 6)))
			return false;

		return true;
	}

	/** Returns true if the given node must contain at least &nbsp; even if empty.
	 */
	public static boolean needsNbsp(IDOMNode node)
	{
		if (!(node instanceof IHTMLElement))
			return false;

		String strTagName = node.getNodeName();

		return "td".equalsIgnoreCase(strTagName) || "th".equalsIgnoreCase(strTagName);
	}

	public static boolean addNbsp(IDOMNode node)
	{
		if (!needsNbsp(node))
			return false;

		// Cells with any non-whitespace child are left alone; the method returns true only when it
		// rewrites the children.
		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (!isWhitespace(node.getChildNode(i)))
				return false;
		}

		((DOMNode)node).removeAllChildren();
		// All whitespace children are removed first, so the cell ends with exactly one "&nbsp;"
		// text node, which isNbsp recognizes.
		node.appendChild(node.getOwnerDocument().createTextNode("&nbsp;"));
		
		return true;
	}

	/**
	 * Finds ancestor element of node that contains this attibute node.
	 */
	public static IDOMNode getAttributeParent(IDOMNode node){
		// Climbs from node; if an attribute or attribute list is met on the way, it goes on to the
		// enclosing element and returns it, but reaching an element without passing one, or
		// starting at an element, returns null.
		while (null != node && !(node instanceof IDOMElement))
		{
			node = node.getParentNode();
			if(node instanceof IDOMAttribute || node instanceof DOMAttributeList){
				while (null != node && !(node instanceof IDOMElement))
				node = node.getParentNode();
				return node;
			} else {
				continue;	
			}
		}
		
		return null;
	}

	public static ClassLoader getTldxClassLoader()
	{
		ClassLoader loader = null;

		if (loader == null)
			loader = Application.get().getClassLoader();

		return loader;
	}

	public static void handleWizardException(Throwable t, Class clazz)
	{
		if (clazz != null)
		{
			// A class with the bootstrap loader has a null loader here and never matches, since
			// the walk below stops at null.
			ClassLoader clCompare = clazz.getClassLoader();
			ClassLoader cl = Application.get().getClassLoader();
			// If clazz's loader is the application loader or one of its parents, t is rethrown
			// unchecked, with checked throwables wrapped in RuntimeException; otherwise it is
			// reported to the user.
			while (cl != null)
			{
				if (cl == clCompare)
				{
					if (t instanceof Error)
						throw (Error)t;
					if (t instanceof RuntimeException)
						throw (RuntimeException)t;
					throw new RuntimeException(t);
				}

				cl = cl.getParent();
			}
		}

		StringBuffer buf = new StringBuffer();
		buf.append(_resourceLoader.resource("tagLibraryExtensionErrorMessage")); //$NON-NLS-1$
		buf.append("\n" + t.getClass().getName() + ":" + t.getLocalizedMessage());
		MessageSvc.get().showInfoDialog(_resourceLoader.resource("tagLibraryExtensionErrorTitle"), //$NON-NLS-1$
				buf.toString());

		StringWriter w = new StringWriter();
		// Captures the full stack trace as text for the debug log.
		t.printStackTrace(new PrintWriter(w));
		MessageSvc.get().debugLog("tag library extension exception, stack follows: " + t.getMessage());
		MessageSvc.get().debugLog(w.toString());
	}

	/**
	 * Leading whitespace is insignificant after a br, or when the text starts a p, div, td or body
	 * through a chain of first children; for <td><span> text it is false, while text after </b> is
	 * true.
	 */
	public static boolean isInitialWhitespaceSignificant(IDOMTextNode nodeText){

		if(nodeText.getParentNode() == null){
			return true;
		}

		if(nodeText != nodeText.getParentNode().getFirstChild()){

			IDOMNode nodePrev = nodeText.previousSibling();
			// The text node is not the first child here, so it has a previous sibling.
			if ("br".equalsIgnoreCase(nodePrev.getNodeName())){
				return false;
			}

			return true;
		} else {
			IDOMNode node = nodeText.getParentNode();
			
			while(node != null){
				// A non-HTML ancestor ends the climb as significant.
				if (!(node instanceof IHTMLElement)){
					return true;
				}
				
				String strTagName = node.getNodeName();
				
				if ("p".equalsIgnoreCase(strTagName)   ||
					"div".equalsIgnoreCase(strTagName) ||
					"td".equalsIgnoreCase(strTagName)  ||
					"body".equalsIgnoreCase(strTagName)){
						return false;
				}
				
				if(node.getParentNode() == null){
					return true;
				}
				
				// An ancestor that is not its parent's first child has content before it, so the
				// whitespace counts.
				if(node != node.getParentNode().getFirstChild()){
					return true;
				}
				
				node = node.getParentNode();
			}
		}
		
		return true;
	}
}
