/*
 * Implements Eclipse's IResourceTree with no effect: each void callback is empty and ignores its
 * arguments, and each query returns a fixed false or zero, so nothing is recorded, moved or
 * deleted.
 */
package com.bea.workshop.upgrade81;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.IResourceTree;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * An IResourceTree whose operations do nothing.
 */
public class UpgradeResourceTree implements IResourceTree {

    public void addToLocalHistory( IFile file )
    {
    }

    /**
     * Returns false for any resource and depth, so callers are always told the resource is out of
     * sync.
     */
    public boolean isSynchronized( IResource toSync, int depth )
    {
        return false;
    }

    /**
     * Returns 0 without reading the file; getTimestamp below does the same.
     */
    public long computeTimestamp( IFile file )
    {
        return 0;
    }

    public long getTimestamp( IFile file )
    {
        return 0;
    }

    public void updateMovedFileTimestamp( IFile file, long timestamp )
    {
    }

    /**
     * The status is discarded, so failures reported here are not recorded.
     */
    public void failed( IStatus status )
    {
    }

    public void deletedFile( IFile file )
    {
    }

    public void deletedFolder( IFolder folder )
    {
    }

    public void deletedProject( IProject project )
    {
    }

    public void movedFile( IFile source, IFile destination )
    {
    }

    public void movedFolderSubtree( IFolder source, IFolder destination )
    {
    }

    /**
     * Returns false, the IResourceTree signal that the move did not succeed.
     */
    public boolean movedProjectSubtree( IProject sourceProject, IProjectDescription destinationDescription )
    {
        return false;
    }

    /**
     * This and the standard move and delete methods after it leave every file, folder and project
     * where it is.
     */
    public void standardDeleteFile( IFile file, int updateFlags, IProgressMonitor monitor )
    {
    }

    public void standardDeleteFolder( IFolder folder, int updateFlags, IProgressMonitor monitor )
    {
    }

    public void standardDeleteProject( IProject project, int updateFlags, IProgressMonitor monitor )
    {
    }

    public void standardMoveFile( IFile source, IFile destination, int updateFlags, IProgressMonitor monitor )
    {
    }

    public void standardMoveFolder( IFolder source, IFolder destination, int updateFlags, IProgressMonitor monitor )
    {
    }

    public void standardMoveProject( IProject source, IProjectDescription destination, int updateFlags, IProgressMonitor monitor )
    {
    }

}
