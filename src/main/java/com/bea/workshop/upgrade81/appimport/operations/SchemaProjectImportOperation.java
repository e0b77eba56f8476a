/*
 * Prepares an imported 8.1 schema project once the inherited utility-project preparation has
 * returned OK. It copies the old project's imports into a schemas folder, installs the XMLBeans
 * and XMLBeans builder facets at versions chosen for the WebLogic runtime, and then turns off XSD
 * validation. The superclass pre-execute also calls preCopy81ImportsAsNeeded. By dynamic dispatch
 * that call reaches this override, so the schema copy path runs inside that step as well as here.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.wls.core.WlsRuntimeUtil;
import com.bea.workshop.xmlbeans.core.XMLBeansBuilderFacet;
import com.bea.workshop.xmlbeans.core.XMLBeansBuilderFacetConfiguration;
import com.bea.workshop.xmlbeans.core.XMLBeansFacet;
import com.bea.workshop.xmlbeans.core.XMLBeansPrefs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

public class SchemaProjectImportOperation extends UtilityProjectImportOperation
{
    /**
     * Fully qualified class name of the WTP XSD validator, used as the id that disableValidation
     * switches off.
     */
    private static final String XSD_VALIDATOR = "org.eclipse.wst.xsd.ui.internal.validation.Validator";

    public SchemaProjectImportOperation( IDataModel model )
    {
        super( model );
    }

    /**
     * Creates the schemas folder on disk when it is absent. Copying happens only when the helper
     * reports pending imports and the 8.1 project type is the schema type, so other types leave
     * the folder empty. The refresh at the end runs in every case and makes files written straight
     * to disk visible to the workspace.
     */
    public void preCopy81ImportsAsNeeded( IProject project ) throws CoreException
    {
        // Copy the 8.1 imports of a schema project into its schemas folder
        // if they still need to be copied.
        IDataModel dm = getDataModel();
        String workFile = dm.getStringProperty( "IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE" );
        ProjectImportDataModelProvider.WorkspaceHelper workhelper = new ProjectImportDataModelProvider.WorkspaceHelper( workFile );

        String prjpath = project.getLocation().toOSString();
        // Built from the OS location, so mkdir and the copy act on the file system rather than
        // through workspace resources.
        IPath prjsrcpath = new Path( prjpath + "/schemas" );
        if( ! prjsrcpath.toFile().exists() )
        {
            prjsrcpath.toFile().mkdir();
        }

        String prjname = model.getStringProperty( IProjectImportDataModelProperties.PROJECT_SOURCE_NAME );
        if( workhelper.needToCopyImports( prjname ) )
        {
            String type = workhelper.getProjectType( prjname );
            if( type.equals( "urn:com-bea-ide:project.type:Schema" ) )
            {
                workhelper.copy81ImportsToNewProject( prjname, prjsrcpath.toOSString() );
            }
        }
        // The last segment is "schemas", so this refreshes that project folder and everything
        // below it.
        project.getFolder( prjsrcpath.lastSegment() ).refreshLocal( IResource.DEPTH_INFINITE, null );
    }

    /**
     * All work happens only after an OK superclass status. A CoreException from any step is logged
     * and skips the steps after it, but the superclass status is still returned, so a failed facet
     * install does not fail the operation.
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

                // Both facets default to their latest versions. A runtime whose version string is
                // exactly "9.2" pins both to 2.1, and any other string keeps the latest.
                IProjectFacetVersion xmlBeans = XMLBeansFacet.FACET.getLatestVersion();
                IProjectFacetVersion xmlBeansBuilder = XMLBeansBuilderFacet.FACET.getLatestVersion();

                IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent( fproj );
                if ( wlsRuntime.getRuntimeComponentVersion().getVersionString().equals( "9.2" ) )
                {
                    xmlBeans = XMLBeansFacet.FACET.getVersion("2.1");
                    xmlBeansBuilder = XMLBeansBuilderFacet.FACET.getVersion("2.1");
                }

                // Each facet is installed only when that exact version is missing, so a project
                // that already has it is left alone.
                if( ! fproj.hasProjectFacet( xmlBeans ) )
                {
                    fproj.installProjectFacet( xmlBeans, null, null );
                }

                if (! fproj.hasProjectFacet(xmlBeansBuilder ) )
                {
                    // Create a config, update prefs to prevent downloading of remotes, then do the install.
                    XMLBeansBuilderFacetConfiguration config = new XMLBeansBuilderFacetConfiguration();
                    XMLBeansPrefs xmlPrefs = config.getXMLBeansPrefs();
                    IEclipsePreferences prefs = xmlPrefs.getPrefsNode();
                    prefs.put("uri-resolution", "no-download");
                    // The builder facet receives the adjusted configuration, so its preference
                    // change applies at install time.
                    fproj.installProjectFacet(xmlBeansBuilder, config, null);
                }
                // Disable the XSD validator for this project.
                disableValidation( project, XSD_VALIDATOR );
            } catch( CoreException ce )
            {
                UpgradePlugin.logException( ce );
            }
        }
        return status;
    }

}
