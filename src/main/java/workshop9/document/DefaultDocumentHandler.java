/*
 * Base document handler. It validates and repairs file names against the extensions that
 * DocumentSvc reports for this handler, and opens a document only when the file exists. Subclasses
 * create the actual document object in createDocumentObject.
 */
package workshop9.document;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;

import workshop.util.filesystem.FS;

/**
 * A simple implementation of a JDE document handler.
 * <p>This class currently does not do much smart. In particular, it
 * does not do any file creation given a template, and it will not
 * open a file unless the file actually exists.
 *
 */
public abstract  class  DefaultDocumentHandler  implements IDocumentHandler {

    private static ResourceLoader _resourceLoader =
                     new ResourceLoader( DefaultDocumentHandler.class );

    /**
     * Takes the text after the last dot. For example, "a.b.java" gives "java", while "Makefile"
     * and "name." both give "".
     */
    protected static String getExtension( String sFile ) {
        String sExt = "";
        if( sFile != null ) {
            int iDot = sFile.lastIndexOf( '.' );
            if( iDot != -1 ) {
                sExt = sFile.substring( iDot + 1 );
            }
        }
        return sExt;
    }
    
    
    private String _sExtDefault = "";
    
    
    protected DefaultDocumentHandler( String sDefaultExtension ) {
        _sExtDefault = sDefaultExtension;
    }

    public String getHandlerId() {
        // The runtime class name serves as the id, so each concrete subclass gets its own id.
        return getClass().getName();
    }
    
    public String getDefaultExtension() {
        return _sExtDefault;
    }
    
    
    public int resolveUnknownPriority( IDocumentHandler.IHandlerContext hc ) {
        return IDocumentHandler.Priority.IGNORE;
    }
    
    public String getBaseName( String sFile ) {
        String sExtFile = getExtension( sFile );
        // The extension and its dot are removed only when the extension is valid. For example,
        // "Foo.java" (length 8, extension length 4) becomes substring(0, 3), which is "Foo".
        if( DocumentSvc.get().isValidExtension( getHandlerId(), sExtFile ) ) {
            sFile = sFile.substring( 0, sFile.length() - 
                                       ( sExtFile.length() + 1 )  );
        }
        return sFile;
    }
    
    /**
     * Returns null when the name is acceptable, otherwise a localized message. The extension is
     * checked first, so a name that fails both checks reports only the extension error.
     */
    public String invalidNameCheck( String sFile ) {
        String sExtFile = getExtension( sFile );
        if( !DocumentSvc.get().isValidExtension( getHandlerId(), sExtFile ) ) {
            return _resourceLoader.resource( "defDocInvalidExtension" );
        }
        String sBaseName = getBaseName( sFile );
        if( sBaseName.length() == 0 ) {
            return _resourceLoader.resource( "defDocEmptyFilename" );            
        }
        return null;
    }

    public String suggestValidName( String sFile ) {
        String sExtFile = getExtension( sFile );
        // An invalid extension is replaced, or a missing one appended. With a default of "java",
        // "Foo.txt" becomes "Foo.java" and "Foo" becomes "Foo.java".
        if( !DocumentSvc.get().isValidExtension( getHandlerId(), sExtFile ) ) {
            int iDot = sFile.lastIndexOf( "." );
            
            if( iDot != -1 ) {
                sFile = sFile.substring( 0, iDot );
            }
            
            sFile += "." + getDefaultExtension();
        }
        return sFile;
    }
    
    public URI createNewFile( URI uriFile, String sTemplateId ) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns null both for a missing file and for an IOException from the file lookup or from
     * createDocumentObject, so callers cannot tell these cases apart.
     */
    public IDocument openDocument( URI uriFile ) {
        try {
            IFile file = FS.getIFile( uriFile );
            if( !file.exists() ) {
                return null;
            }
            return createDocumentObject( uriFile );
        }
        catch( IOException e ) {
            return null;
        }
    }

    protected Reader getTemplate( URI uriFile, String sTemplateId ) {
        return null;
    }
    
    protected abstract IDocument createDocumentObject( URI uriFile )
                                                                    throws IOException;
    
    
}
