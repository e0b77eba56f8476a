/*
 * Java document type that plugs in its own compiler driver. createDrivers lets JavaDocument
 * register its drivers first, then adds a ControlContainerCompilerDriver under
 * ICompilerDriver.class, whose createBuilder returns a ControlContainerBuilder. Subclasses supply
 * the handler class and file URI through the constructor.
 */
package workshop9.control;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import workshop9.document.IRelatedDocument;
import workshop9.lang.java.JavaDocument;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.ControlContainerBuilder;
import workshop9.sourceeditor.compiler.ICompilerDriver;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.JavaCompilerDriver;

public abstract class ControlContainerDocument extends JavaDocument
    implements IRelatedDocument
{

    public static final String SCOPE =
        "com.bea.ide.lang.control.ControlContainer";

    /**
     * Sentinel with no state, useful only when compared by identity.
     */
    public static final Object NEW_KEY = new Object();

    protected static class ControlContainerCompilerDriver
        extends JavaCompilerDriver
    {
        public ControlContainerCompilerDriver( ISourceDocument doc )
        {
            super( doc );
        }


        @Override
        public ILanguageBuilder createBuilder()
        {
            return new ControlContainerBuilder();
        }
    }

    public ControlContainerDocument( Class handler, URI fileURI )
        throws IOException
    {
        super( handler, fileURI );
    }

    @Override
    public void createDrivers()
    {
        super.createDrivers();

        // The driver is given this document, and its createBuilder supplies a fresh
        // ControlContainerBuilder on each call.
        addDriver( ICompilerDriver.class,
            new ControlContainerCompilerDriver( this ) );

    }

    public boolean onSave()
    {
        // The result matches super.onSave(): false when it returns false, true otherwise.
        if(!super.onSave())
            return false;

        return true;
    }

    protected Map getGeneratorActions()
    {
        // The shared empty map is immutable, so callers cannot add actions to it.
        return Collections.EMPTY_MAP;
    }


}
