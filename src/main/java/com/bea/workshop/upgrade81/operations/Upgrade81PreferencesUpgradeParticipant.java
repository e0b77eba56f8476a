package com.bea.workshop.upgrade81.operations;

import com.bea.workshop.common.upgrade.IWorkspaceUpgradeParticipant;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This participant will read any 8.1 plugin preference settings and associate them with the 8.1
 * upgrade classes.
 * <p>
 * This is all due to a change in the name of the
 * prefs path.
 */
public final class Upgrade81PreferencesUpgradeParticipant implements
		IWorkspaceUpgradeParticipant {

	private static final String OLD_UPGRADE_PREFS_FILENAME = "com.bea.wlw.upgrade.prefs";
	private static final String NEW_UPGRADE_PREFS_FILENAME = "com.bea.workshop.upgrade81.prefs";
	private static final String UPGRADE_PREFS_DIR = ".metadata/.plugins/org.eclipse.core.runtime/.settings";

	/*
	 * This check is only true if an 8.1 upgrade
	 * preference file is found.
	 */
	public boolean check() {
		// Paths are resolved relative to the workspace root location. This participant applies
		// only while the prefs file under the old plugin id is still present.
		File wsdir = getWorkspaceLocation();
		File uprefsdir = new File(wsdir, UPGRADE_PREFS_DIR);
		File uprefsfile = new File(uprefsdir, OLD_UPGRADE_PREFS_FILENAME);

		return uprefsfile.exists();
	}

	/**
	 * Any upgrade preference settings stored locally will be loaded into
	 * the plugin preference store.
	 */
	public void execute(final IProgressMonitor monitor) throws CoreException {
		File wsdir = getWorkspaceLocation();
		File uprefsdir = new File(wsdir, UPGRADE_PREFS_DIR);
		File uprefsfile = new File(uprefsdir, OLD_UPGRADE_PREFS_FILENAME);
		File newpurefs = new File(uprefsdir, NEW_UPGRADE_PREFS_FILENAME);

		/*
		 * first, we need to rename the pref file as it is named according to
		 * the old plugin id. Do an explicit rename if necessary here:
		 */
		if (uprefsfile.exists()) {
			// The file is renamed to the new plugin id's name before it is read. On a later run
			// the old file is gone, and the already renamed file is read directly.
			uprefsfile.renameTo(newpurefs);
		}

		/*
		 * Now, we can tap into the plugin preferences. Read in the prefs file
		 * and set them in the store.
		 */
		IPreferenceStore store = UpgradePlugin.getDefault()
				.getPreferenceStore();
		Properties propfile = new Properties();

		try {
			// If the renamed file does not exist, this open fails. The IOException is then
			// rethrown as an ERROR CoreException carrying the original exception.
			FileInputStream fio = new FileInputStream(newpurefs);
			propfile.load(fio);
			Set keys = propfile.keySet();
			Iterator it = keys.iterator();
			// Every key in the file is copied into the plugin store as a string, replacing any
			// value the store already holds for that key.
			while (it.hasNext()) {
				String key = (String) it.next();
				store.setValue(key, propfile.getProperty(key));
			}
			fio.close();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.bea.workshop.upgrade81", 0, e.getLocalizedMessage(), e));
		}
	}

	/**
	 * Return the location of the current workspace
	 * 
	 * @return java.io.File representation of the resource root location
	 */
	private static File getWorkspaceLocation() {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		// The workspace root's file-system location is the base for the relative settings
		// directory.
		return ws.getRoot().getLocation().toFile();
	}
}
