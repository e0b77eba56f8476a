/* Stand-in for the vendor's common WTP Java plug-in (not served by any registry): a way of
   supplying a facet's libraries. */
package com.bea.workshop.common.wtp.java.core.libprov;

public interface ILibrariesProvider
{
    String getId();

    /**
     * The provider this one extends, or null for a root provider.
     */
    ILibrariesProvider getBaseProvider();
}
