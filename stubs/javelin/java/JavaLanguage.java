/* Stand-in for the vendor compiler framework's Java language (not served by any registry):
   parses Java (and the Java-syntax 8.1 file types) with the JDT parser. */
package javelin.java;

import com.bea.compiler.IAst;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;

public class JavaLanguage implements ILanguage {

    /** Java and the Java-syntax file types of 8.1 applications. */
    public static final String[] EXTENSIONS = {
        "java", "jws", "jcx", "jpf", "jpfs", "jcs", "app", "jpd", "jsfb",
    };

    public String getName() {
        return "java";
    }

    public String[] getExtensions() {
        return EXTENSIONS.clone();
    }

    public IAst parse(ISourceFile file, String text) {
        return JavaParse.parse(file, text);
    }

    public StructureHelper getStructureHelper(IAst ast, ISourceFile file) {
        return new JavaStructureHelper((JavaParse) ast);
    }

    public ISourceFormatter reformat(ISourceFile file, int offset, int length, IOptions options,
                                     IColumnCounter counter) {
        return null;
    }
}
