package upgrade81.tests;

import static upgrade81.tests.Scenarios.check;
import static upgrade81.tests.Scenarios.file;
import static upgrade81.tests.Scenarios.project;
import static upgrade81.tests.Scenarios.text;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

import com.bea.workshop.upgrade81.UpgradeSvc;

import workshop9.upgrade.UpgradeHelper;
import workshop9.upgrade.UpgradeSvcImpl;

/**
 * Upgrades of single 8.1 sources the way the file upgrade action runs them without a workbench:
 * UpgradeHelper with the resource added, then performUpgrade.
 */
public class SourceUpgradeScenarios {

    /**
     * The 8.1 javadoc tags of a web service in a Java project become the annotations the test
     * bundle maps them to (the file upgrader is found by the document's handler id), with imports;
     * the .jws becomes a .java file.
     */
    public void javadocTagsBecomeAnnotations() throws Exception {
        IProject project = project("services");
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.setDescription(description, null);
        JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
            JavaCore.newSourceEntry(project.getFullPath().append("src"))}, null);
        IFile jws = file(project, "src/hello/Hello.jws",
            "package hello;\n"
            + "\n"
            + "import com.bea.control.JwsContext;\n"
            + "\n"
            + "/**\n"
            + " * A greeting service.\n"
            + " * @jws:protocol form-post=\"false\"\n"
            + " */\n"
            + "public class Hello implements com.bea.jws.WebService\n"
            + "{\n"
            + "    /**\n"
            + "     * @common:operation\n"
            + "     * @jws:conversation phase=\"start\"\n"
            + "     */\n"
            + "    public String hello(String name)\n"
            + "    {\n"
            + "        return \"Hello \" + name;\n"
            + "    }\n"
            + "}\n");
        UpgradeHelper helper = new UpgradeHelper();
        helper.addResource(jws);
        IStatus status = helper.performUpgrade();
        check(status.getSeverity() < IStatus.ERROR, "upgrade failed: " + status);
        check(!jws.exists(), "the .jws file is still there");
        String text = text(project.getFile("src/hello/Hello.java"));
        String expected = "package hello;\n"
            + "\n"
            + "import upgrade81.tests.annotations.Context;\n"
            + "import upgrade81.tests.annotations.Protocol;\n"
            + "import upgrade81.tests.annotations.Operation;\n"
            + "import upgrade81.tests.annotations.Conversation;\n"
            + "\n"
            + "/**\n"
            + " * A greeting service.\n"
            + " * @jws:protocol form-post=\"false\"\n"
            + " */\n"
            + "@Protocol(formPost=false)\n"
            + "public class Hello implements com.bea.jws.WebService\n"
            + "{\n"
            + "    /**\n"
            + "     * @common:operation\n"
            + "     * @jws:conversation phase=\"start\"\n"
            + "     */\n"
            + "    @Operation\n"
            + "    @Conversation(value=Conversation.Phase.START)\n"
            + "    public String hello(String name)\n"
            + "    {\n"
            + "        return \"Hello \" + name;\n"
            + "    }\n"
            + "}\n";
        check(expected.equals(text), "upgraded source:\n" + text);
    }

    /**
     * A page's taglib directive naming a .tld that the upgrade deletes gets the library's URN as
     * uri; nothing else of the page changes.
     */
    public void taglibUriBecomesUrn() throws Exception {
        IProject project = project("web");
        UpgradeSvc.get().setSessionProperty(project, UpgradeSvcImpl.WLW_81_PROJECT_TYPE,
            "urn:com-bea-ide:project.type:WebApp");
        UpgradeSvc.get().setSessionProperty(project, UpgradeSvcImpl.WLW_81_COMPONENT_NAME, "WebContent");
        UpgradeSvc.get().setSessionProperty(project, UpgradeSvcImpl.WLW_81_WEB_PROJECT_SRC_FOLDER, "src");
        IFile tld = file(project, "WebContent/WEB-INF/tlds/x.tld",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<taglib>\n"
            + "  <tlib-version>1.0</tlib-version>\n"
            + "  <short-name>x</short-name>\n"
            + "  <uri>urn:test:tags:x</uri>\n"
            + "  <tag>\n"
            + "    <name>hello</name>\n"
            + "    <tag-class>x.HelloTag</tag-class>\n"
            + "  </tag>\n"
            + "</taglib>\n");
        String page = "<%@ page contentType=\"text/html;charset=ISO-8859-1\"%>\n"
            + "<%@ taglib uri=\"/WEB-INF/tlds/x.tld\" prefix=\"x\"%>\n"
            + "<html>\n"
            + "<body>\n"
            + "  <x:hello/>\n"
            + "</body>\n"
            + "</html>\n";
        IFile jsp = file(project, "WebContent/index.jsp", page);
        UpgradeHelper helper = new UpgradeHelper();
        helper.addResource(project);
        IStatus status = helper.performUpgrade();
        check(status.getSeverity() < IStatus.ERROR, "upgrade failed: " + status);
        check(!tld.exists(), "the .tld file is still there");
        String text = text(jsp);
        String expected = page.replace("/WEB-INF/tlds/x.tld", "urn:test:tags:x");
        check(expected.equals(text), "upgraded page:\n" + text);
    }
}
