/*
 * Writes SOURCE to a temporary .jws file, creates a Javelin application and CPL, loads the file
 * and checks it to get its AST. The structure helper then builds the element tree through a
 * TransBuilder over JavaBuilder. The test checks the import, class, method and javadoc tags, and
 * asks the same helper for the source ranges of the method body and its doc comment. Finally it
 * asks for the edit that inserts a new annotation, applying that edit to SOURCE by hand. The load
 * must happen before checkSourceFile, which parses the text that was loaded.
 */
package workshop9.sourceeditor.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import javelin.Javelin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bea.compiler.IApplication;
import com.bea.compiler.IAst;
import com.bea.compiler.ICPL;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.ClientUtils;
import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.lang.JavaConstants;

import workshop.util.filesystem.FS;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.lang.javadoc.element.V9JavaDocTag;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransAuthorNode;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransBuilder;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;

/**
 * Compiles an 8.1 web service source into the IDE's Java element tree (JavaBuilder through the
 * compiler's structure helper) and asks the helper for the edit that adds an annotation.
 */
public class JavaStructureTest {

    /**
     * Every offset asserted below is taken as an index into this string, so the file's text must
     * equal it exactly. It is plain ASCII, so the ISO-8859-1 encoding leaves character offsets
     * unchanged.
     */
    private static final String SOURCE =
        "package hello;\n"
        + "\n"
        + "import com.bea.control.JwsContext;\n"
        + "\n"
        + "/**\n"
        + " * @jws:protocol form-post=\"false\"\n"
        + " */\n"
        + "public class Hello implements com.bea.jws.WebService\n"
        + "{\n"
        + "    /**\n"
        + "     * @common:operation\n"
        + "     * @jws:conversation phase=\"start\"\n"
        + "     */\n"
        + "    public String hello(String name) throws Exception\n"
        + "    {\n"
        + "        return \"Hello \" + name;\n"
        + "    }\n"
        + "}\n";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void buildsTreeAndAddsAnnotation() throws Exception {
        File f = new File(_tmp.getRoot(), "Hello.jws");
        // The writer is closed before the file is loaded, so the whole text is on disk when it is
        // read.
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1");
        w.write(SOURCE);
        w.close();

        IApplication app = new Javelin(false, true, true).createApplication("test");
        ICPL cpl = app.createCPL("test");
        ClientUtils.I client = ClientUtils.get(app);
        IFile file = FS.getIFile(f);
        ISourceFile source = client.getSourceFile(file, cpl);
        source.load(FS.getReader(file));
        // The plain Object serves only as the client argument of the check.
        IAst ast = client.checkSourceFile(source, new Object()).getAst();
        StructureHelper helper = client.getStructureHelper(ast, source);

        TransNode root = (TransNode) helper.createStructure(new TransBuilder(new JavaBuilder()));
        JavaUnit unit = (JavaUnit) root.getWrapped();
        JavaImport imp = (JavaImport) unit.getChildrenByClass(JavaImport.class).get(0);
        assertEquals("com.bea.control.JwsContext", imp.getName());
        JavaClass cls = (JavaClass) unit.getChildrenByClass(JavaClass.class).get(0);
        assertEquals("Hello", cls.getName());
        // Super interfaces come back as written in the source, here the qualified name, not a
        // simple name.
        assertEquals("com.bea.jws.WebService", cls.getSuperInterfaces()[0]);

        JavaMethod method = (JavaMethod) cls.getChildrenByClass(JavaMethod.class).get(0);
        assertEquals("String", method.getType());
        assertEquals("Exception", method.getThrownExceptions()[0]);
        V9JavaDocComment doc = (V9JavaDocComment) method.getChildrenByClass(V9JavaDocComment.class).get(0);
        List<?> tags = doc.getChildrenByClass(V9JavaDocTag.class);
        // Tags keep their source order: common:operation is at index 0 and jws:conversation at
        // index 1.
        assertEquals(2, tags.size());
        assertEquals("jws:conversation", ((V9JavaDocTag) tags.get(1)).getName());

        // The element is wrapped in a new TransNode to pass it back to the helper. The BODY range
        // runs from the opening brace to the closing brace inclusive.
        StructureHelper.Range[] body = helper.getRangeInSource(new TransNode(method), JavaConstants.BODY);
        assertEquals("{\n        return \"Hello \" + name;\n    }",
                     SOURCE.substring(body[0].start, body[0].end));
        StructureHelper.Range[] docRange = helper.getRangeInSource(new TransNode(doc));
        // The range found is the method's own doc comment, not the class comment that comes
        // earlier in the file.
        assertTrue(SOURCE.substring(docRange[0].start, docRange[0].end).startsWith("/**\n     * @common:operation"));

        // The annotation is built without a parent: its type, plus one argument expression
        // value=Conversation.Phase.START. createAuthorNode then turns it into the description the
        // helper writes into the source.
        JavaAnnotationInstance anno = new JavaAnnotationInstance(null);
        anno.setType("Conversation");
        JavaExpression value = new JavaExpression(null);
        value.setName("value");
        value.setValue("Conversation.Phase.START");
        value.setExpressionType("EXPRESSION");
        value.setIsArgument(true);
        anno.addChild(value);
        StructureHelper.EditInfo edit = helper.addChild(
            new TransNode(method), new TransAuthorNode(anno.createAuthorNode()), 1, "\t");
        assertNotNull(edit);
        // The edit is applied by hand: _deleteSize characters at _offset are replaced by
        // _insertText.
        String edited = SOURCE.substring(0, edit._offset) + edit._insertText
            + SOURCE.substring(edit._offset + edit._deleteSize);
        // Index 1 puts the annotation between the doc comment and the method header. The expected
        // line is indented by four spaces, the method's own indentation, even though "\t" was
        // passed.
        assertTrue(edited, edited.contains(
            "     */\n    @Conversation(value=Conversation.Phase.START)\n    public String hello("));
    }
}
