/*
 * An element node, giving access to its tag name, prefix, suffix and tag-library tag information.
 * Its attributes can be read or set by key as strings, node lists or booleans.
 */
package workshop9.lang.jsp;

// A DOM element.

public interface IDOMElement extends IDOMNode {
	public IDOMNodeList getAttributes();
	public String getTagName();
	public String getPrefix();
	public String getSuffix();
	public String getAttribute(String key);
	public IDOMAttribute getAttributeNode(String key);
	public void setAttribute(String key, String value);
	public void setAttribute(String key, IDOMNodeList value);
	public void setAttribute(String key, boolean value);
	public void removeAttribute(String key);
	public String getAttributeForDisplay(String attrKey);
	public boolean isAttributeEditable(String attrKey);
	public boolean isAttributeRTExpr(String attrKey);
	/**
	 * This is the only method here that declares PropertyValidationException, for values entered
	 * in display form.
	 */
	public void setAttributeFromDisplay(String attrKey, String newValue) throws PropertyValidationException;

	public TagLibraryInfoSvc.ITagInfo getITagInfo();
}
