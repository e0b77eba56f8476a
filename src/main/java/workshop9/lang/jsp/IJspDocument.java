package workshop9.lang.jsp;

/**
 * A document containing JSP tags.
 */
public interface IJspDocument extends IDOMDocument {

	/**
	 * Adds a directive built from library info and returns it as a node. The prefix and URI
	 * overload below returns nothing.
	 */
	public abstract IJspTaglibDirective addTaglibDirective(
			TagLibraryInfoSvc.ITagLibraryInfo taglib);

	/**
	 * Add a new Tag Library declaration into the document.
	 * 
	 * @param prefix
	 *            prefix assigned in the document to the taglib.
	 * @param uri
	 *            as specified by the .tld file.
	 */
	public abstract void addTaglibDirective(String prefix, String uri);

	/**
	 * Retrieve a taglib directive node from the prefix it is defined for in
	 * this document.
	 * <p>
	 * May return null.
	 */
	public abstract IJspTaglibDirective getTaglibDirectiveFromPrefix(
			String prefix);

	/**
	 * Retrieve a taglib directive node for the specified URI.
	 * <p>
	 * May return null.
	 */
	public abstract IJspTaglibDirective getTaglibDirectiveFromURI(String uri);

}
