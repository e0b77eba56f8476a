package workshop9.lang.jsp;

/**
 * Parallel interface to {@link org.w3c.dom.Node}
 */
public interface IDOMNode {
	public IDOMDocument getOwnerDocument();
	public IDOMNode getParentNode();
	/**
	 * Indexed access sits alongside getChildNodes; use getChildCount to bound the index.
	 */
	public IDOMNode getChildNode(int i);
	public int getChildCount();
	public IDOMNodeList getChildNodes();
	public String getNodeName();
	public String getNodeValue();
	public void setNodeValue(String newValue);
	public IDOMNode insertBefore(IDOMNode newChild, IDOMNode refChild);
	/**
	 * org.w3c.dom.Node has no counterpart for this; it offers only insertBefore.
	 */
	public IDOMNode insertAfter(IDOMNode newChild, IDOMNode refChild);
	public IDOMNode appendChild(IDOMNode newChild);
	public IDOMNode removeChild(IDOMNode oldChild);
	public boolean matches(Class cls, String value);
	/**
	 * Named nextSibling, not getNextSibling as in org.w3c.dom.Node.
	 */
	public IDOMNode nextSibling();
	public IDOMNode previousSibling();
	public IDOMNode getFirstChild();
	public IDOMNode getLastChild();
	public void normalize();
	/**
	 * <p>Non-standard method.</p>
	 * Creates a text node holding the given value, encoded as needed when it
	 * contains tag characters, as in "<".
	 */
	public IDOMTextNode encodeNodeValue(String value);
	/**
	 * Retrieve the decoded value of the given text node.
	 */
	public String decodeNodeValue(IDOMTextNode child);
	/**
	 * Whether this node is read-only.
	 */
	public boolean isReadOnly();
	public String getTypeLabel();
}
