package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.internal.FacetedProject;

import workshop9.util.PreferencesNode;

public class ProjectImportContext implements IProjectImportContext
{
	private static final ResourceLoader _resource = new ResourceLoader(ProjectImportContext.class);
	private IDataModel _model;
	private List<IProject> _importedProjects = new ArrayList<IProject>();
	private boolean _earCreated;

	public ProjectImportContext(IDataModel model) 
	{
		_model = model;
	}

	/* **********************************************************************************
	 *
	 * The following functions are used to perform post conversion operations on
	 * the imported projects in the context 
	 *
	 * **********************************************************************************/
	
	/**
	 * Opens all imported projects
	 * @param monitor the progress monitor
	 * @return a valid status for this operation or an error status
	 */
	public IStatus openProjects(IProgressMonitor monitor) {

		IStatus status = Status.OK_STATUS;

		// The try wraps the loop, so the first failure leaves the remaining projects unopened.
		try {
			for (IProject project : getProjectsInContext()) {
				if (project.exists())
					project.open(monitor);
			}
		} catch (CoreException ce) {
			status = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", IStatus.OK, ce.getMessage(), ce);
			UpgradePlugin.logException(ce);
		}
		return status;
	}

	/**
	 * Close all imported projects
	 * @param monitor the progress monitor
	 * @return a valid status for this operation or an error status
	 */
	public IStatus closeProjects(IProgressMonitor monitor) {

		IStatus status = Status.OK_STATUS;

		try {
			for (IProject project : getProjectsInContext()) {
				if (project.exists())
					project.close(monitor);
			}
		} catch (CoreException ce) {
			status = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", IStatus.OK, ce.getMessage(), null);
			UpgradePlugin.getDefault().getLog().log(status);
		}
		return status;
	}

	/**
	 * Deletes all imported projects
	 * @param monitor the progress monitor
	 * @return a valid status for this operation or an error status
	 */
	public IStatus deleteProjects(IProgressMonitor monitor) {

		IStatus status = Status.OK_STATUS;

		// The first failure stops the loop and leaves the remaining projects in place.
		try {
			for (IProject project : getProjectsInContext()) {
				if (project.exists())
				{
					project.open(monitor);
					// The contents are deleted from disk, but the deletion is not forced.
					project.delete(true, false, monitor);
				}
			}
		} catch (CoreException ce) {
			status = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", IStatus.OK, ce.getMessage(), null);
			UpgradePlugin.getDefault().getLog().log(status);
		}
		return status;
	}

	/**
	 * Deletes all projects that were imported by in the project context
	 * @return a valid status for this operation or an error status
	 */
	public IStatus deleteImportedProjects(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;

		if (_importedProjects != null)
		{
			for (IProject project : _importedProjects)
			{
				// The try is inside the loop, so each failure is logged and the loop moves on. The
				// status returned is the last error, or OK if there was none.
				try {
					if (project.exists())
					{
						project.open(monitor);
						project.delete(true, false, monitor);
					}
				} catch (CoreException ce) {
					status = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", IStatus.OK, ce.getMessage(), null);
					UpgradePlugin.getDefault().getLog().log(status);
				}
			}
		}

		_model.setBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED", true);
		return status;
	}

	/**
	 * Clears the list of projects registered as imported in the context
	 */
	public void clearAllRegisterImports(){
		if (_importedProjects != null)
			_importedProjects.clear();
	}
	
	/**
	 * Returns a list of all imported projects in the project import context
	 * @param includeEar true if the application project should be added, false otherwise
	 * @return the collection of the projects in the import context
	 */
	public List<IProject> getProjectImportList(boolean includeEar) {

		// This returns the live internal list rather than a copy, so callers that change it change
		// the context.
		if (includeEar)
			return _importedProjects;

		List<IProject> projects = new ArrayList<IProject>();

		// The application project is told apart from the others only by matching its name.
		String earName = _model.getStringProperty("IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME");
		for (IProject project : _importedProjects)
			if (!earName.equals(project.getName()))
				projects.add(project);

		return projects;
	}

