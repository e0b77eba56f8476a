/*
 * Configures an EJB project during application import, after the superclass pre-execute succeeds.
 * It makes the project faceted and, when needed, copies the project's imports.xml files from the
 * old workspace into src. It then fixes facets from the Workshop EJB template and installs the
 * missing facets of a WebLogic EJB preset chosen by runtime version. The sorted install actions
 * are handed to addProjectToEar first, and the jst.ejb facet is set to create no client project
 * and to use src as its config folder.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

public class EjbProjectImportOperation extends FeatureBasedProjectImportOperation
{
  private static final ResourceLoader _resource = new ResourceLoader(EjbProjectImportOperation.class);
  /**
   * Used only when the WebLogic runtime reports version 9.2; every other version uses the 10.0
   * preset.
   */
  private static final String EJB_9_2_PROJECT_PRESET = "wls.ejb.9.2.preset.recommended";

  private static final String EJB_10_0_PROJECT_PRESET = "wls.ejb.10.0.preset.recommended";
  private static final String EJB_PROJECT_TEMPLATE = "template.wlw.ejb";

  public EjbProjectImportOperation(IDataModel model)
  {
    super(model);

  }
  
  /**
   * Works on the project's file-system location and creates src there if it is absent. Imports are
   * copied only when the workspace helper says this source project needs them and its type equals
   * the EJB type URN. The folder is then refreshed to full depth.
   */
  @Override
  public void preCopy81ImportsAsNeeded(IProject project) throws CoreException {
    IDataModel dm = this.getDataModel();
    String workFile = dm.getStringProperty(
        "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE");
    ProjectImportDataModelProvider.WorkspaceHelper workhelper = new ProjectImportDataModelProvider.WorkspaceHelper(workFile);
    String prjpath = project.getLocation().toOSString();
 
    final IPath prjsrcpath = new Path(prjpath+"/src");
    if (!prjsrcpath.toFile().exists())
      prjsrcpath.toFile().mkdir();
    // copy over the imports.xml files as needed
    String prjname = model.getStringProperty( IProjectImportDataModelProperties.PROJECT_SOURCE_NAME );
    if (workhelper.needToCopyImports(prjname)) {
      String type = workhelper.getProjectType(prjname);
      if (type.equals(EjbProjectImportDataModelProvider.EJB_PROJECT_TYPE)) {
        workhelper.copy81ImportsToNewProject(prjname, prjsrcpath.toOSString());
      }
    }
    // refresh the source folder so the workspace sees the copied files
    project.getFolder(prjsrcpath.lastSegment()).refreshLocal(IResource.DEPTH_INFINITE,null);
  }
  
  @Override
  protected IStatus performPreExecute(IProgressMonitor monitor, IAdaptable info)
  {
    
    IStatus status = super.performPreExecute(monitor, info);

    if (status.isOK()) {
      try
      {
        IProject project = getProject();

        monitor.subTask(_resource.resource("installingFeatures"));
        monitor.worked(1);

        IFacetedProject fproj = ProjectFacetsManager.create(project);
        
        preCopy81ImportsAsNeeded(project);
        
        IFacetedProjectTemplate template = ProjectFacetsManager.getTemplate(EJB_PROJECT_TEMPLATE);
        fproj.setFixedProjectFacets(template.getFixedProjectFacets());
        fproj.getPrimaryRuntime();
        
        // Starts from the 10.0 preset; only a runtime version string of exactly "9.2" switches to
        // the 9.2 preset.
        String presetId = EJB_10_0_PROJECT_PRESET;
        IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent(fproj);

        
              
        if (wlsRuntime.getRuntimeComponentVersion().getVersionString().equals("9.2")) {
          presetId = EJB_9_2_PROJECT_PRESET;
        }

        IPreset preset = ProjectFacetsManager.getPreset(presetId);
        
        Set<IProjectFacetVersion> facets = preset.getProjectFacets();
        List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>();       
        for (IProjectFacetVersion facet : facets) {
          // Facets already installed get no action, so only the missing preset facets are
          // installed.
          if (fproj.hasProjectFacet(facet)) {
            continue;
          }
          actions.add(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, facet, 
              facet.createActionConfig(IFacetedProject.Action.Type.INSTALL, project.getName())));
        }
        HashSet<IProjectFacetVersion> featureSet = new HashSet<IProjectFacetVersion>(fproj.getProjectFacets());
        
        
        // Sorting against the installed facets orders the actions by dependency. addProjectToEar
        // receives the full sorted list before any install runs.
        ProjectFacetsManager.sort(featureSet, actions);
        addProjectToEar(project,actions);
      
        for (final IFacetedProject.Action action : actions) {
          // for the EJB facet, create no client project and use src as the config folder
          if (action.getProjectFacetVersion().getProjectFacet().getId().equals("jst.ejb")) {
            Object config = action.getConfig();
            // Only a data-model config is adjusted, and each property is set only if the model
            // defines it; any other config installs unchanged.
            if (config != null && config instanceof IDataModel) {
              IDataModel ejbFacet = (IDataModel)config;
              if (ejbFacet.isProperty("IEjbFacetInstallDataModelProperties.CREATE_CLIENT")) {
                ejbFacet.setBooleanProperty("IEjbFacetInstallDataModelProperties.CREATE_CLIENT", false);
              }
              if (ejbFacet.isProperty("IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER")) {
                ejbFacet.setProperty("IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER", "src");
              }
            }
           
          }
          
          fproj.installProjectFacet(action.getProjectFacetVersion(), action.getConfig(), null);
          monitor.worked(1);          
        }
        
      } catch (Exception e) {
        // A failure is logged and the earlier OK status is still returned. Facets installed before
        // the failure stay on the project.
        UpgradePlugin.logException(e);
      }
    }

    return status;
  }
}
