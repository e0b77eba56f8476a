package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.wtp.ValidatorUtil;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.WTPProjectUtilities;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

/**
 * Base class for workspace component upgrades. This class used by any upgrade operation that upgrades the workspace
 * based on the new Workbench features.
 * 
 * 
 */
public abstract class FeatureBasedProjectImportOperation extends ResourceImportOperation
{
	protected static final String VERSION_92 = "9.2"; //$NON-NLS-1$
	private static final ResourceLoader _resource = new ResourceLoader(FeatureBasedProjectImportOperation.class);
	/**
	 * Ends with a separator so the jar name can be appended directly.
	 */
	private static final String BEEHIVE_WEBLOGIC_CONTROL_COMPAT_DIR = "beehive" + File.separator //$NON-NLS-1$
			+ "weblogic-beehive" + File.separator //$NON-NLS-1$
			+ "lib" + File.separator + "controls" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
			+ "backcompat" + File.separator; //$NON-NLS-1$
	private static final String WEBLOGIC_JDBC_CONTROL_JAR = "weblogic-jdbc-control.jar"; //$NON-NLS-1$

	/**
	 * @param model
	 */
	public FeatureBasedProjectImportOperation(IDataModel model)
	{
		super(model);
	}

	/**
	 * Subclasses can override this method to perform a custom copy before anything has been copied to the workspace
	 * 
	 * @param project
	 */
	public void preCopy81ImportsAsNeeded(IProject project) throws CoreException
	{
	};

	/**
	 * This method implements any actions that need to be performed before the contents of the project are copied to the
	 * workspace.
	 * 
	 * @param monitor
	 * @param info
	 * @return IStatus
	 */
	@Override
	protected IStatus performPreExecute(IProgressMonitor monitor, IAdaptable info)
	{
		// Failures while creating or setting up the project are only logged. The returned status
		// is always OK_STATUS.
		IStatus status = OK_STATUS;

		try
		{
			// The project needs to exist in the workspace so return it
			IProject project = createProject();

			// Setup the project as a faceted project
			setupProject(monitor, project);
		}
		catch (CoreException ce)
		{
			UpgradePlugin.logException(ce);
		}

		return status;
	}

	/**
	 * This method will setup a newly created project so that the project had all the necessary components in place to
	 * allow the contents of the project to be copied to the project. It will install the necessary Faceted Project
	 * features and set a Target Runtime.
	 * 
	 * @param monitor A progress monitor used to update the progress of a long-running operation
	 * @param project the newly created project
	 */
	protected void setupProject(IProgressMonitor monitor, IProject project) throws CoreException
	{
		monitor.subTask(_resource.resource("installingFeatures", new Object[0])); //$NON-NLS-1$
		monitor.worked(1);
		// The nature is added only when missing, so running setup again does not add it twice.
		if (!project.getDescription().hasNature("org.eclipse.wst.common.project.facet.core.nature")) //$NON-NLS-1$
		{
			// add the faceted project nature if it has not yet been added
			WTPProjectUtilities.addNatureToProjectLast(project, "org.eclipse.wst.common.project.facet.core.nature"); //$NON-NLS-1$
		}
		monitor.worked(1);

		// now add the appropriate runtime
		addRuntime(project, monitor);

		monitor.worked(1);
	}

	/**
	 * This method implements any actions that need to be performed after the contents of a project has been copied into
	 * the workspace.
	 * 
	 * @param monitor
	 * @param info
	 * @return IStatus
	 */
	@Override
	protected IStatus performPostExecute(IProgressMonitor monitor, IAdaptable info)
	{
		// The description cleanup runs only when the superclass succeeded. The superclass status
		// is returned unchanged, and a CoreException here is only logged.
		IStatus status = super.performPostExecute(monitor, info);
		if (status.isOK())
		{
			try
			{
				IProject project = getProject();
				setupProjectDescription(monitor, project);
			}
			catch (CoreException ce)
			{
				UpgradePlugin.logException(ce);
			}
		}
		return status;
	}

	/**
	 * Sets up the project description by removing duplicate nature entries
	 * 
	 * @param monitor
	 * @param project
	 * @throws CoreException
	 */
	protected void setupProjectDescription(IProgressMonitor monitor, IProject project) throws CoreException
	{
		// Get the natures list from the current project description
		List<String> newNatures = new ArrayList<String>();

		// first gather any natures already in the project and get rid of any duplicates
		for (String nature : project.getDescription().getNatureIds())
		{
			// Keeps the first occurrence and its order, e.g. [a, b, a] becomes [a, b].
			if (!newNatures.contains(nature))
			{
				newNatures.add(nature);
			}
		}

		// Now set the nature list in the project description
		IProjectDescription description = project.getDescription();
		// getDescription hands back a separate description, so the new nature list takes effect
		// only through setDescription.
		description.setNatureIds(newNatures.toArray(new String[] {}));
		project.setDescription(description, monitor);
	}

