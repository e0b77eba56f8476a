package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;

import java.io.File;
import java.util.prefs.Preferences;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

import workshop9.upgrade.UpgradeSvcImpl;
import workshop9.util.PreferencesNode;

/**
 * This operation imports the resources contained within the source
 * project being imported.  This enables all of the existing resources
 * to be made available to the new project.
 *
 */
public abstract class ResourceImportOperation extends AbstractDataModelOperation implements IOverwriteQuery {
    /**
     * Loaded on first use by getWorkspaceRoot and kept only if loading succeeds.
     */
    private PreferencesNode _root;

    public static String INTERRUPTED_ERROR = "resource import operation was interrupted by user cancellation!";
    /**
     * CoreException messages that match this pattern are not logged by setFilesWritable.
     */
    private static final String RESOURCE_NOTFOUNT_PATTERN = ".*Resource.*does not exist.*";

    public ResourceImportOperation(IDataModel dataModel) {
        super(dataModel);
    }

    /**
     * A failed pre-execute or a false canImportResources skips only the import. The status stays
     * OK, so post-execute still runs. A cancel skips post-execute.
     */
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        IStatus status = OK_STATUS;

        if (performPreExecute(monitor, info).isOK() && canImportResources() && !monitor.isCanceled()) {
            status = importResources(monitor);
        }

        if (status.isOK() && !monitor.isCanceled()) {
            status = performPostExecute(monitor, info);
        }

