/* Stand-in for the vendor compiler framework's client services (not served by any registry). */
package javelin;

import java.util.List;

import com.bea.compiler.IAst;
import com.bea.compiler.ICPL;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ILocator;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.ClientUtils;
import com.bea.compiler.client.CodeHelper;
import com.bea.compiler.client.IProgressWatcher;
import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.filesystem.IFile;
import com.sun.mirror.declaration.TypeDeclaration;

/**
 * The client services of an application. Checking parses only: there is no semantic analysis,
 * so compile just parses the files.
 */
class Client implements ClientUtils.I {

    public ISourceFile getSourceFile(IFile file, ICPL cpl) {
        return cpl.addSourceFile(file);
    }

    public ILocator checkSourceFile(ISourceFile file, Object client) {
        final IAst ast = ((SourceFile) file).getAst();
        return new Locator(ast);
    }

    public ILocator checkSourceFile(ISourceFile file, IAst ast, Object client) {
        return new Locator(ast != null ? ast : ((SourceFile) file).getAst());
    }

    public StructureHelper getStructureHelper(IAst ast, ISourceFile file) {
        ILanguage lang = file.getLanguage();
        if (lang == null || ast == null) {
            return null;
        }
        return lang.getStructureHelper(ast, file);
    }

    public StructureHelper getStructureHelper(ISourceFile file) {
        return getStructureHelper(((SourceFile) file).getAst(), file);
    }

    public TypeDeclaration getTypeDeclaration(String name, ICPL cpl) {
        if (name == null || !(cpl instanceof CPL)) {
            return null;
        }
        return ((CPL) cpl).getTypeIndex().getType(name);
    }

    public TypeDeclaration getResolvedClass(String name, ICPL cpl, boolean load) {
        return getTypeDeclaration(name, cpl);
    }

    public void compile(ICPL cpl, List<ISourceFile> files, IProgressWatcher watcher) {
        int n = files.size();
        for (int i = 0; i < n; i++) {
            ((SourceFile) files.get(i)).getAst();
            if (watcher != null) {
                watcher.percentFinished((i + 1) * 100 / n);
            }
        }
        if (watcher != null && n == 0) {
            watcher.percentFinished(100);
        }
    }

    public CodeHelper getCodeHelper(ILocator locator, ICPL cpl) {
        return null;
    }

    public void closeAndWait() {
    }

    /** The result of a check: the tree. */
    static final class Locator implements ILocator {
        private final IAst _ast;

        Locator(IAst ast) {
            _ast = ast;
        }

        public IAst getAst() {
            return _ast;
        }
    }
}
