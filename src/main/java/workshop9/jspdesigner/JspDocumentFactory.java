/*
 * Chooses and validates document types for JSP-family files by extension, and builds the matching
 * document object. getValidExtension matches a file name case-insensitively against the known
 * extensions. getBaseName and invalidNameCheck build on that match. The nested subclasses fix the
 * default extension, and the Jspf and Html variants override document creation.
 */
package workshop9.jspdesigner;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.net.URI;

import workshop9.document.DefaultDocumentHandler;
import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.sourceeditor.TextDocument;

public abstract class JspDocumentFactory extends DefaultDocumentHandler {
    private static ResourceLoader _resourceLoader = new ResourceLoader(JspDocumentFactory.class);
    
    protected JspDocumentFactory(String sDefaultExtension) {
        super(sDefaultExtension);
    }

	private static String[] extensions = new String[] {".jsp",".jspf",".html",".htm",".tag",".tagx",".jspx"};
    /**
     * Extensions for which a name containing '$' is rejected; ".html" and ".htm" are absent, so
     * names with those extensions are not checked for '$'.
     */
    private static String[] javaTypeExtensions = new String[] {".jsp",".jspf",".tag",".tagx",".jspx"};
    
    private String getValidExtension(String sFile) {
        String sFileLower = sFile.toLowerCase();
        for(int i=0;i<extensions.length;i++) {
            String ext = extensions[i];
            // The first match in array order wins, and the match is returned in its lowercase list
            // form; null means no known extension.
            if (sFileLower.endsWith(ext)) {
                return ext;
            }
        }
        return null;
    }

    private boolean isJavaTypeExtension(String ext) {
        for(int i = 0; i < javaTypeExtensions.length; i++) {
            if(javaTypeExtensions[i].equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }

    public String getBaseName(String sFile) {
        String ext = getValidExtension(sFile);
        if (ext == null) {
            return sFile;
        }
        // Cuts the matched length from the original string, so letter case is kept, e.g.
        // "Index.JSP" gives "Index".
        return sFile.substring(0,sFile.length() - ext.length());
    }

    
    public String invalidNameCheck(String sFile){
        String ext = getValidExtension(sFile);
        if(ext != null) {
            // Returns null when the name is valid, otherwise a message: "a$b.jsp" yields the
            // invalid-name resource, "page.htm" yields null, and "notes.txt" yields
            // invalid-extension.
            if(isJavaTypeExtension(ext)) {
                sFile = getBaseName(sFile);
                if(sFile.indexOf('$') == -1)
                    return null;
                else
                    return _resourceLoader.resource("invalid-name");
            }
            return null;
        }
        return _resourceLoader.resource("invalid-extension");
    }
    
    protected IDocument createDocumentObject(URI uriFile) throws IOException {
        // Passes the concrete factory class as the handler, so each subclass's documents record
        // their own factory.
        return new JspDocument(getClass(), uriFile);
    }

    public static class Jsp extends JspDocumentFactory {
        public Jsp() {
        	super("jsp");
        }
    }
    
    public static class Jspf extends JspDocumentFactory {
    	public Jspf() {
        	super("jspf");
        }
    	
    	protected IDocument createDocumentObject(URI uriFile) throws IOException {
    	    return new JspDocument.JspfDocument(getClass(), uriFile);
    	}

    }
    
    public static class Html extends JspDocumentFactory {
        public Html() {
        	super("html");
        }
        
    	protected IDocument createDocumentObject(URI uriFile) throws IOException {
    	    IFile file = FileSvc.get().getIFile(uriFile);
    	    // Archived files open as plain text documents without the JSP model.
    	    if(file.isInArchive()) {
    	    	return new TextDocument(getClass(), uriFile);
    	    }
    	    else {
    	    	// The cast relies on the inherited createDocumentObject returning a JspDocument;
    	    	// server-script parsing is then turned off for these pages.
    	    	JspDocument ret = (JspDocument) super.createDocumentObject(uriFile);
    	    	ret.setHasServerScript(false);
    	    	return ret;
    	    }
    	}
    }

    public static class JspTag extends JspDocumentFactory {
        public JspTag() {
        	super("tag");
        }
    }

}
