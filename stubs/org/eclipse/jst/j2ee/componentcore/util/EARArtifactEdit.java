/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit (not served by any
 * registry): reads and writes an EAR project's <content dir>/META-INF/application.xml (security
 * roles, modules and web context roots) and finds its modules among the EAR component's references.
 */
package org.eclipse.jst.j2ee.componentcore.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.j2ee.application.Application;
import org.eclipse.jst.j2ee.common.SecurityRole;
import org.eclipse.jst.j2ee.internal.earcreation.EarFacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.internal.DomIO;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The stub edits the DOM of application.xml instead of WTP's EMF resource, so it models only the
 * display name, security roles, modules and web context roots.
 */
public class EARArtifactEdit {

    /** Elements that come before security-role in application.xml. */
    private static final Set<String> BEFORE_ROLES = new HashSet<String>(Arrays.asList("description",
            "display-name", "icon", "initialize-in-order", "module", "security-role"));

    private final IProject _project;

    private final boolean _forWrite;

    private final IFile _file;

    private Document _doc;

    private Application _application;

    private List<SecurityRole> _savedRoles;

    private boolean _dirty;

    private EARArtifactEdit(IProject project, boolean forWrite) {
        _project = project;
        _forWrite = forWrite;
        _file = project.getFolder(getContentDir(project)).getFolder("META-INF").getFile("application.xml");
    }

    /**
     * The stub checks only for null and accessibility, whereas WTP's factory methods also return
     * null for a project that is not an EAR module.
     */
    public static EARArtifactEdit getEARArtifactEditForRead(IProject project) {
        return project != null && project.isAccessible() ? new EARArtifactEdit(project, false) : null;
    }

    public static EARArtifactEdit getEARArtifactEditForWrite(IProject project) {
        return project != null && project.isAccessible() ? new EARArtifactEdit(project, true) : null;
    }

    /** The EAR's content folder: the root of its component, else the EAR facet's default. */
    public static String getContentDir(IProject project) {
        try {
            ComponentFile component = ComponentFile.read(project);
            if (component != null && !"/".equals(component.getRoot())) {
                return component.getRoot().substring(1);
            }
        } catch (CoreException e) {
        }
        return EarFacetInstallDataModelProvider.DEFAULT_CONTENT_DIR;
    }

