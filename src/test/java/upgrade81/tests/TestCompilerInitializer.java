package upgrade81.tests;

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
 * Puts this bundle (and so the annotation types of upgrade81.tests.annotations) on the compiler's
 * class path, the way a contributing plug-in makes its annotation types known to the upgrade.
 */
public class TestCompilerInitializer implements ICompilerInitializer {

    public void initialize(CompilerSvc.I compiler) {
    }

    public List<File> getClasspathContributions(IProject source) {
        try {
            return Collections.singletonList(FileLocator.getBundleFile(Platform.getBundle("upgrade81.tests")));
        } catch (IOException e) {
            return null;
        }
    }
}