	/**
	 * @param project This value cannot be null
	 * @param monitor
	 */
	protected IProject getEarProject(IProject project, IProgressMonitor monitor)
	{
		IProject earProject = null;

		String projectName = model
				.getStringProperty(IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME);

		// first check to see if the project has already been created
		earProject = project.getWorkspace().getRoot().getProject(projectName);
		// An existing project with the application name is reused only if it is an EAR project.
		if (earProject != null && earProject.exists() && WtpProjectUtil.isEarProject(earProject))
		{
			return earProject;
		}

		earProject = createProject(model
				.getStringProperty(IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME));
		if (earProject != null)
		{
			try
			{
				monitor.subTask(_resource.resource("creatingEar", new Object[0])); //$NON-NLS-1$
				monitor.worked(1);

				WTPProjectUtilities.addNatureToProjectLast(earProject,
						"org.eclipse.wst.common.project.facet.core.nature"); //$NON-NLS-1$

				// install the new feature
				IFacetedProject fproj = ProjectFacetsManager.create(earProject);

				// The template's fixed facets are set before the preset facets are installed.
				IFacetedProjectTemplate template = ProjectFacetsManager.getTemplate("template.wlw.ear"); //$NON-NLS-1$
				fproj.setFixedProjectFacets(template.getFixedProjectFacets());

				IPreset preset = ProjectFacetsManager.getPreset("wls.ear.preset.10.0"); //$NON-NLS-1$

				// a 9.2 runtime gets the 9.2 preset
				IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent(fproj);
				// Only a runtime version string equal to exactly "9.2" selects the 9.2 preset. Any
				// other version keeps the 10.0 preset.
				if (wlsRuntime.getRuntimeComponentVersion().getVersionString().equals(VERSION_92))
				{
					preset = ProjectFacetsManager.getPreset("wls.ear.preset.9.2"); //$NON-NLS-1$
				}

				Set<IProjectFacetVersion> facets = preset.getProjectFacets();

				List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>();

				for (IProjectFacetVersion facet : facets)
				{
					// Facets that are already installed are skipped, so no INSTALL action is
					// queued for them.
					if (!fproj.hasProjectFacet(facet))
					{
						actions.add(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, facet, facet
								.createActionConfig(IFacetedProject.Action.Type.INSTALL, earProject.getName())));
					}
				}

				HashSet<IProjectFacetVersion> featureSet = new HashSet<IProjectFacetVersion>(fproj.getProjectFacets());
				// Sorts the actions against the facets already installed, so running them in list
				// order meets each facet's prerequisites.
				ProjectFacetsManager.sort(featureSet, actions);

				for (IFacetedProject.Action action : actions)
				{
					fproj.installProjectFacet(action.getProjectFacetVersion(), action.getConfig(), null);
					monitor.worked(1);
				}
				// adding the runtime component to the new ear project
				addRuntime(earProject, monitor);
			}
			catch (CoreException ce)
			{
				ce.printStackTrace();
				// Returns null on failure, and addProjectToEar then leaves the actions untouched.
				earProject = null;
			}
		}
		return earProject;
	}

	protected void addProjectToEar(IProject project, List<IFacetedProject.Action> actions)
	{
		// EAR creation here reports no progress.
		IProject earProject = getEarProject(project, new NullProgressMonitor());

		if (earProject == null)
		{
			return;
		}

		for (IFacetedProject.Action action : actions)
		{
			Object config = action.getConfig();
			if (config instanceof IDataModel)
			{
				IDataModel model = (IDataModel) config;

				// Only action configs that declare ADD_TO_EAR are changed. They also get the
				// target runtime and the EAR project name.
				if (model.isProperty("IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR"))
				{
					model.setProperty("IFacetProjectCreationDataModelProperties.FACET_RUNTIME", getRuntime());
					model.setBooleanProperty("IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR", true);
					model.setStringProperty("IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME", earProject.getName());
				}
			}
		}
	}

	protected void addSourcePath(String sourcePath, List<IFacetedProject.Action> actions)
	{
		for (IFacetedProject.Action action : actions)
		{
			Object config = action.getConfig();
			if (config instanceof IDataModel)
			{
				IDataModel model = (IDataModel) config;
				// Every action whose config declares a source folder gets the same path.
				if (model.isProperty("IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME"))
				{
					model.setProperty("IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME", sourcePath);
				}
			}
		}
	}

	/*
	 * Parse a semicolon-separated list of source path entries and extract the individual folders specified.
	 * Only entries starting with a ${...} variable are used; the part after the variable is appended to the
	 * component root.
	 * @param sourcePaths the source path entries, if any, for a project.  If this value is null, an empty list is returned
	 */
	protected List<String> getSourcePaths(String sourcePaths)
	{
		// Example with root "src": "${a}/java;lib/x.jar;${b}" gives ["src/java", "src"]. Entries
		// without a leading "${", or without a "}", are dropped.
		List<String> paths = new ArrayList<String>();

		String rootPath = getDataModel().getStringProperty(IProjectImportDataModelProperties.PROJECT_COMPONENT_NAME);
		if (sourcePaths != null)
		{
			String[] oldPaths = sourcePaths.split(";");
			for (String segment : oldPaths)
			{
				if (segment.startsWith("${"))
				{
					int idx = segment.indexOf('}');
					if (idx != -1)
					{
						paths.add(rootPath + segment.substring(idx + 1));
					}
				}
			}
		}
		return paths;
	}

	/**
	 * @param project the project to which a new runtime will be added
	 * @param monitor the progress monitor used for progress reporting
	 */
	private void addRuntime(IProject project, IProgressMonitor monitor)
	{
		// set the new project's runtime
		IRuntime defaultRuntime = getRuntime();
		// If the data model has no target runtime, the project's runtimes are left as they are.
		if (defaultRuntime != null)
		{
			try
			{
				IFacetedProject fproj = ProjectFacetsManager.create(project);
				// The primary runtime must be one of the targeted runtimes, so the default is
				// added to the targeted set before it is made primary.
				if (!defaultRuntime.equals(fproj.getPrimaryRuntime()))
				{
					Set<IRuntime> runtimes = fproj.getTargetedRuntimes();
					if (!runtimes.contains(defaultRuntime))
					{
						// A new set is built rather than changing the one returned by
						// getTargetedRuntimes.
						HashSet<IRuntime> newRuntimes = new HashSet<IRuntime>(runtimes);
						newRuntimes.add(defaultRuntime);
						fproj.setTargetedRuntimes(newRuntimes, monitor);
					}
					fproj.setPrimaryRuntime(defaultRuntime, monitor);
				}
			}
			catch (CoreException ce)
			{
				UpgradePlugin.logException(ce);
			}
		}
	}

	public IRuntime getRuntime()
	{
		return (IRuntime) getDataModel().getProperty(IProjectImportDataModelProperties.TARGET_RUNTIME);
	}

	/**
	 * Method copyWeblogicJdbcJar. Copies the weblogic-jdbc-control.jar from the backcompat controls directory of the
	 * WebLogic runtime into the APP-INF/lib (EAR projects) or WEB-INF/lib (other projects) folder under the given
	 * content directory, if that folder exists and the jar is not there yet.
	 * 
	 * @param project
	 * @param contentDir
	 * @param monitor
	 * @param earProject
	 */
	public static void copyWeblogicJdbcJar(IProject project, String contentDir, IProgressMonitor monitor,
			boolean earProject)
	{
		// The source resolves to <runtime
		// path>/beehive/weblogic-beehive/lib/controls/backcompat/weblogic-jdbc-control.jar.
		String wlHomeDir = WlsRuntimeUtil.getWlsRuntimePath(project).getAbsolutePath();
		File workspaceDir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		// This assumes the project's files are directly under the workspace root location.
		File prjDir = new File(workspaceDir, project.getName());
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(wlHomeDir);
		pathBuilder.append(File.separator);
		pathBuilder.append(BEEHIVE_WEBLOGIC_CONTROL_COMPAT_DIR);
		pathBuilder.append(WEBLOGIC_JDBC_CONTROL_JAR);
		String path = pathBuilder.toString();

		IPath destinationPath = null;
		if (earProject)
		{
			destinationPath = project.getProjectRelativePath().append(contentDir).append("APP-INF").append("lib");
		}
		else
		{
			destinationPath = project.getProjectRelativePath().append(contentDir).append("WEB-INF").append("lib");
		}
		if (!destinationPath.isValidPath(destinationPath.toOSString()))
		{
			return;
		}

		File destDir = new File(prjDir, destinationPath.toFile().toString());

		// The lib folder is never created here. If it is absent on disk, nothing is copied.
		if (!destDir.exists())
		{
			return;
		}
		IFolder folder = project.getFolder(destinationPath);
		IFile target = folder.getFile(WEBLOGIC_JDBC_CONTROL_JAR);

		File source = new File(path);
		// An existing jar in the project is never overwritten, and a missing source jar is skipped
		// without logging.
		if (source.exists() && !target.exists())
		{
			InputStream is = null;
			try
			{
				is = new FileInputStream(source);
				target.create(is, false, monitor);
			}
			catch (Exception e)
			{
				UpgradePlugin.logException(e);
			}
			finally
			{
                // The stream is closed whether or not create succeeded.
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (IOException ie)
                {

                    UpgradePlugin.logException(ie);
                }

			}
		}
	}

	protected void disableValidation(IProject project, String validatorID)
	{
		try
		{
			// A failure to disable the validator is only logged, and the import goes on.
			ValidatorUtil.disableValidation(project, new String[] { validatorID });
		}
		catch (CoreException ce)
		{
			UpgradePlugin.logException(ce);
		}
	}
}
