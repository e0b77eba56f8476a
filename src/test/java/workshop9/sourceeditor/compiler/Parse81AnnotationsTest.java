/*
 * Gives javadoc comment text to CompilerSvc.parseV8JavadocAnnotations and inspects the tags and
 * attributes it returns. One comment is well formed and one has an unclosed quote.
 */
package workshop9.sourceeditor.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;

/**
 * The 8.1 annotations of a javadoc comment, as the Java upgrader asks the compiler service for
 * them.
 */
public class Parse81AnnotationsTest {

    @Test
    public void tagsAndAttributesAreRead() {
        String comment = "/**\n"
            + "     * Places an order.\n"
            + "     * @param id the order\n"
            + "     * @common:operation\n"
            + "     * @jws:conversation phase=\"start\" timeout='5 minutes'\n"
            + "     * @jc:sql statement::\n"
            + "     *     SELECT * FROM ORDERS\n"
            + "     *     WHERE ID = {id}\n"
            + "     * ::\n"
            + "     */";
        CompilerSvc.IV8AnnotationParseResult result = CompilerSvc.get().parseV8JavadocAnnotations(comment, 4, 100);

        assertFalse(result.hasError());
        JavaDocTag[] tags = result.getTags();
        // Four lines start with @, but @param is not among the tags returned, so there are three.
        assertEquals(3, tags.length);
        assertEquals("common:operation", tags[0].getName());
        assertEquals(0, tags[0].getChildrenByClass(JavaDocAttribute.class).size());

        List<JavaDocAttribute> attrs = tags[1].getChildrenByClass(JavaDocAttribute.class);
        assertEquals("jws:conversation", tags[1].getName());
        assertEquals("phase", attrs.get(0).getName());
        assertEquals("start", attrs.get(0).getValue());
        // A single-quoted value keeps its inner space and loses its quotes, just like a
        // double-quoted one.
        assertEquals("5 minutes", attrs.get(1).getValue());

        JavaDocAttribute sql = tags[2].getChildrenByClass(JavaDocAttribute.class).get(0);
        assertEquals("statement", sql.getName());
        // For a value between :: markers, each line's leading "*" and indentation are removed. The
        // lines are joined by \n, with no newline at the end.
        assertEquals("SELECT * FROM ORDERS\nWHERE ID = {id}", sql.getValue());
    }

    @Test
    public void malformedTagIsReported() {
        // The first tag's quote is never closed, and the second tag has a bare attribute.
        String comment = "/**\n * @jws:operation timeout=\"5\n * @jws:message-buffer enable\n */";
        CompilerSvc.IV8AnnotationParseResult result = CompilerSvc.get().parseV8JavadocAnnotations(comment, 0, 0);

        assertTrue(result.hasError());
        // Parsing goes on after the error: both tags are returned and the second keeps its name.
        assertEquals(2, result.getTags().length);
        assertEquals("jws:message-buffer", result.getTags()[1].getName());
    }
}
