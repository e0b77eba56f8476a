/*
 * Runs an 8.1 application import, then the source upgrade, then rebuilds the references between
 * the imported projects. execute first runs any nested import operation and calls the superclass
 * upgrade only if that import returned OK. It then loads the application file into a
 * PreferencesNode and orders the selected projects from its ApplicationBuild entries, using the
 * type comparator as a fallback. In that order, each project references the earlier non-web
 * projects, and references and classpath entries each project already had are re-added.
 * Cancellation at any point deletes the imported projects through the import context.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.JavaProjectUtil;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider.Project;
import com.bea.workshop.upgrade81.operations.SourceUpgradeOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jem.util.emf.workbench.ProjectUtilities;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

import workshop9.util.PreferencesNode;

/**
 * Invoke the upgrade and then handle the build order changes for the application.
 *
 * After the upgrade, the project build order and references are set from the
 * order recorded in the 8.1 application file.
 */
public class ProjectImportUpgradeOperation extends SourceUpgradeOperation {
    /**
     * Supplies the localized task names keyed "invokingUpgrade" and "adjustingBuildOrder" that
     * execute shows on the monitor.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ProjectImportUpgradeOperation.class);

    public ProjectImportUpgradeOperation(IDataModel dataModel) {
        super(dataModel);
    }

    public IStatus execute(IProgressMonitor iProgressMonitor, IAdaptable iAdaptable) throws ExecutionException {
        
        // Starting from OK lets the upgrade run when there is no nested import model to execute
        // first.
        IStatus status = OK_STATUS;

        //
        // If the old data model is nested in the new one, then
        // execute it first.
        //
        if (getDataModel().isNestedModel("ProjectImportDataModelProvider")) {
            IDataModel nested = getDataModel().getNestedModel("ProjectImportDataModelProvider");
            // Any non-OK result from the nested import, warnings included, skips both the upgrade
            // and the build-order step, but execution still reaches the cancel check and done.
            status = nested.getDefaultOperation().execute(iProgressMonitor, iAdaptable);
        }

        //
        // If the old version of the import succeeded, perform
        // the upgrade and build order actions.
        //
        if (status.isOK() && !iProgressMonitor.isCanceled()) {
            iProgressMonitor.setTaskName(_resourceLoader.resource("invokingUpgrade"));
            iProgressMonitor.worked(1);

            //
            // Invoke the upgrade through the super class.
            //
            status = super.execute(iProgressMonitor, iAdaptable);
            // Only an ERROR from the upgrade stops the build-order step; warnings still let it
            // run, and the upgrade status is what execute returns.
            if (status.getSeverity() != IStatus.ERROR && !iProgressMonitor.isCanceled()) {
                iProgressMonitor.setTaskName(_resourceLoader.resource("adjustingBuildOrder"));
                iProgressMonitor.worked(1);

                String workspaceFile = (String) getDataModel().getProperty(
                    "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
                
                File file = new File(workspaceFile);
                // When the application file is absent, ordering and reference restoration are
                // skipped without any change to the returned status.
                if (file != null && file.exists()) {
                    PreferencesNode root = new PreferencesNode(null, "application");
                    // This list feeds restoreProjectReferences only; setProjectBuildOrder fetches
                    // its own selection and removes entries from it as it matches them.
                    List<Project> projects = ProjectImportDataModelProvider.getSelectedProjects(getDataModel());
    
                    root.setBackingStore(file, false);
                    try {
                        root.load(file);
    
                        // Build order runs first, adding order-based references, and pre-existing
                        // references are restored afterwards; a failure in either is only logged
                        // and does not alter the status.
                        setProjectBuildOrder(root, iProgressMonitor);
                        restoreProjectReferences(projects, iProgressMonitor);
                    } catch (Exception e) {
                        UpgradePlugin.logException(e);
                    }
                }
            }
        }

        // Checked after all steps, so a cancel during the nested import or the upgrade still
        // triggers deletion of the imported projects.
        if (iProgressMonitor.isCanceled()) {
            performCancel();
        }

        iProgressMonitor.done();
        return status;
    }

    private void performCancel() {
        if (getDataModel().isNestedModel("ProjectImportDataModelProvider")) {
            getDataModel().getNestedModel("ProjectImportDataModelProvider");
            // The context comes from the outer model, and it is read only when the nested import
            // model is present; a null context means nothing is deleted.
            IProjectImportContext context = (IProjectImportContext) 
                getDataModel().getProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_CONTEXT");

            if (context != null) {
                context.deleteImportedProjects(null);
            }
        }
    }

    /**
     * Matches each ApplicationBuild child's "project" value against source names. For example,
     * selected A(Java), B(WebApp) and C(EJB) with entries naming C then A give [C, A], and the
     * unmatched B is appended after a type sort, giving [C, A, B]. With no build node or no
     * matches, all are type-sorted: [A, C, B].
     */
    private void setProjectBuildOrder(PreferencesNode root, IProgressMonitor iProgressMonitor) {
        Preferences components = root.node("components");
        List<String> sortedProjects = new ArrayList<String>();
        List<Project> projects = ProjectImportDataModelProvider.getSelectedProjects(getDataModel());

        try {
            if (components.nodeExists("com.bea.ide.workspace.IWorkspace")) {
                Preferences workspace = components.node("com.bea.ide.workspace.IWorkspace");

                if (workspace.nodeExists("ApplicationBuild")) {
                    Preferences build = workspace.node("ApplicationBuild");

                    for (String nodeName : build.childrenNames()) {
                        Preferences proj = build.node(nodeName);
                        String projectName = proj.get("project", null);

                        if (projectName != null) {
                            int idx = findProject(projects, projectName);

                            if (idx != -1) {
                                sortedProjects.add(projects.get(idx).getName());
                                // Removing the match stops a repeated entry from adding the same
                                // project twice, and it leaves only unlisted projects for the
                                // append step below.
                                projects.remove(idx);
                            }
                        }
                    }

                    if (sortedProjects.size() > 0 && projects.size() > 0) {
                        Collections.sort(projects, PROJECT_TYPE_COMPARATOR);

                        for (Project project : projects) {
                            sortedProjects.add(project.getName());
                        }
                    }
                }
            }

            // This is the fallback when the application file has no build section or none of its
            // entries match a selected project.
            if (sortedProjects.size() == 0) {
                Collections.sort(projects, PROJECT_TYPE_COMPARATOR);

                for (Project project : projects) {
                    sortedProjects.add(project.getName());
                }
            }

            // The names passed on are target project names from getName, not the 8.1 source names
            // used for matching.
            setProjectReferences(sortedProjects, iProgressMonitor);
        } catch (Exception bse) {
            UpgradePlugin.logException(bse);
        }
    }

