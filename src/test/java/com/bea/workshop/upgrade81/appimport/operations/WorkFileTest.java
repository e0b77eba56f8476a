/*
 * Reads the same sample application file in two ways: through WorkspaceHelper as the import does,
 * and directly through a PreferencesNode tree. The first test checks the application name, project
 * order, types, paths, source paths and the derived ear name. The second checks that children keep
 * file order, that a reload drops edits, and that a save followed by a load keeps keys and order.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

import workshop9.util.PreferencesNode;

import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider.ControlProject;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider.Project;
import com.bea.workshop.upgrade81.appimport.operations.ProjectImportDataModelProvider.WorkspaceHelper;

/**
 * Reads an 8.1 application file the way the import does.
 */
public class WorkFileTest {

    private static final String WORK = "src/test/resources/workfile/Shop.work";

    @Test
    public void workspaceHelperReadsProjectsAndTheirSettings() {
        WorkspaceHelper helper = new WorkspaceHelper(WORK);

        assertEquals("Shop", helper.getAppName());
        // Expected in the file's order, not sorted.
        assertArrayEquals(new String[] {"web", "Shop", "ctrl"}, helper.getProjectNames());
        assertEquals("urn:com-bea-ide:project.type:WebApp", helper.getProjectType("web"));
        assertEquals("./web", helper.getProjectPath("web"));
        assertTrue(helper.needToCopyImports("Shop"));

        List<Project> projects = helper.getProjects();
        assertEquals("${project.dir}/src;${project.dir}/gen", projects.get(0).getSourcePaths());
        assertTrue(projects.get(2) instanceof ControlProject);
        // the application name clashes with a project's
        assertEquals("Ear_Shop", helper.getEarName());
    }

    @Test
    public void buildOrderNodesKeepTheFileOrder() throws Exception {
        PreferencesNode root = new PreferencesNode(null, "application");
        root.setBackingStore(new File(WORK), false);
        root.load(new File(WORK));

        Preferences build = root.node("components").node("com.bea.ide.workspace.IWorkspace").node("ApplicationBuild");
        // File order "2" then "1" is kept because childrenNames returns the insertion order of the
        // node's own map instead of a sorted list.
        assertArrayEquals(new String[] {"2", "1"}, build.childrenNames());
        assertEquals("ctrl", build.node("2").get("project", null));
        assertEquals("store", root.node("projects/web").get("contextPath", null));
        // nodeExists only looks and creates nothing.
        assertFalse(root.node("projects").node("web").nodeExists("nothing"));

        // loaded again, the nodes already asked for give way to the file's
        root.node("projects/web").put("contextPath", "changed");
        // load clears the keys and removes each existing child, so node("projects/web") afterwards
        // yields a node rebuilt from the file and the "changed" value is gone.
        root.load(new File(WORK));
        assertEquals("store", root.node("projects/web").get("contextPath", null));

        // written back and read again, the tree is the same
        File copy = File.createTempFile("Shop", ".work");
        copy.deleteOnExit();
        // The root is named "application", so it is written as an application element whose name
        // attribute comes from the root's "name" key.
        root.save(copy);
        PreferencesNode again = new PreferencesNode(null, "application");
        again.load(copy);
        // The document element's name attribute becomes a key of the root again.
        assertEquals("Shop", again.get("name", null));
        assertEquals("dist", again.node("projects/ctrl/components/workshop.workspace.project.build.ControlBuilderPrefs")
            .get("deliverable.output.directory", null));
        assertArrayEquals(new String[] {"web", "Shop", "ctrl"}, again.node("projects").childrenNames());
        // A key set on one project must not appear on a sibling.
        assertNull(again.node("projects/Shop").get("contextPath", null));
    }
}
