package workshop9.lang.jsp;

/**
 * A taglib declaration from a document.
 * <p>
 * Declarations have a prefix (which marks the beginning of a custom tag),
 * and a uri which maps to a taglib definition.
 */
public interface IJspTaglibDirective extends IJspDirective {
	public abstract String getPrefix();
	public abstract String getURI();
	/**
	 * Ties this declaration's prefix and URI to a library description.
	 */
	public abstract TagLibraryInfoSvc.ITagLibraryInfo getITagLibraryInfo();
}
