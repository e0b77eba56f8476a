package upgrade81.tests;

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

/** A web project upgrader of the tests: schedules every .tld file of the project for deletion. */
public class TldDeletingUpgrader implements IUpgrader {

    public boolean check(IResource resource, IUpgradeContext context, CheckType type) {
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
        for (IResource r : container.members()) {
            if (r instanceof IContainer) {
                requestTldDeletes((IContainer) r, context);
            } else if ("tld".equals(r.getFileExtension())) {
                context.requestSCMOperation(r, IUpgradeContext.SCMOperation.DELETE);
            }
        }
    }

    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {
    }

    public String getName() {
        return getClass().getName();
    }

    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.emptyList();
    }
}
