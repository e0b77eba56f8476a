/*
 * Schedules every file named greeting.tld in a project for deletion, and does so during the check
 * phase; upgrade itself changes nothing. check accepts only project resources. It walks the
 * project's folders to any depth and asks the upgrade context for an SCM delete on each match. A
 * CoreException from listing members is rethrown unchecked.
 */
package sample.contributor;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

import com.bea.workshop.upgrade81.IUpgrader;

/**
 * A web project upgrader: the greeting tag library is found by its URN once upgraded, so the
 * project's 8.1 copies of greeting.tld are scheduled for deletion (and the plug-in's JSP taglib
 * upgrader then points the pages' taglib directives at the URN).
 */
public class GreetingTldUpgrader implements IUpgrader {

    private static final String TLD_NAME = "greeting.tld";

    public boolean check(IResource resource, IUpgradeContext context, CheckType type) {
        // Files and folders passed on their own return false before any deletion is requested.
        if (resource.getType() != IResource.PROJECT) {
            return false;
        }
        try {
            requestTldDeletes((IProject) resource, context);
        } catch (CoreException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void requestTldDeletes(IContainer container, IUpgradeContext context) throws CoreException {
        // Folders are searched to any depth. The match is on the exact file name only, so a
        // greeting.tld in any folder is requested for deletion.
        for (IResource r : container.members()) {
            if (r instanceof IContainer) {
                requestTldDeletes((IContainer) r, context);
            } else if (TLD_NAME.equals(r.getName())) {
                context.requestSCMOperation(r, IUpgradeContext.SCMOperation.DELETE);
            }
        }
    }

    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {
    }

    public String getName() {
        // The fully qualified class name serves as the upgrader's name.
        return getClass().getName();
    }

    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.emptyList();
    }
}
