/*
 * Base for upgraders that rewrite one Java source file. The resource-level upgrade builds a
 * JavaDocument, lets the subclass queue edits through the abstract upgrade, then saves them in one
 * commit. Resources that are not files, or files not recognized as compilation units, are skipped;
 * check accepts every resource.
 */
package com.bea.workshop.upgrade81.java;

import com.bea.workshop.upgrade81.IUpgrader;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public abstract class JavaUpgrader implements IUpgrader {

    protected static final String DOT = ".";

    public abstract void upgrade(IUpgradeContext context, JavaDocument doc);

    @Override
    public boolean check(IResource resource, IUpgradeContext context, CheckType type) {
        return true;
    }

    @Override
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {
        if (!(resource instanceof IFile)) {
            return;
        }

        try {
            // A null result means the file was not recognized as a Java compilation unit, so
            // nothing is parsed.
            ICompilationUnit cu = JavaCore.createCompilationUnitFrom((IFile) resource);
            if (cu == null) {
                return;
            }

            JavaDocument doc = new JavaDocument(cu);
            upgrade(context, doc);
            doc.saveChanges();
        } catch (Throwable t) {
            // Any failure from parsing, the subclass edits or saving is passed to the context and
            // not rethrown; firstUpdate is not used here.
            context.logException(t);
        }
    }

    @Override
    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.emptyList();
    }

}