    private Element root() {
        if (_doc == null) {
            try {
                _doc = DomIO.read(_file);
                if (_doc == null) {
                    _doc = newApplicationXml(_project.getName(), "5.0");
                    _dirty = true;
                }
            } catch (CoreException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return _doc.getDocumentElement();
    }

    /** A new application.xml for the EAR facet version ("1.3", "1.4", "5.0", "6.0", ...). */
    public static Document newApplicationXml(String displayName, String version) throws CoreException {
        Document doc = DomIO.newDocument();
        Element app;
        if (version.startsWith("1.2") || version.startsWith("1.3")) {
            doc.appendChild(doc.getImplementation().createDocumentType("application",
                    "-//Sun Microsystems, Inc.//DTD J2EE Application " + version + "//EN",
                    "http://java.sun.com/dtd/application_" + version.replace('.', '_') + ".dtd"));
            app = doc.createElement("application");
        } else {
            String ns = version.startsWith("1.4") ? "http://java.sun.com/xml/ns/j2ee"
                    : version.startsWith("5") || version.startsWith("6") ? "http://java.sun.com/xml/ns/javaee"
                    : "http://xmlns.jcp.org/xml/ns/javaee";
            app = doc.createElementNS(ns, "application");
            app.setAttribute("version", version.endsWith(".0") ? version.substring(0, version.length() - 2) : version);
        }
        doc.appendChild(app);
        DomIO.add(app, "display-name", displayName);
        return doc;
    }

    public Application getApplication() {
        if (_application == null) {
            Element root = root();
            _application = new Application(DomIO.text(root, "display-name"), root.getAttribute("version"));
            for (Element e : DomIO.children(root, "security-role")) {
                SecurityRole role = new SecurityRole();
                role.setRoleName(DomIO.text(e, "role-name"));
                role.setDescription(DomIO.text(e, "description"));
                _application.getSecurityRoles().add(role);
            }
            _savedRoles = new ArrayList<SecurityRole>(_application.getSecurityRoles());
        }
        return _application;
    }

    /**
     * The module component the EAR references under the given uri: "web", "web.war" and an archive
     * name all match the referenced project "web".
     */
    public IVirtualComponent getModule(String uri) {
        if (uri == null) {
            return null;
        }
        String name = uri;
        if (name.endsWith(".war") || name.endsWith(".jar") || name.endsWith(".rar")) {
            name = name.substring(0, name.length() - 4);
        }
        for (IVirtualReference ref : ComponentCore.createComponent(_project).getReferences()) {
            IVirtualComponent comp = ref.getReferencedComponent();
            if (comp.getName().equals(name) || uri.equals(ref.getArchiveName())) {
                return comp;
            }
        }
        return null;
    }

    /** The web module entry for the project, found by its archive name; null if none. */
    private Element findWeb(String archive) {
        for (Element module : DomIO.children(root(), "module")) {
            Element web = DomIO.child(module, "web");
            if (web != null && archive.equals(DomIO.text(web, "web-uri"))) {
                return web;
            }
        }
        return null;
    }

    private String archiveName(IProject module, String extension) {
        try {
            ComponentFile ear = ComponentFile.read(_project);
            String archive = ear == null ? null : ear.getArchiveName(module.getName());
            if (archive != null) {
                return archive;
            }
        } catch (CoreException e) {
        }
        return module.getName() + extension;
    }

    public String getWebContextRoot(IProject webProject) {
        Element web = findWeb(archiveName(webProject, ".war"));
        return web == null ? null : DomIO.text(web, "context-root");
    }

    /** Sets the web module's context-root in application.xml, adding its module entry if missing. */
    public void setWebContextRoot(IProject webProject, String contextRoot) {
        String archive = archiveName(webProject, ".war");
        Element web = findWeb(archive);
        if (web == null) {
            addModule(webProject, archive, "web", contextRoot);
            return;
        }
        Element root = DomIO.child(web, "context-root");
        if (root == null) {
            root = DomIO.add(web, "context-root", null);
        }
        root.setTextContent(contextRoot);
        _dirty = true;
        try {
            ComponentFile module = ComponentFile.read(webProject);
            if (module != null) {
                module.setProperty("context-root", contextRoot);
                module.save();
            }
        } catch (CoreException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Lists a module in application.xml: type "web" (with a context root), "ejb" or "java". A
     * module already listed under that archive name is left as it is.
     */
    public void addModule(IProject module, String archive, String type, String contextRoot) {
        for (Element m : DomIO.children(root(), "module")) {
            Element e = DomIO.child(m, type);
            String uri = e == null ? null : "web".equals(type) ? DomIO.text(e, "web-uri") : e.getTextContent().trim();
            if (archive.equals(uri)) {
                return;
            }
        }
        Element m = root().getOwnerDocument().createElementNS(root().getNamespaceURI(), "module");
        Element after = null;
        for (Element e : DomIO.children(root(), null)) {
            if (!BEFORE_ROLES.contains(DomIO.localName(e)) || "security-role".equals(DomIO.localName(e))) {
                after = e;
                break;
            }
        }
        root().insertBefore(m, after);
        if ("web".equals(type)) {
            Element web = DomIO.add(m, "web", null);
            DomIO.add(web, "web-uri", archive);
            DomIO.add(web, "context-root", contextRoot != null ? contextRoot : module.getName());
        } else {
            DomIO.add(m, type, archive);
        }
        _dirty = true;
    }

    public boolean isDirty() {
        // SecurityRole has no equals, so roles compare by identity, and editing an existing role's
        // name or description in place does not count as a change here; WTP's EMF-backed edit
        // tracks such changes.
        return _dirty || (_application != null && !_savedRoles.equals(_application.getSecurityRoles()));
    }

    /** Writes application.xml if it was opened for write and has changed. */
    public void saveIfNecessary(IProgressMonitor monitor) {
        if (!_forWrite || !isDirty()) {
            return;
        }
        if (_application != null) {
            writeRoles();
        }
        try {
            DomIO.write(_doc, _file);
        } catch (CoreException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        _dirty = false;
        _savedRoles = _application == null ? null : new ArrayList<SecurityRole>(_application.getSecurityRoles());
    }

    /** Replaces the security-role elements by the application's roles, one per role name. */
    private void writeRoles() {
        Element root = root();
        for (Element e : DomIO.children(root, "security-role")) {
            root.removeChild(e);
        }
        Element after = null;
        for (Element e : DomIO.children(root, null)) {
            if (!BEFORE_ROLES.contains(DomIO.localName(e))) {
                after = e;
                break;
            }
        }
        Set<String> names = new HashSet<String>();
        for (SecurityRole role : _application.getSecurityRoles()) {
            if (role.getRoleName() == null || !names.add(role.getRoleName())) {
                continue;
            }
            Element e = root.getOwnerDocument().createElementNS(root.getNamespaceURI(), "security-role");
            root.insertBefore(e, after);
            if (role.getDescription() != null) {
                DomIO.add(e, "description", role.getDescription());
            }
            DomIO.add(e, "role-name", role.getRoleName());
        }
    }

    /**
     * The stub only drops its cached state, leaving unsaved changes unwritten, whereas WTP's
     * ArtifactEdit releases its reference to the shared model.
     */
    public void dispose() {
        _doc = null;
        _application = null;
    }
}
