/*
 * Models a JSP scriptlet node whose code is written between "<%" and "%>". Its type label,
 * property name and description come from this class's resources, and "scriptlet.gif" is its image
 * name.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.io.Writer;

import workshop9.lang.jsp.IJspScriptlet;

/**
 * JspScriptlet represents <%  XXX  %>
 */
public class JspScriptlet extends JspCode implements IJspScriptlet {
    private static final ResourceLoader _resourceLoader = new ResourceLoader(JspScriptlet.class);

    @Override
    protected String getImageName() {
        // Overrides JspCode's null default so scriptlets have an image name.
        return "scriptlet.gif";  // do not localize
    }

    public String getTypeLabel() {
        return _resourceLoader.resource("Scriptlet-type-name", new Object[0]);
    }

    @Override
    protected String getCodeProperty() {
        return _resourceLoader.resource("Scriptlet-property-name", new Object[0]);
    }

    @Override
    protected String getCodeDescription() {
        return _resourceLoader.resource("Scriptlet-property-description", new Object[0]);
    }

    @Override
    public String getNodeName() {
        return "#jspscriptlet";  // do not localize
    }

    @Override
    protected void _writeSource(Writer writer) throws IOException {
        // No space is added after "<%", so the value's own leading whitespace shapes the written
        // scriptlet.
        writer.write("<%");  // do not localize
        writer.write(_strValue);
        writer.write("%>");  // do not localize
    }
}