	/**
	 * Get the boolean that indicates whether the Workshop Application project was created
	 * during the import operation, i.e. it did not exist prior to the import operation.
	 * False will be returned when the project already existed.
	 *
	 * @return boolean the value of whether the flag was true.  This does not indicate
	 *         the current state, rather the state at import time.
	 */
	public boolean earCreated()
	{
		return _earCreated;
	}

	/**
	 * Add the specified project to the import list in the context
	 * @param project the project to add
	 * @return true if successful or false otherwise
	 */
	public boolean registerImportProject(IProject project) {
		// Duplicates are rejected, so calling this more than once for the same project is
		// harmless.
		if (_importedProjects.contains(project))
			return false;

		return _importedProjects.add(project);
	}

	/**
	 * Remove the specified project from the import list in the context
	 * @param project the project to remove
	 * @return true if successful or false otherwise
	 */
	public boolean unregisterImportProject(IProject project) {
		return _importedProjects.remove(project);
	}

	/**
	 * Helper function to get the list of all projects and include the application
	 * project as well
	 * @return the collection of imported projects
	 */
	private List<IProject> getProjectsInContext() {
		return getProjectImportList(true);
	}


	/* **********************************************************************************
	 *
	 * The following functions are used to perform the actual import operations
	 *
	 * **********************************************************************************/

