/* Stand-in for the vendor's XMLBeans plug-in (not served by any registry): the install delegate
   of the XMLBeans and XMLBeans builder facets. */
package com.bea.workshop.xmlbeans.core.internal;

import com.bea.workshop.xmlbeans.core.XMLBeansBuilderFacetConfiguration;
import com.bea.workshop.xmlbeans.core.XMLBeansPrefs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Records the XMLBeans version in the project's preferences and, for the builder facet, the
 * settings of its config (saved in the project's .settings).
 */
public final class XMLBeansFacetInstallDelegate implements IDelegate
{
    public void execute( IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor )
        throws CoreException
    {
        IEclipsePreferences node = new ProjectScope( project ).getNode( XMLBeansPrefs.NODE );
        node.put( fv.getProjectFacet().getId() + ".version", fv.getVersionString() );
        if( config instanceof XMLBeansBuilderFacetConfiguration )
        {
            IEclipsePreferences settings = ( (XMLBeansBuilderFacetConfiguration)config ).getXMLBeansPrefs().getPrefsNode();
            try
            {
                for( String key : settings.keys() )
                {
                    node.put( key, settings.get( key, "" ) );
                }
            }
            catch( BackingStoreException e )
            {
                throw new CoreException( new Status( IStatus.ERROR, XMLBeansPrefs.NODE, e.getMessage(), e ) );
            }
        }
        try
        {
            node.flush();
        }
        catch( BackingStoreException e )
        {
            throw new CoreException( new Status( IStatus.ERROR, XMLBeansPrefs.NODE, e.getMessage(), e ) );
        }
    }
}
