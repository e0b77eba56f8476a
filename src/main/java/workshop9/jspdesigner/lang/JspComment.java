/*
 * Models a JSP comment node: _strValue is written between "<%--" and "--%>", and its type label,
 * property name and description are read from this class's resources.
 */
package workshop9.jspdesigner.lang;

import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.io.Writer;

import workshop9.lang.jsp.IJspComment;

/**
 * JspComment represents a JSP comment like <%-- XXX --%>
 */
public class JspComment extends JspCode implements IJspComment
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(JspComment.class);
	@Override
	public String getNodeName()
	{
		return "#jspcomment";  // do not localize
	}

    public String getTypeLabel() {
        return _resourceLoader.resource("JspComment-type-name", new Object[0]);
    }

    @Override
    protected String getCodeProperty() {
        return _resourceLoader.resource("JspComment-property", new Object[0]);
    }

    @Override
    protected String getCodeDescription() {
        return _resourceLoader.resource("JspComment-description", new Object[0]);
    }

    @Override
    public void _writeSource(Writer writer) throws IOException {
    // _strValue holds only the text between the delimiters, which this method adds back around it.
    writer.write("<%--");           // do not localize
    writer.write(_strValue);
    writer.write("--%>");           // do not localize
    }
}
