/* Stand-in for the vendor's common utility plug-in (not served by any registry): its
   workspace-upgrade step, which runs the participants contributed to the extension point
   upgrade81.stubs.workspaceUpgradeParticipants once the workbench has opened the workspace. */
package com.bea.workshop.common.upgrade;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;

public class WorkspaceUpgradeStartup implements IStartup
{
    public static final String EXTENSION_POINT = "upgrade81.stubs.workspaceUpgradeParticipants";

    public void earlyStartup()
    {
        for( IConfigurationElement element :
                 Platform.getExtensionRegistry().getConfigurationElementsFor( EXTENSION_POINT ) )
        {
            try
            {
                IWorkspaceUpgradeParticipant participant =
                    (IWorkspaceUpgradeParticipant) element.createExecutableExtension( "class" );
                if( participant.check() )
                {
                    participant.execute( new NullProgressMonitor() );
                }
            }
            catch( CoreException e )
            {
                Platform.getLog( Platform.getBundle( "upgrade81.stubs" ) ).log(
                    new Status( IStatus.ERROR, "upgrade81.stubs", e.getMessage(), e ) );
            }
        }
    }
}