    /**
     * Returns the index of the first project whose source name (its name in the .work file)
     * matches exactly (case-sensitive), or -1.
     */
    private int findProject(List<Project> projects, String name) {
        int idx = 0;

        for (Project project : projects) {
            if (project.getSourceName().equals(name)) {
                return idx;
            }

            idx ++;
        }

        return -1;
    }

    /**
     * References accumulate. For [C, A, B], C gets none, A references C, and B references C and A.
     * A dynamic web project still receives references, but it is not added to the list, so later
     * projects never reference it. Names with no existing workspace project are skipped entirely.
     */
    private void setProjectReferences(List<String> projects, IProgressMonitor iProgressMonitor) throws CoreException {
        List<IProject> references = new ArrayList<IProject>();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        for (String project : projects) {
            IProject current = root.getProject(project);

            if (current.exists()) {
                // The first existing project in the order has nothing earlier to reference.
                if (!references.isEmpty()) {
                    ProjectUtilities.addReferenceProjects(current, references);
                    updateJavaBuildPath(current, references, iProgressMonitor);
                }

                if (!WtpProjectUtil.isDynamicWebProject(current)) {
                    references.add(current);
                }
            }
        }
    }

    /**
     * Add the given projects as component references of the specified project,
     * skipping those that are already referenced.
     *
     * @param existingProject The project to try adding the references to.
     * @param projects The projects to add as references.
     * @param iProgressMonitor The progress monitor to use.
     */
    protected void addReferencedComponents(IProject existingProject, List<IProject> projects, IProgressMonitor iProgressMonitor) {
        IVirtualComponent sourceComp = ComponentCore.createComponent(existingProject, existingProject.getName());
        List<IVirtualReference> vlist = new ArrayList<IVirtualReference>();

        // A project without a virtual component of its own name is left unchanged.
        if (!sourceComp.exists()) {
            return;
        }

        // Save the existing refs for later appending.
        //
        for (IVirtualReference ref : sourceComp.getReferences()) {
            vlist.add(ref);
        }

        //
        // Now add the project components as refs if not already a member of.
        //
        for (IProject refProject : projects) {
            IVirtualComponent refComp = ComponentCore.createComponent(refProject, refProject.getName());

            // The check runs against the component's current references, not vlist, so a reference
            // is judged by its project alone.
            if (!srcComponentContainsReference(sourceComp, refComp)) {
                IVirtualReference ref = ComponentCore.createReference(sourceComp, refComp);

                vlist.add(ref);
            }
        }

        IVirtualReference[] refs = vlist.toArray(new IVirtualReference[vlist.size()]);
        // setReferences replaces the whole reference set, which is why the existing references
        // were copied into vlist first.
        sourceComp.setReferences(refs);
    }

