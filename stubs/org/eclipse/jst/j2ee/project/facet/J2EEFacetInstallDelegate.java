/*
 * Stand-in for WTP's J2EE facet install delegates (not served by any registry), one for jst.ear,
 * jst.web, jst.ejb and jst.utility: creates the module's content folder and deployment descriptor,
 * records the module component (internal.ComponentFile) and, when ADD_TO_EAR is set, adds the
 * module to the EAR project's component and application.xml.
 */
package org.eclipse.jst.j2ee.project.facet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.common.project.facet.JavaFacetInstallDelegate;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.jst.j2ee.internal.earcreation.EarFacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.internal.DomIO;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * One delegate here handles all four facets by id, where WTP has a separate install delegate for
 * each facet.
 */
public class J2EEFacetInstallDelegate implements IDelegate {

    public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
            throws CoreException {
        String facet = fv.getProjectFacet().getId();
        String version = fv.getVersionString();
        ComponentFile component = ComponentFile.readOrCreate(project);

        if ("jst.ear".equals(facet)) {
            String content = JavaFacetInstallDelegate.property(config, EarFacetInstallDataModelProvider.CONTENT_DIR,
                    EarFacetInstallDataModelProvider.DEFAULT_CONTENT_DIR);
            DomIO.createFolders(project.getFolder(content).getFolder("META-INF"));
            IFile appXml = project.getFolder(content).getFolder("META-INF").getFile("application.xml");
            if (!appXml.exists()) {
                DomIO.write(EARArtifactEdit.newApplicationXml(project.getName(), version), appXml);
            }
            component.setRoot(content);
            component.save();
        } else if ("jst.web".equals(facet)) {
            String content = JavaFacetInstallDelegate.property(config, J2EEModuleFacetInstallDataModelProvider.CONFIG_FOLDER,
                    "WebContent");
            String contextRoot = JavaFacetInstallDelegate.property(config,
                    J2EEModuleFacetInstallDataModelProvider.Web.CONTEXT_ROOT, project.getName());
            DomIO.createFolders(project.getFolder(content).getFolder("WEB-INF").getFolder("lib"));
            DomIO.createFolders(project.getFolder(content).getFolder("META-INF"));
            writeIfMissing(project.getFolder(content).getFolder("WEB-INF").getFile("web.xml"), descriptor("web-app",
                    "Web Application", "web-app", version, version.compareTo("2.4") < 0, project.getName()));
            component.setRoot(content);
            component.setProperty("context-root", contextRoot);
            component.save();
            addToEar(project, config, ".war", "web", contextRoot);
        } else if ("jst.ejb".equals(facet)) {
            String content = JavaFacetInstallDelegate.property(config, J2EEModuleFacetInstallDataModelProvider.CONFIG_FOLDER,
                    "ejbModule");
            DomIO.createFolders(project.getFolder(content).getFolder("META-INF"));
            if (version.compareTo("3.0") < 0) {
                writeIfMissing(project.getFolder(content).getFolder("META-INF").getFile("ejb-jar.xml"), descriptor(
                        "ejb-jar", "Enterprise JavaBeans", "ejb-jar", version, version.compareTo("2.1") < 0, project.getName()));
            }
            component.setRoot(content);
            component.save();
            addToEar(project, config, ".jar", "ejb", null);
        } else if ("jst.utility".equals(facet)) {
            component.setRoot(firstSourceFolder(project));
            component.save();
            // A utility jar is an EAR library: referenced by the EAR, not listed as a module.
            addToEar(project, config, ".jar", null, null);
        }
    }

    private static String firstSourceFolder(IProject project) throws CoreException {
        if (project.hasNature(JavaCore.NATURE_ID)) {
            IJavaProject javaProject = JavaCore.create(project);
            for (IClasspathEntry entry : javaProject.getRawClasspath()) {
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                    return entry.getPath().removeFirstSegments(1).toString();
                }
            }
        }
        return "src";
    }

    /** With ADD_TO_EAR set, references the module from the EAR and lists it in application.xml. */
    private static void addToEar(IProject module, Object config, String extension, String type, String contextRoot)
            throws CoreException {
        if (!(config instanceof IDataModel)) {
            return;
        }
        IDataModel model = (IDataModel) config;
        String earName = JavaFacetInstallDelegate.property(config, J2EEModuleFacetInstallDataModelProvider.EAR_PROJECT_NAME, null);
        if (!model.isProperty(J2EEModuleFacetInstallDataModelProvider.ADD_TO_EAR)
                || !model.getBooleanProperty(J2EEModuleFacetInstallDataModelProvider.ADD_TO_EAR) || earName == null) {
            return;
        }
        IProject ear = module.getWorkspace().getRoot().getProject(earName);
        // A missing EAR is created here as a plain project with no facets, whereas WTP installs it
        // as a faceted EAR project.
        if (!ear.exists()) {
            ear.create(null);
        }
        if (!ear.isOpen()) {
            ear.open(null);
        }
        String archive = module.getName() + extension;
        ComponentFile earComponent = ComponentFile.readOrCreate(ear);
        if (earComponent.getArchiveName(module.getName()) != null) {
            archive = earComponent.getArchiveName(module.getName());
        }
        earComponent.addReference(module.getName(), archive);
        if ("/".equals(earComponent.getRoot())) {
            earComponent.setRoot(EARArtifactEdit.getContentDir(ear));
        }
        earComponent.save();
        if (type != null) {
            EARArtifactEdit edit = EARArtifactEdit.getEARArtifactEditForWrite(ear);
            try {
                edit.addModule(module, archive, type, contextRoot);
                edit.saveIfNecessary(null);
            } finally {
                edit.dispose();
            }
        }
    }

    /**
     * A minimal descriptor for the version: a DTD form (e.g. web-app 2.3) or a schema form in the
     * namespace of its platform release.
     */
    private static String descriptor(String root, String dtdTitle, String dtdFile, String version, boolean dtd,
            String displayName) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (dtd) {
            s.append("<!DOCTYPE ").append(root).append(" PUBLIC \"-//Sun Microsystems, Inc.//DTD ").append(dtdTitle)
                    .append(' ').append(version).append("//EN\" \"http://java.sun.com/dtd/").append(dtdFile)
                    .append('_').append(version.replace('.', '_')).append(".dtd\">\n<").append(root).append(">\n");
        } else {
            String ns = version.equals("2.4") || version.equals("2.1") ? "http://java.sun.com/xml/ns/j2ee"
                    : version.startsWith("2.") || version.equals("3.0") ? "http://java.sun.com/xml/ns/javaee"
                    : "http://xmlns.jcp.org/xml/ns/javaee";
            s.append('<').append(root).append(" xmlns=\"").append(ns).append("\" version=\"").append(version)
                    .append("\">\n");
        }
        s.append("  <display-name>").append(displayName).append("</display-name>\n</").append(root).append(">\n");
        return s.toString();
    }

    private static void writeIfMissing(IFile file, String content) throws CoreException {
        if (!file.exists()) {
            DomIO.createFolders(file.getParent());
            file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
        }
    }
}
