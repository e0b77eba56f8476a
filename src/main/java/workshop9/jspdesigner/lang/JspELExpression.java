/*
 * Models an EL expression node written as "${value}", with its description, property name and type
 * label loaded from this class's resources.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.io.Writer;

import workshop9.lang.jsp.IJspELExpression;

public class JspELExpression extends JspCode implements IJspELExpression {

    @Override
    protected String getCodeDescription() {
        return _resourceLoader.resource("ELExpression-property-description", new Object[0]);
    }

    @Override
    protected String getCodeProperty() {
        return _resourceLoader.resource("ELExpression-property-name", new Object[0]);
    }

    private static final ResourceLoader _resourceLoader = new ResourceLoader(JspELExpression.class);

    @Override
    protected void _writeSource(Writer writer) throws IOException {
        // Reads the value through getNodeValue rather than _strValue and wraps it in the "${" and
        // "}" delimiters.
        writer.write("${" + getNodeValue() + "}");
    }

    @Override
    public String getNodeName() {
        return "#elexpression";
    }

    public String getTypeLabel() {
        return _resourceLoader.resource("ELExpression-type-name", new Object[0]);
    }
}
