package com.bea.workshop.upgrade81.appimport.operations;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * This interface abstracts the context in which the import operation is performed. It keeps track of the projects
 * registered for import and performs the operations on them.
 * 
 */
public interface IProjectImportContext 
{
	/**
	 * Projects are registered first. The import, close, open, delete and refresh operations then
	 * act on the registered set.
	 */
	public boolean registerImportProject(IProject importProject);
	
	public void clearAllRegisterImports();
	
	public boolean unregisterImportProject(IProject importProject);
	
	public IStatus performProjectImport(IProgressMonitor monitor, IAdaptable info);
	
	public IStatus closeProjects(IProgressMonitor monitor);
	
	public IStatus openProjects(IProgressMonitor monitor);
	
	public IStatus deleteProjects(IProgressMonitor monitor);
	
	public IStatus deleteImportedProjects(IProgressMonitor monitor);
	
	public IStatus refreshProjects(IProgressMonitor monitor);

	public List<IProject> getProjectImportList(boolean removeExistingProjects);
	
	public boolean earCreated();
}
