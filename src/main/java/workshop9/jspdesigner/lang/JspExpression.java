package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Pattern;

import workshop9.lang.jsp.IJspExpression;

/**
 * <code>IJspExpression</code> represents <code>%= ... %></code>.
 * See the resources file for a description.
 */
public class JspExpression extends JspCode implements IJspExpression {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(JspExpression.class);

    static Pattern s_patAppName = Pattern.compile("request\\s*.\\s*getContextPath\\s*\\(\\)\\s*");  // do not localize

    /**
     * getImageName() returns the name of the image that represents this node type.
     */
    @Override
    protected String getImageName() {
        return "expression.gif";  // do not localize
    }

    public String getTypeLabel() {
        return _resourceLoader.resource("Expression-type-name", new Object[0]);
    }

    @Override
    protected String getCodeProperty() {
        return _resourceLoader.resource("Expression-property-name", new Object[0]);
    }

    @Override
    protected String getCodeDescription() {
        return _resourceLoader.resource("Expression-property-description", new Object[0]);
    }

    @Override
    public String getNodeName() {
        return "#jspexpression";  // do not localize
    }

    @Override
    public void _writeSource(Writer writer) throws IOException {
        // The cast requires the owner document to be a DOMDocument. Its syntax mode selects the
        // delimiters.
        if (((DOMDocument) getOwnerDocument()).isXMLSyntax()) {
            writer.write("%=");  // do not localize
            writer.write(_strValue);
            writer.write("%");  // do not localize
        } else {
            // Standard syntax writes <%=value%> with the value unchanged, matching the inner text
            // HTMLElement.parseDisplayValue stores.
            writer.write("<%=");  // do not localize
            writer.write(_strValue);
            writer.write("%>");  // do not localize
        }
    }
}
