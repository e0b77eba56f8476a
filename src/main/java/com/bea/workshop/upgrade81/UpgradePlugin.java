package com.bea.workshop.upgrade81;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.IWlwStatus;
import com.bea.workshop.upgrade81.cmdline.UpgradeStarter;
import com.bea.workshop.upgrade81.log.UpgradeLogWriter;
import com.bea.workshop.upgrade81.views.UpgradeLogView;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.adaptor.EclipseLog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class UpgradePlugin extends AbstractUIPlugin {

	/** I18n resource loader */
	private static final ResourceLoader _resource = new ResourceLoader(UpgradePlugin.class);

    //The plugin id
    public static final String PLUGIN_ID = "com.bea.workshop.upgrade81";
    
    //The shared instance.
    private static UpgradePlugin plugin;
    
    // Resource bundle
    private ResourceBundle resourceBundle;

    /**
     * The constructor.
     */
    public UpgradePlugin() {
        super();
        // Set in the constructor so getDefault() works even before start(). stop() clears it
        // again.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // getFrameworkLog() returns null on any failure. In that case neither listener is
        // registered and harness logging is skipped.
        FrameworkLog fwl = getFrameworkLog();
        if (fwl != null) {
            ILogListener logWriter = new UpgradeLogWriter(fwl);
            // Entries logged to this plugin's log are passed to a writer built on the harness log.
            UpgradePlugin.getDefault().getLog().addLogListener(logWriter);
            // Don't attempt to bring up log view on the command line.
            if (!UpgradeSvc.get().isCommandLine()) {
                UpgradePlugin.getDefault().getLog().addLogListener(new UpgradeLogView.LogListener());
            }
        }
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After stop(), getDefault() returns null. Static helpers such as logException() and
        // getPreferences() then throw NullPointerException.
        plugin = null;
        resourceBundle = null;
    }

    /**
     * Returns the shared instance.
     */
    public static UpgradePlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not found.
     * 
     * @param key
     * @return String.
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = UpgradePlugin.getDefault().getResourceBundle();
        try {
            // With no bundle, or no entry for the key, the key itself is returned.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle() {
        try {
            // Loaded lazily and cached. If the bundle is missing, the field stays null and the
            // lookup is retried on every call.
            if (resourceBundle == null) {
                resourceBundle = ResourceBundle
                        .getBundle("com.bea.workshop.upgrade81.UpgradePluginResources");
            }
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
        return resourceBundle;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path
     * 
     * @param path The path
     * @return ImageDescriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Log an exception to the plugin's log file
     * 
     * @param e
     */
    public static void logException(Throwable e) {
        ILog logger = getDefault().getLog();
        // Logged as an ERROR status with code OK. e.getMessage() may be null and is passed through
        // to the message as is.
        UpgradeLogMsg status = new UpgradeLogMsg(IStatus.ERROR, PLUGIN_ID, IStatus.OK,
                _resource.resource("unexpectedException", new Object[] { e.getMessage() }), e);
        logger.log(status);
    }
    
    /**
     * Gets the upgrade harness preference store
     */
    public static IPreferenceStore getPreferences() {
        return getDefault().getPreferenceStore();
    }

    /**
     * Gets the harness log to write to. On the command line the log file name is
     * taken from the upgrade properties; otherwise, or if it isn't set there, it is
     * taken from the preference store.
     * 
     * @return a log on that file, or null if it can't be created
     */
    private FrameworkLog getFrameworkLog()
    {
        try {
            String logFileName = null;
            // A command-line property takes precedence. The preference store is used only when the
            // property is absent.
            if ( UpgradeSvc.get().isCommandLine()) {
                logFileName = UpgradeStarter.getCmdLineUpgradeProperty("upgradeHarnessLogFile");
            }
            if (logFileName == null) {
                logFileName = UpgradePlugin.getDefault().getPreferenceStore().getString("upgradeHarnessLogFile");
            }
            File logFile = new Path(logFileName).toFile();
            return new EclipseLog(logFile);
        } catch (Exception e) {
            // Any failure is printed and logged but not rethrown, so start() continues without a
            // harness log.
            e.printStackTrace();
            UpgradePlugin.logException(e);
        }
        return null;
    }

    // Needed class since IStatus is an interface
    private static class UpgradeLogMsg extends Status implements IWlwStatus {
        public UpgradeLogMsg(int severity, String pluginId, int status, String message, Throwable exception) {
            super(severity, pluginId, status, message, exception);
        }
        public boolean isFatal() {
            return false;
        }
    }

}
