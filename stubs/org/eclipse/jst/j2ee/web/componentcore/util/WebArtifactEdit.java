/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit (not served by any
 * registry): reads a web project's <content root>/WEB-INF/web.xml. The content root is the one in the
 * project's component file, else WebContent.
 */
package org.eclipse.jst.j2ee.web.componentcore.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.webapplication.WebApp;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.internal.DomIO;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebArtifactEdit {

    public static final String DEFAULT_CONTENT_DIR = "WebContent";

    private final IFile _webXml;

    private WebApp _webApp;

    private WebArtifactEdit(IFile webXml) {
        _webXml = webXml;
    }

    /** An edit on the project's web.xml, or null when the project has none. */
    public static WebArtifactEdit getWebArtifactEditForRead(IProject project) {
        if (project == null || !project.isAccessible()) {
            return null;
        }
        String root = DEFAULT_CONTENT_DIR;
        try {
            ComponentFile component = ComponentFile.read(project);
            if (component != null && !"/".equals(component.getRoot())) {
                root = component.getRoot();
            }
        } catch (CoreException e) {
        }
        IFile webXml = project.getFolder(root).getFolder("WEB-INF").getFile("web.xml");
        return webXml.getLocation() != null && webXml.getLocation().toFile().exists() ? new WebArtifactEdit(webXml) : null;
    }

    /** The web.xml's content; the version comes from its version attribute or its DTD. */
    public WebApp getWebApp() {
        // Only the version and display name are read here, whereas WTP's edit loads the whole
        // descriptor as an EMF model.
        if (_webApp == null) {
            try {
                Document doc = DomIO.read(_webXml);
                Element root = doc.getDocumentElement();
                String version = root.hasAttribute("version") ? root.getAttribute("version") : null;
                if (version == null && doc.getDoctype() != null) {
                    String id = String.valueOf(doc.getDoctype().getPublicId());
                    version = id.contains("2.2") ? "2.2" : id.contains("2.3") ? "2.3" : null;
                }
                _webApp = new WebApp(version, DomIO.text(root, "display-name"));
            } catch (CoreException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return _webApp;
    }

    public IFile getDeploymentDescriptorFile() {
        return _webXml;
    }

    public void dispose() {
        _webApp = null;
    }
}
