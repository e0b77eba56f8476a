/* Stand-in for the vendor's common utility plug-in (not served by any registry): a file copy that
   keeps the workspace in step when the destination lies inside it. */
package com.bea.workshop.common.util.fileio;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class EclipseFileUtil
{
    private EclipseFileUtil()
    {
    }

    /**
     * Copies the file src over dest (its folder is made if missing). When dest is a workspace
     * file, the workspace is refreshed so that it sees the new contents.
     */
    public static void copyFile( File src, File dest ) throws IOException
    {
        FileUtil.copy( src, dest );
        try
        {
            IFile[] files = ResourcesPlugin.getWorkspace().getRoot()
                .findFilesForLocationURI( dest.getAbsoluteFile().toURI() );
            for( IFile file : files )
            {
                file.getParent().refreshLocal( IResource.DEPTH_ONE, null );
            }
        }
        catch( CoreException e )
        {
            throw new IOException( e.getMessage(), e );
        }
        catch( IllegalStateException e )
        {
            // No workspace (plain Java use): there is nothing to refresh.
        }
    }
}
