package workshop9.lang.jsp;

import java.net.URI;

public interface IDOMDocument extends IDOMNode {
	/**
	 * The node kind is picked by a Class, the same kind of Class argument that matches and
	 * getElementsByTagName take.
	 */
	public abstract IDOMNode createNode(Class cls);
	public abstract IDOMElement createElement(Class cls, String tag);
	/**
	 * Creates a tag from a tag library instead of from a node class.
	 */
	public abstract IDOMElement createElement(TagLibraryInfoSvc.ITagLibraryInfo taglib, String tag);
	public abstract IDOMNode importNode(IDOMNode node, boolean deep);
	/** Returns all elements having this tag. */
	public abstract IDOMNodeList getElementsByTagName(Class cls, String tag);
	/** Returns all elements having this taglib:tagName. */
	public abstract IDOMNodeList getElementsByTagName(TagLibraryInfoSvc.ITagLibraryInfo taglib, String tagName);
	public abstract IDOMTextNode createTextNode(String value);
	public abstract IDOMNode getSelectedNode();

	/**
	 * Changes are expected to sit between beginEdit and endEdit, so keep the two calls paired.
	 */
	public abstract void beginEdit();
	public abstract void endEdit();
	public abstract URI getDocumentURI();
	/**
	 * Returns a new document of a compatible kind rather than this one.
	 */
	public abstract IDOMDocument createCompatibleDocument();
	
	/**
	 * Returns the passed in value with the appropriate quotation characters
	 * for attribute values. (i.e. the value might be contained in a scriptlet,
	 * so should be using another type of quote than the standard " and ').
	 */
	public abstract String quoteAttributeValue(Class nodeType, String value);
}
