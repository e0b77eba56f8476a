/*
 * Adds the sample.contributor bundle's file to the compiler's class path, the same file for
 * whatever project is upgraded. initialize leaves the compiler as it is.
 */
package sample.contributor;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

import com.bea.workshop.upgrade81.ICompilerInitializer;

import workshop9.sourceeditor.compiler.CompilerSvc;

/**
 * Puts this bundle (and so the annotation types of sample.contributor.annotations) on the
 * compiler's class path, so that the upgrade knows the annotations the 8.1 tags become.
 */
public class AnnotationTypesInitializer implements ICompilerInitializer {

    public void initialize(CompilerSvc.I compiler) {
    }

    public List<File> getClasspathContributions(IProject source) {
        try {
            return Collections.singletonList(FileLocator.getBundleFile(Platform.getBundle("sample.contributor")));
        } catch (IOException e) {
            // An IOException while locating the bundle file yields null here, not an empty list.
            return null;
        }
    }
}
