/*
 * Stand-in for WTP's component model store (not served by any registry): a project's module
 * component kept as plain XML in .settings/org.eclipse.wst.common.component:
 *   <component name="P" root="/WebContent">
 *     <property name="context-root" value="web"/>
 *     <reference project="web" archive="web.war"/>
 *   </component>
 * "root" is the project-relative folder deployed as the module's content.
 */
package org.eclipse.wst.common.componentcore.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComponentFile {

    public static final String PATH = ".settings/org.eclipse.wst.common.component";

    private final IProject _project;

    private String _root = "/";

    private final Map<String, String> _properties = new LinkedHashMap<String, String>();

    /** Each entry is { project name, archive name }. */
    private final List<String[]> _references = new ArrayList<String[]>();

    public ComponentFile(IProject project) {
        _project = project;
    }

    public static boolean exists(IProject project) {
        return project.isAccessible() && project.getFile(PATH).getLocation() != null
                && project.getFile(PATH).getLocation().toFile().exists();
    }

    /** The project's component, or null when it has none. */
    public static ComponentFile read(IProject project) throws CoreException {
        if (!project.isAccessible()) {
            return null;
        }
        Document doc = DomIO.read(project.getFile(PATH));
        if (doc == null) {
            return null;
        }
        ComponentFile file = new ComponentFile(project);
        Element root = doc.getDocumentElement();
        if (root.hasAttribute("root")) {
            file._root = root.getAttribute("root");
        }
        for (Element e : DomIO.children(root, "property")) {
            file._properties.put(e.getAttribute("name"), e.getAttribute("value"));
        }
        for (Element e : DomIO.children(root, "reference")) {
            file._references.add(new String[] { e.getAttribute("project"), e.getAttribute("archive") });
        }
        return file;
    }

    /** The project's component, a new empty one when it has none. */
    public static ComponentFile readOrCreate(IProject project) throws CoreException {
        ComponentFile file = read(project);
        return file != null ? file : new ComponentFile(project);
    }

    /**
     * Writes one component element with root, property and reference children, whereas WTP keeps
     * this path as project-modules with wb-module, wb-resource and dependent-module elements.
     */
    public void save() throws CoreException {
        Document doc = DomIO.newDocument();
        Element root = doc.createElement("component");
        doc.appendChild(root);
        root.setAttribute("name", _project.getName());
        root.setAttribute("root", _root);
        for (Map.Entry<String, String> p : _properties.entrySet()) {
            Element e = DomIO.add(root, "property", null);
            e.setAttribute("name", p.getKey());
            e.setAttribute("value", p.getValue());
        }
        for (String[] r : _references) {
            Element e = DomIO.add(root, "reference", null);
            e.setAttribute("project", r[0]);
            e.setAttribute("archive", r[1]);
        }
        IFile file = _project.getFile(PATH);
        DomIO.write(doc, file);
    }

    public IProject getProject() {
        return _project;
    }

    public String getRoot() {
        return _root;
    }

    public void setRoot(String root) {
        _root = root.startsWith("/") ? root : "/" + root;
    }

    public String getProperty(String name) {
        return _properties.get(name);
    }

    public void setProperty(String name, String value) {
        if (value == null) {
            _properties.remove(name);
        } else {
            _properties.put(name, value);
        }
    }

    public List<String[]> getReferences() {
        return _references;
    }

    /** The archive name the reference to the project has, or null when it is not referenced. */
    public String getArchiveName(String projectName) {
        for (String[] r : _references) {
            if (r[0].equals(projectName)) {
                return r[1];
            }
        }
        return null;
    }

    /** Adds or renames the reference to the project. */
    public void addReference(String projectName, String archiveName) {
        for (String[] r : _references) {
            if (r[0].equals(projectName)) {
                r[1] = archiveName;
                return;
            }
        }
        _references.add(new String[] { projectName, archiveName });
    }
}
