/*
 * Decides whether a non-empty file belongs in the web project's Java source folder, and then asks
 * the upgrade context to rename or copy it there through SCM. Both check and upgrade consult
 * shouldMoveResource. That method reads a boolean from the context's preference store and, in a
 * command-line run, lets a command-line property of the same key override it. check only logs what
 * will happen. upgrade works out the destination path and hands the operation to the context
 * rather than touching the file itself. getPreferences supplies the wizard checkbox that is bound
 * to the same key.
 */
package com.bea.workshop.upgrade81.properties;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.upgrade81.cmdline.UpgradeStarter;
import com.bea.workshop.upgrade81.wizard.UpgradeBooleanFieldEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.document.IDocumentElement;
import workshop9.filesystem.FileSvc;

/**
 * Moves or copies the properties files of a web project into its java source folder.
 */
public class PropertiesFileUpgrader implements IUpgrader 
{
	/**
	 * One key serves three uses: the preference store, the wizard field editor and the
	 * command-line property lookup, so all three must agree on it.
	 */
	private static final String PREF_MOVE_RESOURCE_BUNDLE="upgraderPrefMoveResourceBundle";

	private static final ResourceLoader _resourceLoader = 
		new ResourceLoader(PropertiesFileUpgrader.class);
	
	public boolean check(IResource resource,
			IUpgradeContext context, CheckType type) 
	{
		// Without the source-folder property, upgrade would have no destination, so nothing is
		// offered. Anything other than a file is also rejected.
		if (context.getProperty(PROP_WebProjectJavaSrcFolder) == null ||
		    resource.getType() != IResource.FILE)
			return false;
		
		// don't upgrade empty properties files
		IFile file = FileSvc.get().getIFile((org.eclipse.core.resources.IFile)resource );
		IDocument doc = DocumentSvc.get().getDocument(file.getURI());
		IDocumentElement element = doc.getRootElement();
		// A file counts as empty when its parsed document's root element has no children; empty
		// files are not offered for upgrade.
		if (element.getChildCount() > 0) {
			if (shouldMoveResource(context))
				context.logMessage(_resourceLoader.resource("resourceMovedCheckMsg", 
						new Object[] { resource.getName() }),
					IUpgradeContext.MessageType.INFO);
			else
				context.logMessage(_resourceLoader.resource("resourceCopiedCheckMsg", 
						new Object[] { resource.getName() }),
					IUpgradeContext.MessageType.INFO);
			return true;
		}

		return false;
	}


	public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) 
	{
		String srcName = (String)context.getProperty(PROP_WebProjectJavaSrcFolder);
		if (srcName == null)
			return;
		
		// Example: the project-relative path "WebContent/WEB-INF/src/msgs.properties" first loses
		// its leading segment and becomes "WEB-INF/src/msgs.properties". The src check below then
		// strips two more segments, leaving "msgs.properties", which is appended to the source
		// folder.
		IPath path = resource.getProjectRelativePath();
		// remove the first segment
		path = path.removeFirstSegments(1);		
		
		// don't want to copy to .../src/src so remove the src
		if (path.segmentCount() >= 2 && 
			path.segment(0).equalsIgnoreCase("WEB-INF")) {
			// don't want to copy to .../src/classes so remove it as well
			String segment = path.segment(1);
			// The match ignores case. Any other WEB-INF subfolder is kept, so
			// "WEB-INF/conf/a.properties" lands under the source folder as
			// WEB-INF/conf/a.properties.
			if (segment.equalsIgnoreCase("src") || segment.equalsIgnoreCase("classes"))
				path = path.removeFirstSegments(2);
		}
		
		// The source-folder property is used as a path string. makeAbsolute gives the destination
		// a leading separator before it is converted to an OS string.
		IPath dest = (new Path(srcName)).append(path);
		
		if (shouldMoveResource(context)) {
		    context.logMessage(_resourceLoader.resource("resourceMovedUpgradeMsg",
		        new Object[] { resource.getName() }),
				IUpgradeContext.MessageType.INFO);
	        // The rename is only requested here; the context carries it out.
	        context.requestSCMOperation(resource, IUpgradeContext.SCMOperation.RENAME,
	                						new Object[] { dest.makeAbsolute().toOSString() });
		}
		else {
	        context.logMessage(_resourceLoader.resource("resourceCopiedUpgradeMsg",
	                new Object[] { resource.getName() }),
	        		IUpgradeContext.MessageType.INFO);			
			context.requestSCMOperation(resource, IUpgradeContext.SCMOperation.COPY,
							new Object[] { dest.makeAbsolute().toOSString() });
		}
		
	}

	public String getName() 
	{
		return _resourceLoader.resource("upgraderName", new Object[0]);
	}

	public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) 
	{
		List<FieldEditor> prefs = new ArrayList<FieldEditor>();
		
		// An empty label takes the first cell of the parent's layout, ahead of the checkbox.
		new Label(parent, SWT.NONE);

		UpgradeBooleanFieldEditor moveResourceBundles = new UpgradeBooleanFieldEditor(PREF_MOVE_RESOURCE_BUNDLE,
				_resourceLoader.resource("preferenceTitle", new Object [0]), parent);
		Label label = new Label(parent, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The parent's preferred width, measured after the checkbox is added, becomes both the
		// width hint and the minimum width. This makes the wrapped description line up with the
		// controls above it.
		Point pt = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		gd.horizontalIndent = 10;
		gd.widthHint = pt.x;
		gd.minimumWidth = pt.x;
		gd.grabExcessHorizontalSpace = true;
		label.setLayoutData(gd);
		label.setText(_resourceLoader.resource("preferenceDescription", new Object [0]));

		// Only the checkbox is returned as a preference; the two labels are simply children of the
		// parent.
		prefs.add(moveResourceBundles);
		
		return prefs;
	}
	
	/**
	 * The result is false unless the store says otherwise. A command-line value, when present,
	 * wins. Boolean.valueOf gives true only for "true" in any case, so any other string means
	 * copy.
	 */
	private boolean shouldMoveResource(IUpgradeContext context) 
	{
		boolean move = false;
		Object store = context.getProperty(PROP_PreferenceStore);
		if (store instanceof IPreferenceStore) 
			move = ((IPreferenceStore)store).getBoolean(PREF_MOVE_RESOURCE_BUNDLE);

		if (UpgradeSvc.get().isCommandLine()) {
			String value = UpgradeStarter.getCmdLineUpgradeProperty(PREF_MOVE_RESOURCE_BUNDLE);
			if (value != null)
				move = Boolean.valueOf(value).booleanValue();
		}
		return move;
	}

}
