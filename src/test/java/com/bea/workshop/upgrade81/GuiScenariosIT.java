/*
 * Launches the assembled workbench in a separate JVM once per test. The JVM runs the GUI scenario
 * named on its command line, and the test passes when the process exits with 0 within five
 * minutes. Class setup finds an X display: the inherited DISPLAY if set, or else an Xvfb server it
 * starts and keeps in the static fields for run to use and for teardown to stop. run rebuilds the
 * scenario's workspace folder, may seed it with an old preferences file, and writes the process
 * output to a file beside it for the failure message.
 */
package com.bea.workshop.upgrade81;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the GUI scenarios of upgrade81.tests.GuiScenarios in the assembled host's workbench, each
 * in a fresh workspace. Without a DISPLAY, an Xvfb server is started on a free display number.
 */
public class GuiScenariosIT {

    private static String display = System.getenv("DISPLAY");
    private static Process xvfb;

    @BeforeClass
    public static void startDisplay() throws Exception {
        if (display != null && !display.isEmpty()) {
            return;
        }
        // Tries display numbers 90 to 139, skips any whose lock file or socket exists, and stops
        // at the first Xvfb that stays up.
        for (int n = 90; n < 140 && xvfb == null; n++) {
            if (new File("/tmp/.X" + n + "-lock").exists() || new File("/tmp/.X11-unix/X" + n).exists()) {
                continue;
            }
            Process p = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1280x900x24", "-nolisten", "tcp")
                    .redirectErrorStream(true).redirectOutput(new File("target/xvfb.log")).start();
            // Waits up to 5 seconds (50 polls of 100 ms) for the server's socket, and stops early
            // if the process dies.
            for (int i = 0; i < 50 && p.isAlive() && !new File("/tmp/.X11-unix/X" + n).exists(); i++) {
                Thread.sleep(100);
            }
            // A process that has already exited could not take the display, so the next number is
            // tried.
            if (p.isAlive()) {
                xvfb = p;
                display = ":" + n;
            }
        }
        assertTrue("no Xvfb display could be started", xvfb != null);
    }

    @AfterClass
    public static void stopDisplay() throws Exception {
        if (xvfb != null) {
            xvfb.destroy();
            xvfb.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /** Runs the scenario in a fresh workspace, holding the given 8.1 upgrade preferences if any. */
    static void run(String scenario, String... oldPreferences) throws Exception {
        File ws = RuntimeScenariosIT.delete(new File("target/gui-" + scenario).getAbsoluteFile());
        if (oldPreferences.length > 0) {
            // The file is written where the runtime keeps instance preferences, before launch, so
            // the workbench finds it at startup. Lines are joined with newlines and written as
            // ISO-8859-1, the encoding of the properties format.
            File settings = new File(ws, ".metadata/.plugins/org.eclipse.core.runtime/.settings");
            settings.mkdirs();
            Files.write(new File(settings, "com.bea.wlw.upgrade.prefs").toPath(),
                    String.join("\n", oldPreferences).getBytes(StandardCharsets.ISO_8859_1));
        }
        ProcessBuilder builder = new ProcessBuilder("java",
                "-Dupgrade81.sample=" + new File("examples/SampleApp").getAbsolutePath(),
                "-Dupgrade81.wlserver=" + new File("target/wlserver").getAbsolutePath(),
                "-cp", "target/eclipse/startup.jar", "org.eclipse.core.launcher.Main", "-configuration",
                new File("target/test-configuration").getAbsolutePath(), "-application", "upgrade81.tests.gui",
                "-data", ws.getPath(), "-consoleLog", "-scenario", scenario)
                .redirectErrorStream(true).redirectOutput(new File(ws.getPath() + ".out"));
        // The child gets the display found above, and GDK_BACKEND keeps GTK on that X display.
        builder.environment().put("DISPLAY", display);
        builder.environment().put("GDK_BACKEND", "x11");
        Process process = builder.start();
        boolean ended = process.waitFor(300, TimeUnit.SECONDS);
        if (!ended) {
            // A hung scenario is killed and waited for, so its output file is complete before it
            // is read.
            process.destroyForcibly().waitFor();
        }
        String output = new String(Files.readAllBytes(new File(ws.getPath() + ".out").toPath()),
                StandardCharsets.UTF_8);
        // Checked before the exit code, so a timeout is reported as such with the output attached;
        // exit code 0 is the scenario's pass result.
        assertTrue("timed out\n" + output, ended);
        assertEquals(output, 0, process.exitValue());
    }

    @Test
    public void importWizardImportsAndUpgrades() throws Exception {
        run("importWizard");
    }

    @Test
    public void importWizardCancelRemovesTheProjects() throws Exception {
        run("importWizardCancel");
    }

    @Test
    public void upgradeActionRunsTheUpgradeWizard() throws Exception {
        run("upgradeAction");
    }

    @Test
    public void migrateActionRunsOnlyMigrateUpgraders() throws Exception {
        run("migrateAction");
    }

    @Test
    public void preferencePageSavesAndShowsTheSettings() throws Exception {
        run("preferencePage");
    }

    @Test
    public void logViewShowsEachMessageOnce() throws Exception {
        run("logView");
    }

    @Test
    public void abortDialogStopsTheUpgrade() throws Exception {
        run("abortDialog");
    }

    @Test
    public void contributedJavaUpgraderRewritesACall() throws Exception {
        run("javaUpgraderContribution");
    }

    @Test
    public void oldPreferencesAreCarriedOverAtStartup() throws Exception {
        run("oldPreferencesCarriedOver", "upgradeProjectImportPrefix=Old_", "upgradeHarnessMessageLevel=WARNING");
    }

    @Test
    public void newRuntimeIsOfferedAsTarget() throws Exception {
        run("newRuntime");
    }
}
