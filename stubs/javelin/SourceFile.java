/* Stand-in for the vendor compiler framework's source file (not served by any registry). */
package javelin;

import java.io.IOException;
import java.io.Reader;

import com.bea.compiler.IAst;
import com.bea.compiler.ICPL;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.ITokenStream;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;
import com.bea.wlw.filesystem.IFile;

/**
 * Keeps the text of one file. incLex applies a change and returns a stream naming the new
 * text; getAst parses that text with the file's language (the last tree is cached per text).
 */
public class SourceFile implements ISourceFile {

    private final CPL _cpl;
    private final IFile _file;
    private StringBuilder _text;
    private int _generation;
    private IAst _ast;
    private String _astText;

    SourceFile(CPL cpl, IFile file) {
        _cpl = cpl;
        _file = file;
    }

    public synchronized void load(Reader reader) throws IOException {
        StringBuilder b = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = reader.read(buf)) > 0) {
            b.append(buf, 0, n);
        }
        _text = b;
        _generation++;
    }

    public synchronized void unload() {
        _text = null;
        _ast = null;
        _astText = null;
    }

    public synchronized boolean isLoaded() {
        return _text != null;
    }

    public synchronized ITokenStream incLex(int offset, int deleteLength, String insertText) {
        String ins = insertText == null ? "" : insertText;
        if (offset < 0 || _text == null) {
            _text = new StringBuilder(ins);
        } else {
            int start = Math.min(offset, _text.length());
            int end = Math.min(start + Math.max(deleteLength, 0), _text.length());
            _text.replace(start, end, ins);
        }
        _generation++;
        return new TokenStream(_text.toString(), _generation);
    }

    public synchronized IAst getAst(ITokenStream stream) {
        String text = stream != null ? stream.getText() : getText();
        if (_ast != null && text.equals(_astText)) {
            return _ast;
        }
        ILanguage lang = getLanguage();
        if (lang == null) {
            return null;
        }
        _ast = lang.parse(this, text);
        _astText = text;
        return _ast;
    }

    /** @return the tree of the current text */
    public IAst getAst() {
        return getAst(null);
    }

    public IFile getIFile() {
        return _file;
    }

    public ICPL getCPL() {
        return _cpl;
    }

    public ILanguage getLanguage() {
        return _cpl.application().javelin().getDefaultLanguageForExtension(
                _file.getNameExtension(false));
    }

    public synchronized String getText() {
        if (_text == null) {
            return "";
        }
        return _text.toString();
    }

    public synchronized int getGeneration() {
        return _generation;
    }

    public ISourceFormatter reformatDocument(int offset, int length, IOptions options,
                                             IColumnCounter counter) {
        ILanguage lang = getLanguage();
        ISourceFormatter f = lang == null ? null : lang.reformat(this, offset, length, options, counter);
        return f != null ? f : NoChangeFormatter.INSTANCE;
    }

    public String toString() {
        return "SourceFile(" + _file + ")";
    }

    /** The text after a change. */
    static final class TokenStream implements ITokenStream {
        private final String _text;
        private final int _generation;

        TokenStream(String text, int generation) {
            _text = text;
            _generation = generation;
        }

        public String getText() {
            return _text;
        }

        public int getGeneration() {
            return _generation;
        }
    }
}
