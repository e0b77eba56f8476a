/* Stand-in for the vendor's common WTP Java plug-in (not served by any registry): the install
   config of a facet whose libraries come from a chosen provider. */
package com.bea.workshop.common.wtp.java.core.libprov;

import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;

import java.util.ArrayList;
import java.util.List;

public class LibrariesFacetInstallConfig
{
    private final List<ILibrariesProvider> _providers = new ArrayList<ILibrariesProvider>();
    private ModifyFacetedProjectOperationConfig _parent;

    /**
     * The change this install is part of.
     */
    public ModifyFacetedProjectOperationConfig getParent()
    {
        return _parent;
    }

    public void setParent( ModifyFacetedProjectOperationConfig parent )
    {
        _parent = parent;
    }

    /**
     * The providers that can supply the libraries, in order of preference; the list is live, so
     * whoever makes the config fills it.
     */
    public List<ILibrariesProvider> getLibrariesProviders()
    {
        return _providers;
    }
}
