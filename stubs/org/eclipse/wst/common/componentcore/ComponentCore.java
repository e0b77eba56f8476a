/*
 * Stand-in for WTP's org.eclipse.wst.common.componentcore.ComponentCore (not served by any
 * registry): handles on module components, kept in each project's component file
 * (internal.ComponentFile).
 */
package org.eclipse.wst.common.componentcore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class ComponentCore {

    public static IVirtualComponent createComponent(IProject project) {
        return project == null ? null : new Component(project);
    }

    /** The component name is the project's; the name argument is kept for old callers. */
    public static IVirtualComponent createComponent(IProject project, String name) {
        return createComponent(project);
    }

    public static IVirtualReference createReference(IVirtualComponent enclosing, IVirtualComponent referenced) {
        return new Reference(enclosing, referenced, defaultArchiveName(referenced.getProject()));
    }

    /** name.war for a module whose component has a WEB-INF under its root, name.jar otherwise. */
    static String defaultArchiveName(IProject project) {
        try {
            ComponentFile file = ComponentFile.read(project);
            if (file != null && project.getFolder(file.getRoot()).getFolder("WEB-INF").exists()) {
                return project.getName() + ".war";
            }
        } catch (CoreException e) {
        }
        return project.getName() + ".jar";
    }

    private static class Component implements IVirtualComponent {

        private final IProject _project;

        Component(IProject project) {
            _project = project;
        }

        public String getName() {
            return _project.getName();
        }

        public IProject getProject() {
            return _project;
        }

        public boolean exists() {
            return ComponentFile.exists(_project);
        }

        /**
         * Only project references stored in the component file are returned here; WTP also returns
         * references to archives that are not projects.
         */
        public IVirtualReference[] getReferences() {
            List<IVirtualReference> refs = new ArrayList<IVirtualReference>();
            try {
                ComponentFile file = ComponentFile.read(_project);
                if (file != null) {
                    for (String[] r : file.getReferences()) {
                        IProject p = _project.getWorkspace().getRoot().getProject(r[0]);
                        refs.add(new Reference(this, new Component(p), r[1]));
                    }
                }
            } catch (CoreException e) {
            }
            return refs.toArray(new IVirtualReference[refs.size()]);
        }

        public void setReferences(IVirtualReference[] references) {
            try {
                ComponentFile file = ComponentFile.readOrCreate(_project);
                file.getReferences().clear();
                for (IVirtualReference ref : references) {
                    file.addReference(ref.getReferencedComponent().getProject().getName(), ref.getArchiveName());
                }
                file.save();
            } catch (CoreException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        public boolean equals(Object o) {
            return o instanceof Component && ((Component) o)._project.equals(_project);
        }

        public int hashCode() {
            return _project.hashCode();
        }

        public String toString() {
            return "component " + _project.getName();
        }
    }

    private static class Reference implements IVirtualReference {

        private final IVirtualComponent _enclosing;

        private final IVirtualComponent _referenced;

        private String _archiveName;

        Reference(IVirtualComponent enclosing, IVirtualComponent referenced, String archiveName) {
            _enclosing = enclosing;
            _referenced = referenced;
            _archiveName = archiveName;
        }

        public IVirtualComponent getEnclosingComponent() {
            return _enclosing;
        }

        public IVirtualComponent getReferencedComponent() {
            return _referenced;
        }

        public String getArchiveName() {
            return _archiveName;
        }

        public void setArchiveName(String archiveName) {
            _archiveName = archiveName;
        }
    }
}
