/* Stand-in for the vendor compiler framework's Java tree (not served by any registry): a JDT
   compilation unit of one version of a file's text. */
package javelin.java;

import java.util.Map;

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

    public static JavaParse parse(ISourceFile file, String text) {
        ASTParser parser = ASTParser.newParser(AST.JLS8);
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(text.toCharArray());
        parser.setResolveBindings(false);
        parser.setCompilerOptions(options());
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);
        return new JavaParse(unit, file, text);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> options() {
        Map<String, String> o = JavaCore.getOptions();
        // 8.1 sources are pre-1.5 in spirit but may use generics/annotations once upgraded.
        o.put(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_1_8);
        o.put(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_1_8);
        o.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JavaCore.VERSION_1_8);
        o.put(JavaCore.COMPILER_DOC_COMMENT_SUPPORT, JavaCore.ENABLED);
        return o;
    }
}
