/*
 * Runs one test scenario for each launch of the host as an Equinox application. start finds the
 * public no-argument method named after -scenario, invokes it reflectively, and prints a PASSED or
 * FAILED line to stdout, with the stack trace on failure. It returns 0 or 1 as the exit status,
 * which RuntimeScenariosIT checks. The helpers project, file and text create and read workspace
 * resources, and check turns a false condition into an AssertionError.
 */
package upgrade81.tests;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.upgrade81.appimport.operations.IProjectImportDataModelProperties;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider;

/**
 * The tests that need the running host: the public no-argument method given with
 * -scenario (a method of this class) runs in a fresh workspace and throws on failure.
 */
public class Scenarios implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        String[] args = Platform.getApplicationArgs();
        String name = null;
        // The loop stops one short of the end so args[i + 1] always exists. If several -scenario
        // flags are given, the last one wins. If there are none, name stays null and getMethod
        // throws, which is reported as a failure.
        for (int i = 0; i < args.length - 1; i++) {
            if ("-scenario".equals(args[i])) {
                name = args[i + 1];
            }
        }
        try {
            Method scenario = getClass().getMethod(name);
            scenario.invoke(this);
            System.out.println("SCENARIO PASSED: " + name);
            return IApplication.EXIT_OK;
        } catch (Throwable t) {
            // invoke wraps what the scenario throws in an InvocationTargetException, so its cause
            // is the real failure to print.
            Throwable cause = t.getCause() != null ? t.getCause() : t;
            System.out.println("SCENARIO FAILED: " + name);
            cause.printStackTrace(System.out);
            // Any nonzero value fails the launching test.
            return Integer.valueOf(1);
        }
    }

    public void stop() {
    }

    static void check(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    static IProject project(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // getProject returns only a handle, so the project is created when missing and opened in
        // either case.
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    static IFile file(IProject project, String path, String content) throws CoreException {
        IFile file = project.getFile(path);
        // The full path is /project/seg/.../name. For "src/a/Service.jws" in p, the path
        // /p/src/a/Service.jws has 4 segments, so i goes 1 and 2, creating src and then src/a,
        // each parent before its child.
        for (int i = 1; i < file.getFullPath().segmentCount() - 1; i++) {
            IFolder folder = project.getFolder(file.getFullPath().removeFirstSegments(1).uptoSegment(i));
            if (!folder.exists()) {
                folder.create(true, true, null);
            }
        }
        // Writing and reading with ISO-8859-1 maps each char to one byte, so text returns what
        // file wrote.
        file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1)), true, null);
        return file;
    }

    static String text(IFile file) throws Exception {
        // Depth 0 resyncs only this file with the disk, so changes made outside the workspace API
        // are seen before reading.
        file.refreshLocal(0, null);
        return new String(file.getContents(true).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** The plug-in's contributions are registered, and its upgrader extension point reaches UpgradeSvc. */
    public void contributions() throws Exception {
        // Each point must hold at least one extension from the plug-in's namespace.
        String[] points = {"org.eclipse.core.runtime.applications", "org.eclipse.core.runtime.preferences",
            "org.eclipse.ui.importWizards", "org.eclipse.ui.preferencePages", "org.eclipse.ui.views",
            "org.eclipse.ui.popupMenus", "upgrade81.stubs.workspaceUpgradeParticipants",
            "com.bea.workshop.upgrade81.upgrader"};
        for (String point : points) {
            check(java.util.Arrays.stream(Platform.getExtensionRegistry().getExtensionPoint(point).getExtensions())
                .anyMatch(e -> "com.bea.workshop.upgrade81".equals(e.getNamespaceIdentifier())),
                "nothing contributed to " + point);
        }
        // The application type and each project type must have at least one importer registered.
        String[] types = {"urn:com-bea-ide:Application", "urn:com-bea-ide:project.type:WebApp",
            "urn:com-bea-ide:project.type:EJB", "urn:com-bea-ide:project.type:Java",
            "urn:com-bea-ide:project.type:Control", "urn:com-bea-ide:project.type:Schema",
            "urn:com-bea-ide:project.type:Datasync"};
        for (String type : types) {
            check(!UpgradeSvc.get().getProjectImporters(type).isEmpty(), "no project importer for " + type);
        }
        // A .jws file in a fresh project gives upgraderExists a resource of that extension to
        // match.
        IFile jws = file(project("p"), "src/a/Service.jws", "package a;\npublic class Service {\n}\n");
        check(UpgradeSvc.get().upgraderExists(jws), "no upgrader for a .jws file");
    }

    /** An application file that cannot be read fails the import instead of importing nothing. */
    public void unreadableApplicationFile() throws Exception {
        // The element is never closed, so the XML cannot be parsed.
        IFile work = file(project("p"), "Broken.work", "<application name=\"Broken\">");
        IDataModel model = DataModelFactory.createDataModel(new ProjectImportDataModelProvider());
        model.setProperty(IProjectImportDataModelProperties.WORKSHOP_APPLICATION_FILE, work.getLocation().toOSString());
        // The operation's status must be non-OK.
        check(!model.getDefaultOperation().execute(null, null).isOK(),
            "importing an application file that cannot be read reported success");
    }
}
