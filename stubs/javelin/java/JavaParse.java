/* Stand-in for the vendor compiler framework's Java tree (not served by any registry): a JDT
   compilation unit of one version of a file's text. */
package javelin.java;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.compiler.IProblem;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

import com.bea.compiler.ISourceFile;

import javelin.Ast;

/** The parsed tree of one text: root is a JDT CompilationUnit (no bindings). */
public class JavaParse extends Ast {

    private static int s_generation;

    private final int _generation;
    private JavaTree _tree;

    JavaParse(CompilationUnit unit, ISourceFile file, String text) {
        super(unit, file, text);
        synchronized (JavaParse.class) {
            _generation = ++s_generation;
        }
    }

    public CompilationUnit getUnit() {
        return (CompilationUnit) getRoot();
    }

    /** @return a number unique to this parse, increasing with every parse */
    public int getGeneration() {
        return _generation;
    }

    /** @return the structure of this parse, built on first use */
    synchronized JavaTree getTree() {
        if (_tree == null) {
            _tree = JavaTree.build(this);
        }
        return _tree;
    }

    /**
     * Parses as Java 8. 8.1 sources were written for Java 1.4 and may use "enum" or "assert"
     * as identifiers; when the Java 8 parse reports syntax errors, the text is parsed again as
     * 1.4 and the parse with fewer errors is kept.
     */
    public static JavaParse parse(ISourceFile file, String text) {
        CompilationUnit unit = parse(text, JavaCore.VERSION_1_8);
        int errors = errors(unit);
        if (errors > 0) {
            CompilationUnit old = parse(text, JavaCore.VERSION_1_4);
            if (errors(old) < errors) {
                unit = old;
            }
        }
        return new JavaParse(unit, file, text);
    }

    private static CompilationUnit parse(String text, String level) {
        ASTParser parser = ASTParser.newParser(AST.JLS8);
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(text.toCharArray());
        parser.setResolveBindings(false);
        parser.setCompilerOptions(options(level));
        return (CompilationUnit) parser.createAST(null);
    }

    private static int errors(CompilationUnit unit) {
        int n = 0;
        for (IProblem p : unit.getProblems()) {
            if (p.isError()) {
                n++;
            }
        }
        return n;
    }

    static Map<String, String> options(String level) {
        Map<String, String> o = new HashMap<String, String>();
        o.put(JavaCore.COMPILER_SOURCE, level);
        o.put(JavaCore.COMPILER_COMPLIANCE, level);
        o.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, level);
        o.put(JavaCore.COMPILER_DOC_COMMENT_SUPPORT, JavaCore.ENABLED);
        return o;
    }
}
