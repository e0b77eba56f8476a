/* Stand-in for the vendor compiler framework's client entry point (not served by any registry):
   per application, the services a client (editor, upgrader) calls. */
package com.bea.compiler.client;

import java.util.List;

import com.bea.compiler.IApplication;
import com.bea.compiler.IAst;
import com.bea.compiler.ICPL;
import com.bea.compiler.ILocator;
import com.bea.compiler.ISourceFile;
import com.bea.wlw.filesystem.IFile;
import com.sun.mirror.declaration.TypeDeclaration;

public final class ClientUtils {

    /** The client services of one application. */
    public interface I {

        /** @return the CPL's source file for the file, added if missing */
        ISourceFile getSourceFile(IFile file, ICPL cpl);

        /** Parses the file's current text and returns a locator over the tree. */
        ILocator checkSourceFile(ISourceFile file, Object client);

        /** Returns a locator over an already parsed tree. */
        ILocator checkSourceFile(ISourceFile file, IAst ast, Object client);

        StructureHelper getStructureHelper(IAst ast, ISourceFile file);

        StructureHelper getStructureHelper(ISourceFile file);

        /** @return the type with this dotted name known to the CPL, or null */
        TypeDeclaration getTypeDeclaration(String name, ICPL cpl);

        /** @return the resolved class for a name made by IApplication.toName, or null */
        TypeDeclaration getResolvedClass(String name, ICPL cpl, boolean load);

        void compile(ICPL cpl, List<ISourceFile> files, IProgressWatcher watcher)
            throws InterruptedException;

        CodeHelper getCodeHelper(ILocator locator, ICPL cpl);

        void closeAndWait();
    }

    private ClientUtils() {
    }

    public static I get(IApplication app) {
        if (app instanceof Provider) {
            return ((Provider) app).getClientUtils();
        }
        return null;
    }

    /** Implemented by applications that carry their client services. */
    public interface Provider {
        I getClientUtils();
    }
}
