/* Stand-in for the vendor's XMLBeans plug-in (not served by any registry): the install config of
   the XMLBeans builder facet. */
package com.bea.workshop.xmlbeans.core;

import org.eclipse.core.internal.preferences.EclipsePreferences;

/**
 * Holds the settings to give the project, in a node of its own that is kept in memory; the
 * facet's install delegate copies them into the project's preferences.
 */
public class XMLBeansBuilderFacetConfiguration
{
    private final XMLBeansPrefs _prefs = new XMLBeansPrefs( new EclipsePreferences() );

    public XMLBeansPrefs getXMLBeansPrefs()
    {
        return _prefs;
    }
}
