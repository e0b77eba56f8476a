/* Stand-in for the vendor's XMLBeans plug-in (not served by any registry): the XMLBeans build
   settings of a project (e.g. uri-resolution). */
package com.bea.workshop.xmlbeans.core;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class XMLBeansPrefs
{
    /** The node the settings are saved under in a project's preferences. */
    public static final String NODE = "com.bea.workshop.xmlbeans.core";

    private final IEclipsePreferences _node;

    public XMLBeansPrefs( IEclipsePreferences node )
    {
        _node = node;
    }

    public IEclipsePreferences getPrefsNode()
    {
        return _node;
    }
}