	/**
	 * Perform the actual import of the projects as specified
	 * @param monitor the progress monitor
	 * @return the status of the import operation
	 */
	public IStatus performProjectImport(IProgressMonitor monitor, IAdaptable info) {
		IStatus status = Status.OK_STATUS;

		// When no import is pending the method returns OK and leaves the context untouched.
		// deleteImportedProjects sets the flag back to true, so a later call runs again.
		if (!_model.getBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED"))
			return status;

		String workspaceFile = (String) _model.getProperty("IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
		// Reset on every run so that earCreated() reports only this import.
		_earCreated = false;

		if (monitor != null) {
			monitor.beginTask("", 100);
			// The caller's monitor is split into 100 units, and 70 of them go to this sub-monitor.
			// That sub-monitor is itself split into 100 units, and each project and provider step
			// consumes one.
			monitor = new SubProgressMonitor(monitor, 70);
			monitor.beginTask("", 100);
		}

		File file = new File(workspaceFile);

		if ((file != null) && (file.exists())) {
			// load the workspace
			PreferencesNode root = new PreferencesNode(null, "application");
			root.setBackingStore(file, false);
			try {
				root.load(file);
			} catch (Exception e) {
				// If loading fails, root is null, the whole import is skipped and the error is
				// returned.
				status = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", IStatus.OK, e.getMessage(), e);
				root = null;
			}

			if (root != null) {
				try {

					// This must come before the flag is cleared below, because
					// deleteImportedProjects sets it back to true.
					deleteImportedProjects(monitor);

					List<ProjectImportDataModelProvider.Project> projects = ProjectImportDataModelProvider.getSelectedProjects(_model);

					String appName      = root.get("name", "DefaultApplication");
					String destAppName = getEarName(root);

					_model.setStringProperty("IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME", destAppName);
					_model.setBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED", false);

					// The application project is imported first, using only the first provider
					// registered for the application type. It is imported only when no project of
					// that name exists yet.
					if (projects.size() > 0) {
						List<IProjectImportProvider> providers = UpgradeSvc.get().getProjectImporters("urn:com-bea-ide:Application");
						if (providers.size() > 0) {

							IProjectImportProvider provider = providers.get(0);
							// This reads back destAppName, which was stored a few lines above.
							String earName = _model.getStringProperty("IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME");
							IProject earProj = ResourcesPlugin.getWorkspace().getRoot().getProject(earName);

							if ((earProj == null) || (!earProj.exists())) {
								_earCreated = true;

								_model.setStringProperty("IProjectImportDataModelProperties.PROJECT_SOURCE_NAME", appName);
							    _model.setStringProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NAME", destAppName);

							    provider.setDataModel(_model);
							    provider.init();

							    if (monitor != null) {
							        monitor.setTaskName(_resource.resource("importingApp", new Object[]{appName}));
							        monitor.worked(1);
							    }

							    status = provider.getDefaultOperation().execute(monitor, info);
							}

							// update the list of projects affected by the conversion process
							earProj = ResourcesPlugin.getWorkspace().getRoot().getProject(earName);

							// The application project is registered whether it was just created or
							// already existed.
							if ((earProj != null) && (earProj.exists())) {
								registerImportProject(earProj);
							}

							// A failed application import stops the run before any module is
							// imported. The finally block still runs.
							if ((status != null) && (!status.isOK())) {
								return status;
							}
						}
					}

					for (ProjectImportDataModelProvider.Project project : projects) {
						if (monitor != null)
							monitor.worked(1);

						List<IProjectImportProvider> providers = UpgradeSvc.get().getProjectImporters(project.getType());
						// This runs once per project, right before the first provider of the type
						// imports it.
						if (!providers.isEmpty())
							checkForExistingProject(project, monitor);
						for (IProjectImportProvider provider : providers) {
						    _model.setStringProperty("IProjectImportDataModelProperties.PROJECT_SOURCE_NAME", project.getSourceName());
						    _model.setStringProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NAME", project.getName());

						    _model.setStringProperty("IProjectImportDataModelProperties.PROJECT_SOURCE_PATHS", project.getSourcePaths());
						    provider.setDataModel(_model);
						    provider.init();

						    if (monitor != null) {
						        monitor.setTaskName(_resource.resource("importingProj", new Object[]{project.getName()}));
						        monitor.worked(1);
						    }

						    status = provider.getDefaultOperation().execute(monitor, info);

						    IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName());
						    if ((proj != null) && proj.exists())
						    { 
								registerImportProject(proj);
						    }
			
						    // The first failing provider ends the whole import, and its status is
						    // returned. Projects that were already created are still registered by
						    // the finally block.
						    if ((status != null) && (!status.isOK()))
						    	return status;

						}
					}
				} 
				catch (Exception e) {
					// An exception is logged and returned as an error status.
					status = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", IStatus.OK, e.getMessage(), e);
					UpgradePlugin.logException(e);
				}
				finally
				{
					//Make sure all projects that should be registered are registered
					//Just in case we failed while importing lets make sure to
					//register any project that made it in
					boolean overwrite = _model.getBooleanProperty("IProjectImportDataModelProperties.PROJECT_RESOURCE_OVERWRITE");
					// The flag passed is true when the application project was created in this run
					// or when overwriting is enabled.
					List<IProject> projects = ProjectImportDataModelProvider.getImportedProjects(_model, _earCreated || overwrite);
					for (IProject project : projects)
					{
						//If we are canceling, don't register any projects
						if (monitor != null && monitor.isCanceled())
							break;
						
						//Register the project
						registerImportProject(project);
					}
				}
			}
		}

		return status;
	}

	/**
	 * Helper method to determine the name of the Workshop Application project in the
	 * destination workspace. An explicitly configured EAR project name is used as is.
	 * Otherwise the name of the exported application is taken, prefixed with the import
	 * prefix if one is set, and the word "Ear_" is prepended until the name differs
	 * from all selected project names.
	 *
	 * @param root the root node from the workspace being imported
	 * @return String the name of the project
	 */
	private String getEarName(PreferencesNode root)
	{
		Object prj = _model.getProperty("IProjectImportDataModelProperties.IMPORT_EAR_PROJECT_NAME");
		if (prj == null)
		{
			String appName     = root.get("name", "DefaultApplication");
			String prefix = _model.getStringProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_PREFIX");
			String destAppName = appName;
			if ((prefix != null) && (prefix.length() > 0))
			{
				destAppName = prefix + appName;
			}

			//The application name must not clash with any selected project name
			while (!isUnique(destAppName))
			{
				// For example, with application "App" and prefix "x_", the name is "x_App". If a
				// selected project is also named "x_App", the name becomes "Ear_x_App". The loop
				// ends because each pass makes the name longer and the list of selected projects
				// is finite.
				destAppName = "Ear_" + destAppName;
			}
			
			return destAppName;
		}

		// An explicitly configured name is not checked against the selected project names.
		return (String) prj;
	}

	/**
	 * Checks whether the name is not used by any of the selected projects.
	 *
	 * @param name the name to search for
	 * @return boolean flag to indicate that no selected project has this name
	 */
	private boolean isUnique(String name)
	{
		//Check against user selected project names
		for (ProjectImportDataModelProvider.Project p : ProjectImportDataModelProvider.getSelectedProjects(_model))
			if (p.getName().equals(name))
				return false;
			
		return true;
	}


	public IStatus refreshProjects(IProgressMonitor monitor)
	{
		for (IProject project : getProjectsInContext()) 
		{
			try
			{
			    IFacetedProject fproj = ProjectFacetsManager.create(project);
			    
			    // Only the internal FacetedProject implementation supports refresh. Failures are
			    // logged for each project, and OK is always returned.
			    if (fproj instanceof FacetedProject)
			    {
			        ((FacetedProject)fproj).refresh();
			    }
			}
			catch (CoreException ce) 
			{
				UpgradePlugin.logException(ce);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * This will check if a project already exists.  Leftover files of a project that is not
	 * in the workspace are removed from the disk.  An existing project that is not an EAR
	 * project has its references and raw classpath saved and is then deleted.
	 *
	 * @param project the Project to be imported
	 * @param monitor the IProgressMonitor to drive the checking / import process
	 */
	@SuppressWarnings("restriction")
	private void checkForExistingProject(ProjectImportDataModelProvider.Project project, IProgressMonitor monitor)
	{
		// To handle the case where someone clicks on the cancel button during the scan process,
		// we can clean up any projects that partially exists.  To do this, we just remove
		// the files from the disk.  Otherwise we will get the project already exists error
		// on the recreate.
		IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
		IProject p = ws.getProject(project.getName());

		// The project is not in the workspace, but a folder with its name may remain under the
		// workspace root. That folder is removed from disk so the project can be created again.
		if ((p != null) && (!p.exists()))
		{
			try {
				IPath loc = ResourcesPlugin.getWorkspace().getRoot().getLocation();
				loc = loc.append(project.getName());
				File file = loc.toFile();
				if (file.exists())
				{
					deleteFile(file);
				}
			} catch (Exception ce) {
				UpgradePlugin.logException(ce);
			}
		}

		if ((p == null) || (!p.exists()))
			return;

		try
		{
			// Application projects are never deleted here.
			if (!WtpProjectUtil.isEarProject(p))
			{
				// References and the raw classpath are saved on the import record before the
				// project is deleted.
				project.setExistingReferences(p.getReferencedProjects());

			    // The facet handle is obtained before the delete so that it can be refreshed
			    // afterwards.
			    IFacetedProject fproj = ProjectFacetsManager.create(p);

			    IJavaProject javaProject = JavaCore.create(p);
		        
			    //Save the existing classpath
			    if (javaProject.exists()) 
			    {
		            IClasspathEntry[] entries = javaProject.getRawClasspath();
		            project.setExistingClasspath(entries);
			    }

			    p.open(monitor);

			    try
			    {
			    	p.delete(true, false, monitor);
			    }
			    catch (CoreException ce)
			    {
			    	// If deleting with contents fails, the project is only removed from the
			    	// workspace and its files stay on disk.
			    	p.delete(false, false, monitor);
			    }

			    if (fproj instanceof FacetedProject)
			    {
			        ((FacetedProject)fproj).refresh();
			    }
			}
		}
		catch (CoreException ce) 
		{
			UpgradePlugin.logException(ce);
		}
	}

    private void deleteFile(File file)
    {
        if (file.isDirectory())
        {
            for (File child : file.listFiles())
            {
                if (child.isDirectory())
                {
                    // Subdirectories are emptied first, because File.delete removes a directory
                    // only when it is empty. A false result from delete is ignored.
                    deleteFile(child);
                }
                child.delete();
            }
        }

        file.delete();
    }
    

    protected Shell getWizardContainer()
	{
		// The active window is preferred. Otherwise the first window that has a shell is used, and
		// null is returned when there is none.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (window == null)
		{
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			for(IWorkbenchWindow w: windows)
			{
				if (w.getShell() != null)
				{
					window = w;
					break;
				}
			}
		}

		return (window != null) ? window.getShell() : null;
	}
}
