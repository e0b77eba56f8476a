/*
 * Checks that UpgradeTask.execute throws a BuildException with the expected message even though
 * every other setting is in place: an Eclipse home holding an empty startup.jar, a data folder and
 * an existing application file.
 */
package com.bea.workshop.upgrade81.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Test;

public class UpgradeTaskTest {

    @Test
    public void refusesToStartWithoutWeblogicHome() throws Exception {
        File dir = new File("target/upgradetask");
        File home = new File(dir, "eclipse");
        home.mkdirs();
        // createNewFile leaves existing files alone, so the test can run again over the same
        // target folder.
        new File(home, "startup.jar").createNewFile();
        File work = new File(dir, "App.work");
        work.createNewFile();

        UpgradeTask task = new UpgradeTask();
        task.setProject(new Project());
        task.setData(dir);
        task.setEclipseHome(home);
        task.setWlwApplication(work);
        try {
            task.execute();
            fail("the task started without a weblogic home");
        } catch (BuildException e) {
            assertEquals("Must set weblogicHome", e.getMessage());
        }
    }
}
