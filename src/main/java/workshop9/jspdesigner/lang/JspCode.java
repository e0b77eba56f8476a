package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.StringUtil;

import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;

/**
 * JspCode represents JSP code -- a JspExpression, JspScriptlet, etc.
 */
public abstract class JspCode extends DOMNode
{
    /**
     * Code nodes keep their code in the node value and never take children.
     */
    @Override
    public IDOMNode insertBefore(IDOMNode newChild, IDOMNode refChild)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * getImageName() returns the name of the image that represents this node type.
     * @return the image name, or null if there is none
     */
    protected String getImageName()
    {
        return null;
    }
    
    protected abstract String getCodeProperty();
    protected abstract String getCodeDescription();
    
    @Override
    public boolean canHaveParent(IDOMNode nodeParent)
    {
        return true;
    }
    
    @Override
    public boolean canHaveChild(IDOMNode nodeChild)
    {
        return false;
    }

    @Override
    public IDOMTextNode encodeNodeValue(String strValue)
    {
        // Escapes "%>" as "%\>" so the text cannot close the JSP tag early. decodeNodeValue turns
        // every "%\>" back into "%>".
        String strValueEncoded = StringUtil.replaceAll(strValue, "%>", "%\\>");  // do not localize
        return getOwnerDocument().createTextNode(strValueEncoded);
    }
    
    @Override
    public String decodeNodeValue(IDOMTextNode node)
    {
        String strValue = node.getNodeValue();
        return StringUtil.replaceAll(strValue, "%\\>", "%>"); // do not localize
    }
}
