/*
 * Stand-in for WTP's jst.java facet install delegate (not served by any registry): makes the project
 * a Java project with a source folder, an output folder, the JRE container and the compiler
 * compliance of the facet version.
 */
package org.eclipse.jst.common.project.facet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.internal.DomIO;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class JavaFacetInstallDelegate implements IDelegate {

    public static final String JRE_CONTAINER = "org.eclipse.jdt.launching.JRE_CONTAINER";

    public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor)
            throws CoreException {
        String src = property(config, JavaFacetInstallDataModelProvider.SOURCE_FOLDER_NAME, "src");
        String out = property(config, JavaFacetInstallDataModelProvider.DEFAULT_OUTPUT_FOLDER_NAME, "build/classes");

        IProjectDescription description = project.getDescription();
        if (!description.hasNature(JavaCore.NATURE_ID)) {
            String[] natures = description.getNatureIds();
            String[] newNatures = new String[natures.length + 1];
            System.arraycopy(natures, 0, newNatures, 0, natures.length);
            newNatures[natures.length] = JavaCore.NATURE_ID;
            description.setNatureIds(newNatures);
            project.setDescription(description, monitor);
        }
        DomIO.createFolders(project.getFolder(src));
        DomIO.createFolders(project.getFolder(out));

        IJavaProject javaProject = JavaCore.create(project);
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        // A project that already had a .classpath keeps its entries; a new one starts empty
        // rather than with JDT's default of the project root as source folder.
        if (project.getFile(".classpath").exists()) {
            for (IClasspathEntry entry : javaProject.getRawClasspath()) {
                if (!entry.getPath().equals(project.getFullPath())) {
                    entries.add(entry);
                }
            }
        }
        add(entries, JavaCore.newSourceEntry(project.getFullPath().append(src)));
        add(entries, JavaCore.newContainerEntry(new Path(JRE_CONTAINER)));
        IPath output = project.getFullPath().append(out);
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), output, monitor);

        Map<String, String> options = javaProject.getOptions(false);
        JavaCore.setComplianceOptions(JavaFacetVersionComparator.toCompliance(fv.getVersionString()), options);
        javaProject.setOptions(options);
    }

    private static void add(List<IClasspathEntry> entries, IClasspathEntry entry) {
        for (IClasspathEntry e : entries) {
            if (e.getEntryKind() == entry.getEntryKind() && e.getPath().equals(entry.getPath())) {
                return;
            }
        }
        entries.add(entry);
    }

    /** A string property of an IDataModel config, or the default when unset or absent. */
    public static String property(Object config, String name, String defaultValue) {
        if (config instanceof IDataModel && ((IDataModel) config).isProperty(name)) {
            Object value = ((IDataModel) config).getProperty(name);
            if (value != null && value.toString().length() > 0) {
                return value.toString();
            }
        }
        return defaultValue;
    }
}
