/*
 * Imports an 8.1 web application project in two phases. In pre-execute, after the superclass
 * succeeds, it fixes facets from the WebLogic web project template matching the runtime and
 * installs the Java 5.0, apt 5.0 and web 2.4 facets when missing. It also stores the source folder
 * and context path as session properties on the project. In post-execute it moves files with
 * listed source extensions out of the web content folder and its WEB-INF/src into src, keeping
 * their relative paths. It then sets the source folder property to src and copies the NetUI tag
 * library descriptors into WEB-INF when they are absent.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jst.common.project.facet.JavaFacetUtils;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

import workshop9.upgrade.UpgradeSvcImpl;

public class WebAppProjectImportOperation extends FeatureBasedProjectImportOperation
{
    /**
     * Supplies the localized subtask label shown while each file is moved.
     */
    private final static ResourceLoader _resourceLoader = new ResourceLoader( WebAppProjectImportOperation.class );
    /**
     * The 9.2 template is consulted only when the 10.0 template is defined and the runtime reports
     * version 9.2.
     */
    private final static String WEB_PROJECT_100_TEMPLATE = "template.wlw.wls.webproject.10.0";
    private final static String WEB_PROJECT_92_TEMPLATE = "template.wlw.wls.webproject.9.2";

    public WebAppProjectImportOperation( IDataModel model )
    {
        super( model );
    }

    /**
     * A CoreException from any step is logged and skips the steps after it, and the superclass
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

                // When the 10.0 template is undefined, no facets are fixed at all. With a 9.2
                // runtime but no 9.2 template, the 10.0 template's facets are used.
                if( ProjectFacetsManager.isTemplateDefined( WEB_PROJECT_100_TEMPLATE ) )
                {
                    IFacetedProjectTemplate template =
                        ProjectFacetsManager.getTemplate( WEB_PROJECT_100_TEMPLATE );

                    IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent( fproj );
                    if ( wlsRuntime.getRuntimeComponentVersion().getVersionString().equals( "9.2" ) )
                    {
                        if( ProjectFacetsManager.isTemplateDefined( WEB_PROJECT_92_TEMPLATE ) )
                        {
                            template = ProjectFacetsManager.getTemplate( WEB_PROJECT_92_TEMPLATE );
                        }
                    }
                    fproj.setFixedProjectFacets( template.getFixedProjectFacets() );
                }
                // Each facet below is installed only when that exact version is missing. Each
                // install runs under a sub-monitor of 5 ticks with subtask labels suppressed.
                IProjectFacetVersion javaDescriptor = JavaFacetUtils.JAVA_50;

                if( ! fproj.hasProjectFacet( javaDescriptor ) )
                {
                    fproj.installProjectFacet( javaDescriptor, null, new SubProgressMonitor( monitor, 5, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                }
                monitor.worked( 1 );

                IProjectFacetVersion aptDescriptor = ProjectFacetsManager.getProjectFacet( "java.apt" ).getVersion( "5.0" );

                if( ! fproj.hasProjectFacet( aptDescriptor ) )
                {
                    fproj.installProjectFacet( aptDescriptor, null, new SubProgressMonitor( monitor, 5, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                }

                // The web facet the template fixes, installed as a module of the EAR like the
                // other module imports, so the EAR upgrade finds it by its web-uri.
                IProjectFacetVersion webDescriptor = ProjectFacetsManager.getProjectFacet( "jst.web" ).getVersion( "2.4" );
                if( ! fproj.hasProjectFacet( webDescriptor ) )
                {
                    List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>();
                    actions.add( new IFacetedProject.Action( IFacetedProject.Action.Type.INSTALL, webDescriptor,
                        webDescriptor.createActionConfig( IFacetedProject.Action.Type.INSTALL, project.getName() ) ) );
                    addProjectToEar( project, actions );
                    // Only the web facet is installed here, using the config of the first action
                    // in the list. Any other actions in the list are not run by this call.
                    fproj.installProjectFacet( webDescriptor, actions.get( 0 ).getConfig(), new SubProgressMonitor( monitor, 5, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
                }

                // Initially records the default component name as the source folder. Post-execute
                // overwrites it with "src" once the sources have moved.
                UpgradeSvc.get().setSessionProperty( project,
                                                     UpgradeSvcImpl.WLW_81_WEB_PROJECT_SRC_FOLDER,
                                                     getDefaultComponentName() );

                // The context path is read from the 8.1 project's preferences under "contextPath"
                // and defaults to the project name. A stored empty string becomes "/", while any
                // non-empty value is kept as is.
                Preferences projectNode = getProjectNode( model.getStringProperty( IProjectImportDataModelProperties.PROJECT_SOURCE_NAME ) );
                String contextPath = projectNode.get( "contextPath", project.getName() );
                if( contextPath.length() == 0 )
                {
                    contextPath = "/";
                }

                UpgradeSvc.get().setSessionProperty( project,
                                                     UpgradeSvcImpl.WLW_81_CONTEXT_PATH,
                                                     contextPath );
            } catch( CoreException ce )
            {
                UpgradePlugin.logException( ce );
            }
        }
        return status;
    }

    /**
     * Moves sources only after an OK superclass status and when the web content folder exists.
     * Otherwise the project is left untouched and the status is still returned.
     */
    protected IStatus performPostExecute( IProgressMonitor monitor, IAdaptable info )
    {
        IStatus status = super.performPostExecute( monitor, info );
        if( status.isOK() )
        {
            IProject project = getProject();
            IFolder folder = project.getFolder( getDefaultComponentName() );
            if( folder != null && folder.exists() )
            {
                // A workspace-absolute path such as /P/src. Each moved file keeps its path
                // relative to the root it was found under, so /P/WebContent/a/B.java goes to
                // /P/src/a/B.java.
                IPath destRoot = project.getFolder( "src" ).getFullPath();
                List<String> excludeList = new ArrayList<String>();

                // don't process the web-inf folder contents at all
                excludeList.add( "WEB-INF" );

                // WebContent folder first
                moveSourceArtifacts( monitor, folder, folder.getFullPath(), destRoot, excludeList );

                // WEB-INF/src folder next, in either case
                IFolder webinfSrc =
                    project.getFolder(
                        folder.getProjectRelativePath().append( "web-inf" ).append( "src" ) );

                // The lowercase spelling is tried first, and the uppercase one is used only if it
                // does not exist.
                if( !webinfSrc.exists() )
                {
                    webinfSrc =
                        project.getFolder(
                            folder.getProjectRelativePath().append( "WEB-INF" ).append( "src" ) );
                }

                if( webinfSrc.exists() )
                {
                    // With no exclusions, every subfolder of WEB-INF/src is walked.
                    excludeList.clear();
                    moveSourceArtifacts( monitor, webinfSrc, webinfSrc.getFullPath(), destRoot, excludeList );
                }

                UpgradeSvc.get().setSessionProperty( project,
                                                     UpgradeSvcImpl.WLW_81_WEB_PROJECT_SRC_FOLDER,
                                                     "src" );

                addRequiredTaglibs( monitor, project, folder );
            }
        }

        return status;
    }

    /**
     * Walks the folder recursively. It moves files whose extension is listed, skips subfolders
     * whose names match an exclusion ignoring case, and ignores every other resource type. Each
     * level has its own try, so a CoreException ends only the walk of the folder where it
     * occurred, and the caller continues with its remaining members.
     */
    private void moveSourceArtifacts( IProgressMonitor monitor,
                                      IFolder folder, IPath srcRoot, IPath destRoot,
                                      List<String> folderExcludeList )
    {
        try
        {
            for( IResource resource : folder.members() )
            {
                switch( resource.getType() )
                {
                    case IResource.FILE:
                        if( moveSourceArtifact( (IFile)resource ) )
                        {
                            monitor.subTask(
                                _resourceLoader.resource( "movingSrcArtifact",
                                    new Object[]{resource.getName()} ) );

                            monitor.worked( 1 );
                            IPath path = resource.getFullPath();
                            // Strips the segments shared with srcRoot; for example,
                            // /P/WebContent/a/B.java against /P/WebContent leaves a/B.java, which
                            // is then appended to destRoot.
                            path = path.removeFirstSegments( path.matchingFirstSegments( srcRoot ) );
                            IPath destination = destRoot.append( path );
                            ensureParentFolderExists( destination );

                            // if a file already exists at the destination, remove it
                            IResource previous =
                                ResourcesPlugin.getWorkspace().getRoot().getFile( destination );

                            // An existing file at the destination is deleted first, so a later
                            // file with the same relative path replaces an earlier one.
                            if( previous.exists() )
                            {
                                previous.delete( true, null );
                            }

                            resource.move( destination, true, null );

                            // The folder the file came from is deleted once it has no members
                            // left.
                            if( resource.getParent().members().length == 0 )
                            {
                                resource.getParent().delete( true, null );
                            }
                        }
                        break;
                    case IResource.FOLDER:
                        String resourceName = resource.getName();
                        boolean exclude = false;

                        for( String folderName : folderExcludeList )
                        {
                            if( resourceName.equalsIgnoreCase( folderName ) )
                            {
                                exclude = true;
                                break;
                            }
                        }

                        if( ! exclude )
                        {
                            moveSourceArtifacts( monitor, (IFolder)resource, srcRoot, destRoot, folderExcludeList );
                        }
                        break;
                }
            }
        } catch( CoreException ce )
        {
            UpgradePlugin.logException( ce );
        }
    }

    /**
     * Extensions of 8.1 source artifacts that are moved to src. Files with any other extension
     * stay in the web content folder.
     */
    private final String[] _moveSourceExtensions = new String[]
    {
        "jcx", "java", "jws", "jpf", "jpfs", "app", "jcs",
        "jsfb", "wsdl", "jpd", "dtf", "xq", "xsl", "ctrl", "xsd"
    };

    /**
     * Compares the extension to each listed one, ignoring case. A file without an extension yields
     * null, which matches nothing, so it is not moved.
     */
    private boolean moveSourceArtifact( IFile file )
    {
        String ext = file.getFileExtension();

        for( String sourceExt : _moveSourceExtensions )
        {
            if( sourceExt.equalsIgnoreCase( ext ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates each missing folder between the project and the destination's parent, outermost
     * first, because a folder can only be created inside an existing one. For example,
     * /P/src/a/b/C.java starts from /P and then checks /P/src, /P/src/a and /P/src/a/b. Any
     * exception is logged and stops further creation.
     */
    private void ensureParentFolderExists( IPath destination )
    {
        try
        {
            IPath parentPath = destination.removeLastSegments( 1 );
            IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();

            if( ws.getFolder( parentPath ).exists() )
            {
                return;
            }

            String[] segments = parentPath.segments();
            int idx = parentPath.matchingFirstSegments( getProject().getFullPath() );
            IPath path = parentPath.uptoSegment( idx );

            for( int i = idx; i < segments.length; i++ )
            {
                path = path.append( segments[i] );
                IFolder folder = ws.getFolder( path );
                if( !folder.exists() )
                {
                    folder.create( false, true, null );
                }
            }
        } catch( Exception ce )
        {
            UpgradePlugin.logException( ce );
        }
    }

    /**
     * NetUI tag library descriptor names, each copied from the plugin bundle's /taglib/ entry.
     */
    private final static String[] _requiredTaglibs = new String[]
        {
            "netui-tags-databinding.tld",
            "netui-tags-html.tld",
            "netui-tags-template.tld"
        };

    /**
     * Uses web-inf, or WEB-INF when the lowercase folder is missing, and copies nothing if neither
     * exists. Only missing descriptors are created, so existing files are kept. A failure on one
     * file is logged and the remaining files are still tried.
     */
    private void addRequiredTaglibs( IProgressMonitor monitor, IProject project, IFolder folder )
    {
        IFolder webFolder = project.getFolder( folder.getProjectRelativePath().append( "web-inf" ) );

        if( !webFolder.exists() )
        {
            webFolder = project.getFolder( folder.getProjectRelativePath().append( "WEB-INF" ) );
        }

        URL root = UpgradePlugin.getDefault().getBundle().getEntry( "/taglib/" );

        if( webFolder.exists() )
        {
            for( String taglib : _requiredTaglibs )
            {
                IFile lib = webFolder.getFile( taglib );

                if( lib != null && ! lib.exists() )
                {
                    try
                    {
                        // Resolves the file name against the bundle's /taglib/ URL, for example
                        // /taglib/netui-tags-html.tld.
                        URL source = new URL( root, taglib );
                        InputStream is = source.openStream();
                        lib.create( is, true, monitor );
                    } catch( Exception e )
                    {
                        UpgradePlugin.logException( e );
                    }
                }
            }
        }
    }

}
