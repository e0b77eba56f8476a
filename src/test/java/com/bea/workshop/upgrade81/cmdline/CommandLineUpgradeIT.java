/*
 * Runs examples/build.xml with the ant command in a child process and checks the workspace it
 * leaves behind, once for the sample application and once for a file that is not an application.
 * ant appends each run's output to the output field, which serves as the failure message. JUnit
 * makes a new instance per test, so the text belongs to the current test alone. Workspaces live
 * under target and are deleted before each run.
 */
package com.bea.workshop.upgrade81.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.bea.workshop.upgrade81.RuntimeScenariosIT;

/**
 * Runs the README's start command (examples/build.xml: UpgradeTask forking the assembled Eclipse
 * home with the upgradeStarter application) and checks what it leaves in the workspace.
 */
public class CommandLineUpgradeIT {

    private final File examples = new File("examples").getAbsoluteFile();

    private final StringBuilder output = new StringBuilder();

    /**
     * Builds ant -f <examples/build.xml> followed by the arguments, so ant("-Dworkspace=/w") runs
     * ant -f .../examples/build.xml -Dworkspace=/w. The output is read to its end before waitFor
     * so the child cannot block on a full pipe, and the exit code is returned.
     */
    private int ant(String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "ant";
        command[1] = "-f";
        command[2] = new File(examples, "build.xml").getPath();
        System.arraycopy(args, 0, command, 3, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output.append(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return process.waitFor();
    }

    private static String read(File dir, String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Deletes target/<name> and returns its absolute path without creating it; the build, or the
     * test itself, makes the folder.
     */
    private static File emptyDir(String name) throws IOException {
        return RuntimeScenariosIT.delete(new File("target", name).getAbsoluteFile());
    }

    @Test
    public void importsAndUpgradesTheSampleApplication() throws Exception {
        File ws = emptyDir("it-sample-workspace");
        // A zero exit code alone does not show the upgrade ran, so the workspace content is
        // checked below.
        assertEquals(output.toString(), 0, ant("-Dworkspace=" + ws));

        // the EAR and one project per 8.1 project, named with the customization's prefix
        for (String project : new String[] {"Up_SampleApp", "Up_web", "Up_util", "Up_controls", "Up_ejbs", "Up_schemas"}) {
            assertTrue(project, new File(ws, project + "/.project").exists());
        }
        // Each project's facet file shows what kind it became: web, EJB or schema.
        assertTrue(read(ws, "Up_web/.settings/org.eclipse.wst.common.project.facet.core.xml")
                .contains("<installed facet=\"jst.web\""));
        assertTrue(new File(ws, "Up_web/WebContent/WEB-INF/web.xml").exists());
        assertTrue(new File(ws, "Up_util/src/a/Names.java").exists());
        assertTrue(read(ws, "Up_ejbs/.settings/org.eclipse.wst.common.project.facet.core.xml")
                .contains("<installed facet=\"jst.ejb\""));
        assertTrue(read(ws, "Up_schemas/.settings/org.eclipse.wst.common.project.facet.core.xml")
                .contains("<installed facet=\"xmlbeans\""));
        assertTrue(new File(ws, "Up_schemas/schemas/greeting.xsd").exists());

        // EAR descriptors: the 8.1 application.xml's roles and context root, the converted
        // weblogic-application.xml merged in
        String appXml = read(ws, "Up_SampleApp/EarContent/META-INF/application.xml");
        assertTrue(appXml, appXml.contains("<context-root>sample</context-root>"));
        assertTrue(appXml, appXml.contains("<description>Administrators of the sample</description>"));
        assertTrue(appXml, appXml.contains("<role-name>user</role-name>"));
        String wlsXml = read(ws, "Up_SampleApp/EarContent/META-INF/weblogic-application.xml");
        assertTrue(wlsXml, wlsXml.contains("<listener-class>sample.AppListener</listener-class>"));
        assertTrue(wlsXml, wlsXml.contains("<startup-class>sample.Startup</startup-class>"));

        // the .jws moved to the source folder, its 8.1 javadoc tags and import upgraded as the
        // example contributor maps them
        assertFalse(new File(ws, "Up_web/src/hello/HelloService.jws").exists());
        // The upgraded source is read once and searched for each expected fragment, line breaks
        // and indentation included.
        String java = read(ws, "Up_web/src/hello/HelloService.java");
        for (String line : new String[] {"import sample.contributor.Context;",
                "@TargetNamespace(value=\"http://sample/hello\")\n@Protocol(formPost=false)\npublic class HelloService",
                "@Operation\n    @Conversation(value=Conversation.Phase.START)\n    public String sayHello"}) {
            assertTrue(java, java.contains(line));
        }
        assertFalse(java, java.contains("com.bea.control.JwsContext"));

        // the page's taglib directive points at the URN of the tag library whose .tld is deleted
        assertEquals(read(examples, "SampleApp/web/index.jsp").replace("/WEB-INF/tlds/greeting.tld", "urn:sample:greeting"),
                read(ws, "Up_web/WebContent/index.jsp"));
        assertFalse(new File(ws, "Up_web/WebContent/WEB-INF/tlds/greeting.tld").exists());

        // the web project's properties file moved into its Java source folder, as the
        // customization asks
        assertEquals(read(examples, "SampleApp/web/resources/messages.properties"),
                read(ws, "Up_web/src/resources/messages.properties"));
        assertFalse(new File(ws, "Up_web/WebContent/resources/messages.properties").exists());

        // the .work file's build order, as project references
        assertTrue(read(ws, "Up_controls/.project").contains("<project>Up_util</project>"));

        assertTrue(read(ws, ".metadata/upgrade.log").contains("messages.properties"));
    }

    @Test
    public void refusesAFileThatIsNotAnApplication() throws Exception {
        File dir = emptyDir("it-not-an-application");
        // emptyDir does not create the folder, and Files.write needs its parent to exist.
        dir.mkdirs();
        File work = new File(dir, "Old.work");
        Files.write(work.toPath(), "not an application".getBytes(StandardCharsets.UTF_8));

        // Exit code 1 is ant's build failure, and the workspace given must stay without the EAR
        // project.
        assertEquals(1, ant("-Dworkspace=" + new File(dir, "ws"), "-Dwork.file=" + work));
        assertTrue(output.toString(), output.toString().contains("Select a valid application (.work) file."));
        assertFalse(new File(dir, "ws/Up_SampleApp").exists());
    }
}
