/*
 * Prepares an imported 8.1 control or Java project as a utility project, as the pre-execute step
 * of the feature-based import. After the superclass succeeds, it copies the old imports into src
 * and fixes the project's facets from the utility template, or from jst.utility and jst.java when
 * that template is undefined. When the recommended preset is defined, it builds install actions
 * for the preset's missing facets and sorts them. It also folds the first source path and EAR
 * membership into those actions, then installs them in order. Any remaining source paths are
 * appended to the raw Java classpath afterwards. Subclasses reuse this flow and override
 * preCopy81ImportsAsNeeded.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.jdt.JavaProjectUtil;
import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetInstallConfig;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.utils.UpgradeUtils;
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
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

public class UtilityProjectImportOperation extends FeatureBasedProjectImportOperation
{
    /**
     * Template and preset ids looked up in ProjectFacetsManager. Each is used only when it is
     * defined there.
     */
    private final static String UTILITY_PROJECT_TEMPLATE = "template.wlw.utility";
    private final static String UTILITY_PROJECT_92_PRESET = "wls.utility.preset.recommended.9.2";
    private final static String UTILITY_PROJECT_100_PRESET = "wls.utility.preset.recommended.10.0";

    public UtilityProjectImportOperation( IDataModel model )
    {
        super( model );
    }

    /**
     * Installs the latest version of each facet with no config or monitor. The set's iteration
     * order decides the install order.
     */
    private void installFacetsSet( Set<IProjectFacet> facets, IFacetedProject fproj, String projectName )
            throws CoreException
    {
        for( IProjectFacet facet : facets )
        {
            fproj.installProjectFacet( facet.getLatestVersion(), null, null );
        }
    }

    /**
     * Follows the same steps as the schema variant, but targets a src folder and accepts only the
     * Control and Java project types. The refresh at the end runs whether or not anything was
     * copied.
     */
    public void preCopy81ImportsAsNeeded( IProject project ) throws CoreException
    {
        // Copy the 8.1 imports of a control or Java project into its src
        // folder if they still need to be copied.
        IDataModel dm = getDataModel();
        String workFile = dm.getStringProperty( "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE" );
        ProjectImportDataModelProvider.WorkspaceHelper workhelper = new ProjectImportDataModelProvider.WorkspaceHelper( workFile );

        String prjpath = project.getLocation().toOSString();
        IPath prjsrcpath = new Path( prjpath + "/src" );
        if( ! prjsrcpath.toFile().exists() )
        {
            prjsrcpath.toFile().mkdir();
        }

        String prjname = model.getStringProperty( IProjectImportDataModelProperties.PROJECT_SOURCE_NAME );
        if( workhelper.needToCopyImports( prjname ) )
        {
            String type = workhelper.getProjectType( prjname );
            if( type.equals( "urn:com-bea-ide:project.type:Control" ) ||
                type.equals( "urn:com-bea-ide:project.type:Java" ) )
            {
                workhelper.copy81ImportsToNewProject( prjname, prjsrcpath.toOSString() );
            }
        }
        project.getFolder( prjsrcpath.lastSegment() ).refreshLocal( IResource.DEPTH_INFINITE, null );
    }

    /**
     * A CoreException from any step is logged and skips the steps after it, while the superclass
     * status is returned unchanged.
     */
    protected IStatus performPreExecute( IProgressMonitor monitor, IAdaptable info )
    {
        IStatus status = super.performPreExecute( monitor, info );
        if( status.isOK() )
        {
            try
            {
                IProject project = getProject();
                IFacetedProject fproj = ProjectFacetsManager.create( project );

                preCopy81ImportsAsNeeded( project );

                // The template branch only fixes the facets. The fallback branch both fixes and
                // installs jst.utility and jst.java at their latest versions.
                if( ProjectFacetsManager.isTemplateDefined( UTILITY_PROJECT_TEMPLATE ) )
                {
                    IFacetedProjectTemplate template =
                        ProjectFacetsManager.getTemplate( UTILITY_PROJECT_TEMPLATE );
                    fproj.setFixedProjectFacets( template.getFixedProjectFacets() );
                }
                else
                {
                    Set<IProjectFacet> facets = new HashSet<IProjectFacet>();
                    facets.add( ProjectFacetsManager.getProjectFacet( "jst.utility" ) );
                    facets.add( ProjectFacetsManager.getProjectFacet( "jst.java" ) );
                    fproj.setFixedProjectFacets( facets );
                    installFacetsSet( facets, fproj, project.getName() );
                }

                // The 10.0 preset's presence gates the whole install block. With a runtime
                // reporting "9.2", the 9.2 preset replaces it entirely.
                if( ProjectFacetsManager.isPresetDefined( UTILITY_PROJECT_100_PRESET ) )
                {
                    IPreset preset = ProjectFacetsManager.getPreset( UTILITY_PROJECT_100_PRESET );

                    IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent( fproj );
                    if( wlsRuntime.getRuntimeComponentVersion().getVersionString().equals( "9.2" ) )
                    {
                        preset = ProjectFacetsManager.getPreset( UTILITY_PROJECT_92_PRESET );
                    }

                    Set<IProjectFacetVersion> facets = preset.getProjectFacets();

                    List<IFacetedProject.Action> actions =
                        new ArrayList<IFacetedProject.Action>();

                    // Only facet versions the project lacks get an INSTALL action, each with a
                    // config created for the project name.
                    for( IProjectFacetVersion facet : facets )
                    {
                        if( ! fproj.hasProjectFacet( facet ) )
                        {
                            actions.add( new IFacetedProject.Action(
                                IFacetedProject.Action.Type.INSTALL,
                                facet, facet.createActionConfig( IFacetedProject.Action.Type.INSTALL, project.getName() ) ) );
                        }
                    }

                    // The sort receives a copy of the currently installed facets as its base and
                    // orders the action list so that facets are installed after those they depend
                    // on.
                    Set<IProjectFacetVersion> featureSet =
                        new HashSet<IProjectFacetVersion>(fproj.getProjectFacets());
                    ProjectFacetsManager.sort( featureSet, actions );

                    // The property holds every source path in one string, which getSourcePaths
                    // splits. For example, if it yields [src, gen], src goes into an install
                    // action and gen is handled later by updateJavaSourcePath.
                    String sourcePaths = getDataModel().getStringProperty( "IProjectImportDataModelProperties.PROJECT_SOURCE_PATHS" );
                    List<String> paths = null;

                    if( sourcePaths != null && sourcePaths.length() > 0 )
                    {
                        paths = getSourcePaths( sourcePaths );
                        if( paths.size() > 0 )
                        {
                            // Only the first source path is added at install time.
                            addSourcePath( paths.remove(0), actions );
                        }
                    }

                    // Receives the same action list, so whatever it adds or changes reaches the
                    // install loop below.
                    addProjectToEar( project, actions );

                    // Actions run in sorted order. A libraries config first gets a parent config
                    // built from its action and the faceted project. Every action is then
                    // installed with its own config and reports one unit of progress.
                    for( IFacetedProject.Action action : actions )
                    {
                        Object config = action.getConfig();
                        if( config instanceof LibrariesFacetInstallConfig )
                        {
                            LibrariesFacetInstallConfig libConfig = (LibrariesFacetInstallConfig)config;
                            ModifyFacetedProjectOperationConfig config2 =
                                UpgradeUtils.createModifyFacetedProjectOperationConfig( action, fproj );
                            libConfig.setParent( config2 );
                        }

                        fproj.installProjectFacet( action.getProjectFacetVersion(), config, null );
                        monitor.worked( 1 );
                    }

                    // The remaining source paths are added to the classpath afterwards.
                    if( paths != null && paths.size() > 0 )
                    {
                        updateJavaSourcePath( project, paths, monitor );
                    }
                }
            } catch( CoreException ce )
            {
                UpgradePlugin.logException( ce );
            }
        }
        return status;
    }

    /**
     * Keeps every existing raw classpath entry in order and appends one source entry per path,
     * resolved under the project; for example, "gen" in project P becomes /P/gen. An entry equal
     * to one already present is skipped, so repeated paths add nothing. Nothing happens unless the
     * project is an existing Java project, and a JavaModelException is logged rather than thrown.
     */
    private void updateJavaSourcePath( IProject project, List<String> sourcePaths, IProgressMonitor monitor )
    {
        IJavaProject javaProject = JavaCore.create( project );

        if( javaProject.exists() && JavaProjectUtil.isJavaProject( project ) )
        {
            try
            {
                IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
                List<IClasspathEntry> newEntries = new ArrayList<IClasspathEntry>();

                for( IClasspathEntry entry : oldEntries )
                {
                    newEntries.add( entry );
                }

                for( String path : sourcePaths )
                {
                    IClasspathEntry entry = JavaCore.newSourceEntry( project.getFullPath().append( path ) );

                    if( ! newEntries.contains( entry ) )
                    {
                        newEntries.add( entry );
                    }
                }

                IClasspathEntry[] newArr = newEntries.toArray( new IClasspathEntry[0] );
                // The raw classpath is replaced in a single call by the old entries plus the new
                // ones.
                javaProject.setRawClasspath( newArr, monitor );
            } catch( JavaModelException jme )
            {
                UpgradePlugin.logException( jme );
            }
        }
    }

}
