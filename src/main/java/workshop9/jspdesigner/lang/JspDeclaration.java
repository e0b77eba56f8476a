/*
 * Models a JSP declaration node whose value, the code inside the tag, is written between "<%!" and
 * "%>". Its type label, property name and property description all come from this class's
 * resources under Declaration keys.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.io.Writer;

import workshop9.lang.jsp.IJspDeclaration;

/**
 * JspDeclaration represents the JSP declaration <%!  XXX %>
 */
public class JspDeclaration extends JspCode implements IJspDeclaration {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(JspDeclaration.class);

    public String getTypeLabel() {
        return _resourceLoader.resource("Declaration-type-name", new Object[0]);
    }

    @Override
    protected String getCodeProperty() {
        return _resourceLoader.resource("Declaration-property-name", new Object[0]);
    }

    @Override
    protected String getCodeDescription() {
        return _resourceLoader.resource("Declaration-property-description", new Object[0]);
    }

    @Override
    public String getNodeName() {
        return "#jspdeclaration";  // do not localize
    }

    @Override
    public void _writeSource(Writer writer) throws IOException {
        // The stored value carries no delimiters; they are added back here on each write.
        writer.write("<%!");  // do not localize
        writer.write(_strValue);
        writer.write("%>");   // do not localize
    }
}
