/*
 * Creates XmlDocument objects for files and makes sure that each new file extension is mapped to
 * the factory's default-extension language in CompilerSvc. The constructors record the default
 * extension as already handled; createDocumentObject derives the extension from the file name and
 * calls registerExtension when that extension has not been recorded.
 */
package workshop9.lang.xml;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;

import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.sourceeditor.TextDocumentFactory;
import workshop9.sourceeditor.compiler.CompilerSvc;

public class XmlDocumentFactory extends TextDocumentFactory
{

    /**
     * Matches an XML declaration such as <?xml version="1.0"?>, taking as few characters as
     * possible up to the first closing ?>.
     */
    protected static final Pattern XML_PATTERN = Pattern.compile("<\\?xml[^>]+?\\?>");

    /**
     * Extensions this factory treats as already handled; it starts with the default extension
     * only.
     */
    protected Set _setRegistered = new HashSet();

    private static final ResourceLoader _resourceLoader = new ResourceLoader(XmlDocumentFactory.class);

    protected static String getExtension(URI uriFile)
    {
        IFile f = FileSvc.get().getIFile(uriFile);
        // The text after the last dot is taken: "a.tar.gz" gives "gz", and a name without a dot
        // gives "".
        int iDot = f.getName().lastIndexOf(".");
        if (iDot != -1) {
            return f.getName().substring(iDot + 1);
        }

        return "";
    }

    public XmlDocumentFactory()
    {
        super("xml");
        _setRegistered.add("xml");
    }

    public XmlDocumentFactory(String sDefaultExtension)
    {
        super(sDefaultExtension);
        _setRegistered.add(sDefaultExtension);
    }

    protected IDocument createDocumentObject(URI uriFile) throws IOException
    {

        String sExt = getExtension(uriFile);
        // Registration does not add sExt to the set, so each later document with that extension
        // runs registerExtension again.
        if (_setRegistered.contains(sExt) == false)
            registerExtension(sExt);
        // The handler passed in is the runtime factory class, so a subclass factory is recorded
        // instead of this class.
        return new XmlDocument(this.getClass(), uriFile);
    }

    // Maps the extension to the default extension's language unless a language already handles it
    protected boolean registerExtension(String sExt)
    {
        // Files without an extension are never mapped.
        if (sExt == null || sExt.length() == 0)
            return false;
        
        // An extension already claimed by a language keeps it and counts as success; otherwise it
        // is mapped to the default extension's language.
        if (!CompilerSvc.get().hasLanguage(sExt)) {
            return CompilerSvc.get().registerExtension(sExt, getDefaultExtension());
        }
        else {
            return true;
        }
    }

}