        return status;
    }

    protected abstract IStatus performPreExecute(IProgressMonitor monitor, IAdaptable info);

    protected IStatus performPostExecute(IProgressMonitor monitor, IAdaptable info) {
        return OK_STATUS;
    }

    protected boolean canImportResources() {
        return true;
    }

    /**
     * Invoke the import operation to import any resources in the source project
     * root directory into a specified virtual component (container path) in the
     * target project.
     *
     * @param containerPath The relative path to store the imported resources in.
     * @param source Root folder for the project to retrieve resources from.
     * @param monitor The progress monitor for this operation.
     * @return A status indicating the result of the resources import (an error status if interrupted).
     */
    protected IStatus importResources(IPath containerPath, File source, IProgressMonitor monitor) {
        IStatus status = OK_STATUS;
        ImportOperation operation = new ImportOperation(containerPath, source,
            FileSystemStructureProvider.INSTANCE, this);

        try {
            // The source folder's contents go straight into containerPath, without recreating the
            // source directory's own path.
            operation.setCreateContainerStructure(false);
            if (monitor.isCanceled()) {
                // A cancel before the copy returns OK and does not set PROJECT_IMPORT_NEEDED.
                return status;
            }

            // The import consumes 5 ticks of the parent monitor.
            operation.run(new SubProgressMonitor(monitor, 5, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

            //
            // Refresh the project and ensure that the resources (files) under it are made
            // writeable.
            //
            IProject prj = getProject();

            // Refresh first so that members() lists every imported file before read-only flags are
            // cleared.
            prj.refreshLocal(IProject.DEPTH_INFINITE, null);
            setFilesWritable(prj);
        } catch (InterruptedException ie) {
            // Flag that the project import is still needed.
            getDataModel().setBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED", true);

            IStatus ret = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", -1, INTERRUPTED_ERROR, null);
            UpgradePlugin.getDefault().getLog().log(ret);

            return ret;
        } catch (Exception e) {
            // Flag that the project import is still needed.
            getDataModel().setBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED", true);
            // Unlike an interruption, other failures are only logged, and OK is returned.
            UpgradePlugin.logException(e);
        }

        return status;
    }

    private IStatus importResources(IProgressMonitor monitor) {
        IStatus status = OK_STATUS;

        // An empty subtask clears the previous label, since the sub-monitor prepends the main
        // label to its own.
        monitor.subTask("");

        // Nothing is imported, and OK is returned, unless a component name is set and the source
        // root exists. The target is /<project>/<component name>.
        if (getDefaultComponentName() != null) {
            IPath path = getProject().getFullPath().append(getDefaultComponentName());
            File root = getSourceProjectRoot();

            if (root != null && root.exists()) {
                status = importResources(path, root, monitor);
            }
        }

        return status;
    }

    /**
     * Walks folders recursively and clears read-only on files only. A CoreException stops the walk
     * of the current container. A failure inside a subfolder is caught in that call, so the
     * parent's remaining members are still processed.
     */
    private void setFilesWritable(IContainer container) {
        try {
            for (IResource resource : container.members()) {
                switch (resource.getType()) {
                case IResource.FILE:
                    ResourceAttributes attrib = resource.getResourceAttributes();

                    if (attrib != null && attrib.isReadOnly()) {
                        attrib.setReadOnly(false);
                        resource.setResourceAttributes(attrib);
                    }
                    break;
                case IResource.FOLDER:
                    setFilesWritable((IFolder) resource);
                }
            }
        } catch (CoreException ce) {
            String err_msg = ce.getMessage();

            // A null message is not logged either.
            if (err_msg != null && !err_msg.matches(RESOURCE_NOTFOUNT_PATTERN)) {
                UpgradePlugin.logException(ce);
            }
        }
    }

    /**
     * Return the root node in the application hierarchy (<b>application</b>).
     * This node will contain all of the character data needed for the operation
     * of the import operation.
     *
     * @return The root preferences node for the import data.
     */
    protected PreferencesNode getWorkspaceRoot() {
        // A missing file or a failed load leaves _root null, so the next call tries again.
        if (_root == null) {
            String workspaceFile = model.getStringProperty("IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
            File file = new File(workspaceFile);

            if (file != null && file.exists()) {
                _root = new PreferencesNode(null, "application");
                _root.setBackingStore(file, false);

                try {
                    _root.load(file);
                } catch (Exception e) {
                    _root = null;
                }
            }
        }

        return _root;
    }

    /**
     * Get the project that is specified in the data model.
     *
     * @return The project to try to get/create
     */
    protected IProject getProject() {
        return getProject(model.getStringProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NAME"));
    }

    /**
     * Get the project that matches the specified name.
     *
     * @param projectName The full name of the project to retrieve
     * @return The project to try to get/create
     */
    protected IProject getProject(String projectName) {
        // Returns a handle whether or not the project exists, and null for a null name.
        if (projectName != null) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();

            return root.getProject(projectName);
        }

        return null;
    }

    /**
     * Create the project that is specified in the data model.
     *
     * @return The project to try to get/create
     */
    protected IProject createProject() {
        return createProject(model.getStringProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NAME"));
    }

    /**
     * Create the specified project matching the name specified (or return
     * the project if it already exists).  The session properties are set
     * on newly created projects.
     *
     * @param projectName The full name of the project to create
     * @return The project to try to get/create
     */
    protected IProject createProject(String projectName) {
        // An existing project is returned as is, without setting session properties. A failure to
        // create or open returns null.
        IProject project = getProject(projectName);

        if (project != null) {
            if (project.exists()) {
                return project;
            }

            try {
                project.create(null);
                project.open(null);

                UpgradeSvc.get().setSessionProperty(project, UpgradeSvcImpl.WLW_81_PROJECT_TYPE, getComponentType());
                UpgradeSvc.get().setSessionProperty(project, UpgradeSvcImpl.WLW_81_COMPONENT_NAME, getDefaultComponentName());
            } catch (CoreException ce) {
                return null;
            }
        }

        return project;
    }

    /**
     * This method is used to return the File for the project specified in the data
     * model as the source project.
     *
     * @return The project to be imported (specified by IProjectImportDataModelProperties.PROJECT_SOURCE_NAME).
     */
    protected File getSourceProjectRoot() {
        PreferencesNode root = getWorkspaceRoot();

        if (root != null) {
            Preferences projects = root.node("projects");
            String projectName = model.getStringProperty("IProjectImportDataModelProperties.PROJECT_SOURCE_NAME");
            Preferences project = projects.node(projectName);

            if (project != null) {
                String workspaceFile = model.getStringProperty("IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
                String projectPath = project.get("project.path", null);
                File file = new File(workspaceFile);

                if (projectPath != null) {
                    // project.path is resolved against the application file's directory. Example:
                    // /ws/app.work with project.path "proj" gives /ws/proj.
                    return new File(file.getParentFile(), projectPath);
                }
            }
        }

        // Returns null when the application file is unavailable or the project has no
        // project.path.
        return null;
    }

    /**
     * Return the <b>project</b> child node for the specified name.
     *
     * @param projectName The project of the desired node to return.
     * @return The Preferences node for the project name.
     */
    protected Preferences getProjectNode(String projectName) {
        PreferencesNode root = getWorkspaceRoot();

        if (root != null) {
            Preferences projects = root.node("projects");

            return projects.node(projectName);
        }

        // Returns null when the application file could not be loaded.
        return null;
    }

    /**
     * Return the default component name to use with the operation.
     *
     * @return The default component path.
     */
    protected String getDefaultComponentName() {
        return model.getStringProperty("IProjectImportDataModelProperties.PROJECT_COMPONENT_NAME");
    }

    /**
     * Return the default component type to use with the operation.
     */
    protected String getComponentType() {
        return model.getStringProperty("IProjectImportDataModelProperties.PROJECT_COMPONENT_TYPE");
    }

    public IStatus redo(IProgressMonitor arg0, IAdaptable arg1) throws ExecutionException {
        return null;
    }

    public IStatus undo(IProgressMonitor arg0, IAdaptable arg1) throws ExecutionException {
        return null;
    }

    public String queryOverwrite(String pathString) {
        // Every existing file is overwritten without asking.
        return ALL;
    }
}
