/*
 * Launches the host as a separate Java process for each scenario and fails the JUnit test when
 * that process exits with a nonzero status. run empties a workspace folder of its own for the
 * scenario and starts the launcher with -scenario naming the method to run. It reads the merged
 * output, then waits for the exit code; the output becomes the assertion message, so a failure
 * shows the scenario's log.
 */
package com.bea.workshop.upgrade81;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs the scenarios of upgrade81.tests.Scenarios inside the assembled host, each in a fresh
 * workspace.
 */
public class RuntimeScenariosIT {

    /** Deletes the folder and everything in it, if it exists; returns it. */
    public static File delete(File dir) throws IOException {
        if (dir.exists()) {
            // Reverse path order puts every entry ahead of the folder holding it (for example
            // "d/x" sorts before "d"), so each folder is already empty when its delete runs.
            Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        return dir;
    }

    static String run(String scenario) throws Exception {
        File ws = delete(new File("target/scenario-" + scenario).getAbsoluteFile());
        Process process = new ProcessBuilder("java", "-cp", "target/eclipse/startup.jar",
                "org.eclipse.core.launcher.Main", "-configuration",
                new File("target/test-configuration").getAbsolutePath(), "-application",
                "upgrade81.tests.scenarios", "-data", ws.getPath(), "-consoleLog", "-scenario", scenario)
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe; stderr is
        // merged into it.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    @Test
    public void contributionsReachTheUpgradeService() throws Exception {
        run("contributions");
    }

    @Test
    public void unreadableApplicationFileFailsTheImport() throws Exception {
        run("unreadableApplicationFile");
    }
}
