/*
 * Builds an EAR project during application import, once the superclass pre-execute succeeds. It
 * creates the project named in the import model and stores the EAR content directory as a session
 * property. It then fixes and installs the EAR facets, taken either from a template or from the
 * plain EAR facet, and adds any missing facets of a WebLogic preset. Next it copies APP-INF, the
 * extra META-INF files, wlai-repository and top-level jars from the folder that holds the workshop
 * application file into that content directory. Last, unless cancelled, it copies the JDBC jar.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jst.j2ee.internal.earcreation.EarFacetInstallDataModelProvider;
import org.eclipse.jst.j2ee.project.facet.EARFacetUtils;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

import workshop9.upgrade.UpgradeSvcImpl;

public class EarProjectImportOperation extends FeatureBasedProjectImportOperation
{
  public EarProjectImportOperation(IDataModel model)
  {
    super(model);
  }

  /**
   * All the work happens only when the superclass status is OK; otherwise that status is returned
   * as it is. Exceptions other than interruption are logged and leave the returned status
   * unchanged.
   */
  protected IStatus performPreExecute(IProgressMonitor monitor, IAdaptable info)
  {
    IStatus status = super.performPreExecute(monitor, info);

    if (status.isOK())
    {
      try
      {
        monitor.subTask(_resource.resource("creatingEar"));
        monitor.worked(1);

        String projectName = this.model.getStringProperty("IProjectImportDataModelProperties.APPLICATION_IMPORT_NAME");
        IProject project = createProject(projectName);

        IFacetedProject fproj = ProjectFacetsManager.create(project);

        IDataModel dataModel = DataModelFactory.createDataModel(new EarFacetInstallDataModelProvider());
        // A throwaway EAR facet install model supplies the default content directory. The same
        // string is stored on the project and later serves as the root for every imported folder
        // and jar.
        String contentDir = dataModel.getStringProperty("IEarFacetInstallDataModelProperties.CONTENT_DIR");
        UpgradeSvc.get().setSessionProperty(project, UpgradeSvcImpl.WLW_81_EAR_CONTENT_DIR, contentDir);
        // If the Workshop EAR template is defined, its fixed facets are used. Otherwise only the
        // EAR facet is fixed, and its latest version is installed with a config built for this
        // project name.
        if (ProjectFacetsManager.isTemplateDefined("template.wlw.ear")) {
          IFacetedProjectTemplate template = ProjectFacetsManager.getTemplate("template.wlw.ear");
          fproj.setFixedProjectFacets(template.getFixedProjectFacets());
        } else {
          Set<IProjectFacet> facets = new HashSet<IProjectFacet>();
          facets.add(EARFacetUtils.EAR_FACET);
          fproj.setFixedProjectFacets(facets);
          IProjectFacetVersion facetVer = EARFacetUtils.EAR_FACET.getLatestVersion();
          IFacetedProject.Action action = new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, facetVer, 
              facetVer.createActionConfig(IFacetedProject.Action.Type.INSTALL, project.getName()));
          fproj.installProjectFacet(EARFacetUtils.EAR_FACET.getLatestVersion(), action.getConfig(), null);
        }
       
        // Install the facets of the WebLogic EAR preset, using the 9.2 preset on a 9.2 runtime.
        if (ProjectFacetsManager.isPresetDefined(EAR_PROJECT_PRESET_100)) {
          IPreset preset = ProjectFacetsManager.getPreset(EAR_PROJECT_PRESET_100);
          IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent(fproj);
          // Only a runtime version string of exactly "9.2" switches to the 9.2 preset; any other
          // version keeps the 10.0 preset.
          if (wlsRuntime.getRuntimeComponentVersion().getVersionString().equals("9.2")) {
            preset = ProjectFacetsManager.getPreset(EAR_PROJECT_PRESET_92);
          }
          Set<IProjectFacetVersion> facets = preset.getProjectFacets();
          List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>();       
          for (IProjectFacetVersion facet : facets) {
            // Facets already present, such as the EAR facet installed above, are skipped so they
            // are not installed twice.
            if (fproj.hasProjectFacet(facet)) {
              continue;
            }
            actions.add(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, facet, 
                facet.createActionConfig(IFacetedProject.Action.Type.INSTALL, project.getName())));
          }
          HashSet<IProjectFacetVersion> featureSet = new HashSet<IProjectFacetVersion>(fproj.getProjectFacets());
          // Sorting against the facets already on the project orders the actions so dependencies
          // install first. Each install then reports one unit of work.
          ProjectFacetsManager.sort(featureSet, actions);
          for (final IFacetedProject.Action action : actions) {
            fproj.installProjectFacet(action.getProjectFacetVersion(), action.getConfig(), null);
            monitor.worked(1);          
          }
        }
       
        // A cancel at this point returns the still-OK status, skipping both the file import and
        // the JDBC jar copy.
        if (monitor.isCanceled()) {
          return status;
        }

        importResources(contentDir, monitor);

        if (!monitor.isCanceled()) {
          copyWeblogicJdbcJar(project, contentDir, monitor, true);
        }
      }
      catch (InterruptedException ie)
      {
        // An interruption marks the model as still needing project import, then logs and returns
        // an ERROR status in place of the original one.
        getDataModel().setBooleanProperty("IProjectImportDataModelProperties.PROJECT_IMPORT_NEEDED", true);
        IStatus ret = new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", -1, ResourceImportOperation.INTERRUPTED_ERROR, null);
        UpgradePlugin.getDefault().getLog().log(ret);
        return ret;
      }
      catch (Exception e)
      {
        UpgradePlugin.logException(e);
      }
    }

    return status;
  }

  /**
   * Imports come from the parent folder of the workshop application file and create no extra
   * container folders. For example, with project P and content directory C, a sibling APP-INF
   * lands in /P/C/APP-INF. Each import takes 20 ticks of the parent monitor and uses this
   * operation as its overwrite query.
   */
  private void importResources(String contentDir, IProgressMonitor monitor)
    throws InterruptedException, InvocationTargetException
  {
    String workspaceFile = this.model.getStringProperty("IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
    File ws = new File(workspaceFile);

    File appInfFolder = new File(ws.getParentFile(), "APP-INF");
    if (appInfFolder.exists())
    {
      IPath appInfPath = getProject().getFullPath().append(contentDir).append("APP-INF");
      ImportOperation operation = new ImportOperation(appInfPath, appInfFolder, FileSystemStructureProvider.INSTANCE, this);

      operation.setCreateContainerStructure(false);

      // Cancellation is checked only before the APP-INF and META-INF imports; the wlai-repository
      // and jar imports run regardless.
      if (monitor.isCanceled()) {
        return;
      }

      operation.run(new SubProgressMonitor(monitor, 20, 4));
    }

    File metaInfFolder = new File(ws.getParentFile(), "META-INF");
    if (metaInfFolder.exists())
    {
      File[] files = metaInfFolder.listFiles(new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          // Both descriptor names are excluded, ignoring case, so only the other META-INF files
          // are copied. If none remain, the META-INF import is skipped.
          return ((!name.equalsIgnoreCase("weblogic-application.xml")) && (!name.equalsIgnoreCase("application.xml")));
        }
      });
      List<File> fileList = new ArrayList<File>();
      for (File file : files) {
        fileList.add(file);
      }
      if (!fileList.isEmpty()) {
        IPath metaInfPath = getProject().getFullPath().append(contentDir).append("META-INF");
        ImportOperation operation = new ImportOperation(metaInfPath, metaInfFolder, FileSystemStructureProvider.INSTANCE, this, fileList);

        if (monitor.isCanceled()) {
          return;
        }
        operation.setCreateContainerStructure(false);
        operation.run(new SubProgressMonitor(monitor, 20, 4));
      }
    }

    File wliaiFolder = new File(ws.getParentFile(), "wlai-repository");
    if (wliaiFolder.exists())
    {
      IPath wliaiPath = getProject().getFullPath().append(contentDir).append("wlai-repository");
      ImportOperation operation = new ImportOperation(wliaiPath, wliaiFolder, FileSystemStructureProvider.INSTANCE, this);

      operation.setCreateContainerStructure(false);
      operation.run(new SubProgressMonitor(monitor, 20, 4));
    }

    File[] files = ws.getParentFile().listFiles(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        // Any top-level file whose name ends in "jar" is picked, and all such files land directly
        // in the content directory root.
        return name.endsWith("jar");
      }
    });
    List<File> fileList = new ArrayList<File>();
    for (File file : files) {
      fileList.add(file);
    }
    if (fileList.size() > 0) {
      ImportOperation operation = new ImportOperation(getProject().getFullPath().append(contentDir), ws.getParentFile(), FileSystemStructureProvider.INSTANCE, this, fileList);

      operation.setCreateContainerStructure(false);
      operation.run(new SubProgressMonitor(monitor, 20, 4));
    }
  }

  /**
   * Always false; resource copying for this project is done by importResources inside
   * performPreExecute.
   */
  protected boolean canImportResources()
  {
    return false;
  }

  private static final ResourceLoader _resource = new ResourceLoader(EarProjectImportOperation.class);
  /**
   * The 10.0 preset must be defined for any preset facets to be installed; on a 9.2 runtime the
   * 9.2 preset replaces it.
   */
  public static final String EAR_PROJECT_PRESET_100 = "wls.ear.preset.10.0";
  public static final String EAR_PROJECT_PRESET_92 = "wls.ear.preset.9.2";
  public static final String EAR_PROJECT_TEMPLATE = "template.wlw.ear";
  private static final String WLIAI_REPOSITORY_DIR = "wlai-repository";
}
