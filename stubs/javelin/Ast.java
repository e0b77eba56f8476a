/* Stand-in for the vendor compiler framework's AST handle (not served by any registry). */
package javelin;

import com.bea.compiler.IAst;
import com.bea.compiler.ISourceFile;

/** A parsed tree: the language's root object plus the text it was parsed from. */
public class Ast implements IAst {

    private final Object _root;
    private final ISourceFile _file;
    private final String _text;

    public Ast(Object root, ISourceFile file, String text) {
        _root = root;
        _file = file;
        _text = text;
    }

    public Object getRoot() {
        return _root;
    }

    public ISourceFile getSourceFile() {
        return _file;
    }

    public String getText() {
        return _text;
    }
}
