package com.bea.workshop.upgrade81.prefs;

import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.wizard.UpgradePreferencePage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Class to initialize default preference values.
 * <p>
 * Preference initializers contributed to the upgrader extension point are
 * invoked in the extension order produced by the platform.
 * </p>
 * 
 * <b>Note:</b>expected format would be as follows (applying example IDs):
 * <pre>
 * &lt;extension
 *  point="com.bea.workshop.upgrade81.upgrader"&gt;
 * &lt;preference-initializer
 *  class="com.bea.workshop.upgrade81.prefs.UpgradePreferenceInitializer"/&gt;
 * &lt;/extension&gt;
 * </pre>
 * 
 */

public class UpgradePreferenceInitializer extends AbstractPreferenceInitializer {  
	@Override
	
    public void initializeDefaultPreferences() {
        // Defaults are written to the default scope under the plugin's bundle symbolic name.
        // Values set in the instance scope therefore still take precedence.
        IEclipsePreferences node = new DefaultScope().getNode(UpgradePlugin.getDefault().getBundle().getSymbolicName());            
        node.putBoolean(UpgradePreferences.PREFS_ABORT_ON_ERROR, false);            
        node.putBoolean(UpgradePreferences.PREFS_SHOW_ABORT_DIALOG, false);
        node.put(UpgradePreferences.PREFS_MESSAGE_LEVEL, UpgradePreferences.PREFS_INFO_LEVEL);
        node.putBoolean(UpgradePreferences.PREFS_REPORT_ONLY, false);
        // The upgrade log sits beside the platform log. Dropping the last segment leaves the log's
        // directory, e.g. ".../.metadata/.log" becomes ".../.metadata/upgrade.log".
        String logName = Platform.getLogFileLocation().removeLastSegments(1).append("upgrade.log").toOSString();
        node.put(UpgradePreferences.PREFS_LOG_FILE, logName);
        // By default, only the dialog section named by the harness preference title is expanded.
        node.put(UpgradePreferences.PREFS_DIALOG_EXPANDED_SECTIONS, UpgradePreferencePage.HARNESS_PREFERENCE_TITLE);
        /*
         * Look for extensions and process them as necessary
         */
        processExtensions();
    }
    
    /*
     * Process the upgrader extension points looking for preference initializers
     */
    private void processExtensions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Contributed initializers run after the built-in defaults above. Any value they write to
		// the same node replaces those defaults.
		IExtensionPoint point = registry.getExtensionPoint("com.bea.workshop.upgrade81", "upgrader");
		IExtension[] extensions = point.getExtensions();

		for (IExtension extension : extensions) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				/*
				 * If a preference initializer is found, create it from its class
				 * attribute and invoke it if possible.
				 */
				if ( "preference-initializer".equals( element.getName() ) ) { //$NON-NLS-1$
					try {
						// A new instance of each contributed class is created on every call. A
						// class that fails to load, or that does not extend
						// AbstractPreferenceInitializer, is logged and skipped, and the remaining
						// elements still run.
						Object o = element.createExecutableExtension("class");
						if ( o instanceof AbstractPreferenceInitializer ) {
							((AbstractPreferenceInitializer)o).initializeDefaultPreferences();
						} else {
							UpgradePlugin.logException( new IllegalArgumentException("The specifed initializer class does not extend AbstractPreferenceInitializer") );
						}
					} catch (CoreException ce) {
						UpgradePlugin.logException( ce );
					}
				}
			}			
		}
	}
}
