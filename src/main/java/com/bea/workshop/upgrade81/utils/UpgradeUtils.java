/*
 * Static helpers for upgraders working with faceted projects. One builds an operation config that
 * describes the project's current facets plus a single action, targeted at the project's primary
 * runtime. The other picks a libraries provider from a facet install config by following each
 * provider's base-provider chain to its root.
 */
package com.bea.workshop.upgrade81.utils;

import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;
import com.bea.workshop.common.wtp.java.core.libprov.ILibrariesProvider;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesFacetInstallConfig;
import com.bea.workshop.common.wtp.java.core.libprov.LibrariesProviderFramework;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Some useful utility methods for upgraders.
 *
 */
public class UpgradeUtils 
{
	/**
	 * Creates a ModifyFacetedProjectOperationConfig object for performing the given
	 * facet action on the given project.
	 */
	static public ModifyFacetedProjectOperationConfig createModifyFacetedProjectOperationConfig(
			IFacetedProject.Action action, IFacetedProject fproj) 
	{
		ModifyFacetedProjectOperationConfig config = new ModifyFacetedProjectOperationConfig();

		
		Set<IProjectFacetVersion> installedFacets = fproj.getProjectFacets();
		Set<IProjectFacetVersion> facetSet= new HashSet<IProjectFacetVersion>();
		
		// The installed facets are copied into a new set, so adding the action's version does not
		// change the set the project returned. Because it is a HashSet, a version that is already
		// installed is not added twice.
		facetSet.addAll(installedFacets);
		facetSet.add(action.getProjectFacetVersion());
		
		config.setProjectFacets(facetSet);
		
		Set<IFacetedProject.Action> actionSet = new HashSet<IFacetedProject.Action>();
		actionSet.add(action);
		config.setActions(actionSet);
		
		Set<IRuntime> runtimes = new HashSet<IRuntime>();
		runtimes.add(fproj.getPrimaryRuntime());
		config.setTargetedRuntimes(runtimes);	
		return config;
	}
	
	/*
	 * Gets the library provider for the given facet config.  If useExpanded is true
	 * then look first for the expanded j2ee library provider
	 */
	static public ILibrariesProvider getLibrariesProvider( 
			LibrariesFacetInstallConfig config,
			boolean useExpanded) 
	{
		List<ILibrariesProvider> libProviders = config.getLibrariesProviders();

		// When no providers are configured, the provider registered under the plain j2ee id is
		// returned, whatever useExpanded is.
		if (libProviders.isEmpty())
			return LibrariesProviderFramework.getProvider("j2ee-library-provider");

		for (ILibrariesProvider libProvider : libProviders) {
			ILibrariesProvider origLibProvider = libProvider;
			// Matching uses the root of the base chain, but the list entry itself is returned.
			// Example: with useExpanded true, a provider A whose root base has the expanded id
			// returns A, not its base.
			while (libProvider.getBaseProvider() != null)
				libProvider = libProvider.getBaseProvider();
			
			if (!useExpanded) {
				if (libProvider.getId().equals("j2ee-library-provider"))
					return origLibProvider ;
			}
			else {
				if (libProvider.getId().equals("expanded-j2ee-library-provider")
						|| libProvider.getId().equals("downloadable-libraries-provider"))
					return origLibProvider;
			}
		}
		
		// When nothing matches, the first provider in the list is returned.
		return libProviders.iterator().next();
	}
	
}