    private boolean srcComponentContainsReference(IVirtualComponent sourceComp, IVirtualComponent comp) {
        IVirtualReference[] existingReferences = sourceComp.getReferences();
        for (int i=0;i<existingReferences.length;i++) {
            // Matching is by owning project, so any reference into the same project counts as
            // already present.
            if (existingReferences[i].getReferencedComponent().getProject().equals(comp.getProject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the raw classpath in order and appends a project entry for each Java reference not
     * already present. The classpath is written back even when nothing was appended.
     */
    private void updateJavaBuildPath(IProject project, List<IProject> references, IProgressMonitor iProgressMonitor) {
        IJavaProject javaProject = JavaCore.create(project);

        if (javaProject.exists()) {
            try {
                IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
                List<IClasspathEntry> newEntries = new ArrayList<IClasspathEntry>();

                for (IClasspathEntry entry : oldEntries) {
                    newEntries.add(entry);
                }

                for (IProject reference : references) {
                    if (JavaProjectUtil.isJavaProject(reference)) {
                        // The second argument marks the project entry as exported, so the
                        // reference's classes are passed on to projects that depend on this one.
                        IClasspathEntry entry = JavaCore.newProjectEntry(reference.getFullPath(), true);

                        if (!newEntries.contains(entry)) {
                            newEntries.add(entry);
                        }
                    }
                }

                IClasspathEntry[] newArr = newEntries.toArray(new IClasspathEntry[0]);
                javaProject.setRawClasspath(newArr, iProgressMonitor);
            } catch (JavaModelException jme) {
                UpgradePlugin.logException(jme);
            }
        }
    }

    /**
     * Re-applies the references and classpath entries recorded on each Project, keeping current
     * entries first and skipping equal ones. A CoreException on one project is logged, and the
     * loop moves on to the rest.
     */
    private void restoreProjectReferences(List<Project> projects, IProgressMonitor iProgressMonitor) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        for (Project project : projects) {
            IProject current = root.getProject(project.getName());

            if (current.exists()) {
                try {
                    List<IProject> references = project.getExistingReferences();

                    if (references.size() > 0) {
                        ProjectUtilities.addReferenceProjects(current, references);
                    }

                    IJavaProject javaProject = JavaCore.create(current);

                    if (javaProject.exists()) {
                        IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
                        List<IClasspathEntry> newEntries = new ArrayList<IClasspathEntry>();

                        for (IClasspathEntry entry : oldEntries) {
                            newEntries.add(entry);
                        }

                        for (IClasspathEntry entry : project.getExistingClasspath()) {
                            if (!newEntries.contains(entry)) {
                                newEntries.add(entry);
                            }
                        }

                        // Because duplicates were filtered out, a larger list means at least one
                        // entry is new; otherwise the classpath is left untouched.
                        if (newEntries.size() > oldEntries.length) {
                            IClasspathEntry[] newArr = newEntries.toArray(new IClasspathEntry[0]);
                            javaProject.setRawClasspath(newArr, iProgressMonitor);
                        }
                    }
                } catch (CoreException ce) {
                    UpgradePlugin.logException(ce);
                }
            }
        }
    }

    /**
     * No redo or undo is offered; both methods return null instead of a status.
     */
    public IStatus redo(IProgressMonitor iProgressMonitor, IAdaptable iAdaptable) throws ExecutionException {
        return null;
    }

    public IStatus undo(IProgressMonitor iProgressMonitor, IAdaptable iAdaptable) throws ExecutionException {
        return null;
    }

    /**
     * Define a comparator for imported projects based on the type of project.
     * 
     * Rather than creating a project which has a reference to another 
     * project that does not yet exist, we must ensure the select order of projects 
     * is such that no circular references are introduced. 
     * 
     * Schemas or Java Projects must be first, 
     * Then EJB 
     * Then Control
     * Then WebApp
     * Then LiquidData
     */
    public static Comparator<Project> PROJECT_TYPE_COMPARATOR = new Comparator<Project>() {
        // The array position is the rank: Schema 0, Java 1, EJB 2, Control 3, WebApp 4, LiquidData
        // 5.
        private String[] sa = { SchemaProjectImportDataModelProvider.SCHEMA_PROJECT_TYPE,
                "urn:com-bea-ide:project.type:Java",
                "urn:com-bea-ide:project.type:EJB",
                "urn:com-bea-ide:project.type:Control",
                "urn:com-bea-ide:project.type:WebApp", 
                "urn:com-bea-ide:project.type:LiquidData"};
        private List sortOrder = Arrays.asList(sa);

        // Ranks are subtracted. Java(1) against WebApp(4) gives -3, so Java sorts first. An
        // unknown type takes the last rank, 5, so it ties with LiquidData. Collections.sort is
        // stable, so tied projects keep their prior relative order.
        public int compare(Project p1, Project p2) {
            int t1, t2;
            String type1 = p1.getType();
            String type2 = p2.getType();

            if (type1.equals(type2)) {
                return 0;
            }

            t1 = sortOrder.indexOf(type1);
            t2 = sortOrder.indexOf(type2);
            if (t1 < 0) t1 = sortOrder.size() - 1;
            if (t2 < 0) t2 = sortOrder.size() - 1;
            return (t1 - t2);
        }
    };
}
