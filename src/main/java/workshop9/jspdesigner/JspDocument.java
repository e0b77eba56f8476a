/*
 * Represents a JSP source document that keeps a JspSourceModel in step with the text document's
 * element tree. The constructor initializes HtmlElementInfo for the file, builds the model and
 * registers a compilation listener that onRemove unregisters. Whenever metadata is merged or the
 * root element is replaced, the model's root is reset so the two trees match. The compiler driver
 * builds DOM trees through DOMBuilder, passing the server-script flag, and isFaces inspects that
 * tree for JSF core view or subview tags.
 */
package workshop9.jspdesigner;

import com.bea.compiler.jsp.ITagLibraryFeature;
import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;

import workshop9.document.IDocumentViewInfo;
import workshop9.element.IElement;
import workshop9.filesystem.FileSvc;
import workshop9.jspdesigner.designinfo.HtmlElementInfo;
import workshop9.jspdesigner.lang.DOMBuilder;
import workshop9.jspdesigner.lang.DOMDocument;
import workshop9.jspdesigner.lang.DOMNode;
import workshop9.jspdesigner.lang.DOMSourceElement;
import workshop9.jspdesigner.model.JspSourceModel;
import workshop9.lang.jsp.IDOMNodeList;
import workshop9.lang.jsp.IDOMSourceElement;
import workshop9.lang.jsp.IJspDocument;
import workshop9.lang.jsp.TagLibraryInfoSvc;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.TextDocument;
import workshop9.sourceeditor.compiler.ICompilerDriver;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.JavaCompilerDriver;
import workshop9.sourceeditor.element.ISourceElement;

public class JspDocument extends TextDocument {
    private static ResourceLoader _resourceLoader = new ResourceLoader(JspDocument.class);

    // Any JSF-element with JSF tags
    private static final String NETUI_JSF_CORE_URI = "http://java.sun.com/jsf/core"; 
    private static final String FACES_VIEW_TAG = "view"; 
    private static final String FACES_SUBVIEW_TAG = "subview"; 
    private static final String FACES_EXT = ".faces";

    public JspDocument(Class handler, URI uriFile) throws IOException {
        super(handler, uriFile);

        // Runs before the model is created, so any HTML element info for this file is set up
        // before the model first reads the document.
        HtmlElementInfo.static_init(uriFile);

        _jspModel = new JspSourceModel(this);

        // This registration is undone in onRemove.
        addPropertyChangeListener(PROP_LAST_COMPILATION,_compilationListener);
    }

    public void onRemove() {
        // Unregistering before super.onRemove stops compilation events from reaching a document
        // that is being torn down.
        removePropertyChangeListener(PROP_LAST_COMPILATION,_compilationListener);
        super.onRemove();
    }

    private PropertyChangeListener _compilationListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getNewValue().equals(getProperty(ISourceDocument.PROP_LAST_COMPILATION_REQUEST))) {
            }
        }
    };

    public String getLocalDirectoryURL() {
        IFile file = getIFile();
        // Returns the URI of the containing directory, e.g. the folder holding the page rather
        // than the page itself.
        return file.getParentIFile().getURI().toString();
    }

    public JspSourceModel getJspSourceModel() {
        return _jspModel;
    }

    public boolean getHasServerScript() {
        return _fServerScript;
    }

    public void setHasServerScript(boolean fServerScript) {
        _fServerScript = fServerScript;
    }

    IDocumentViewInfo[] _viewInfos;

    public IFile getIFile() {
        // Resolved through the file service on every call, so the result follows the document's
        // current URI.
        return FileSvc.get().getIFile(getURI());
    }

    public boolean isFaces() {
        IElement rootElement = getRootElement();
        // Without a DOM-backed root there is no owner document to search, so the page is treated
        // as non-JSF.
        if (! (rootElement instanceof IDOMSourceElement)) {
            return false;
        }

        IJspDocument jspDoc = (IJspDocument)((IDOMSourceElement)rootElement).getDOMNode().getOwnerDocument();
        TagLibraryInfoSvc.ITagLibraryInfo facesTagLibInfo =
                        TagLibraryInfoSvc.get().getTagLibraryInfo(this, JspDocument.NETUI_JSF_CORE_URI);

        // does it have a netui-jsf <view> or <subview> element?
        IDOMNodeList list = jspDoc.getElementsByTagName(facesTagLibInfo,
                        JspDocument.FACES_VIEW_TAG);
        // A non-empty view list is enough; the subview search runs only when no view element is
        // found, and a null list counts as no match.
        if (list != null && list.getLength() > 0) return true;
        list = jspDoc.getElementsByTagName(facesTagLibInfo,
                        JspDocument.FACES_SUBVIEW_TAG);
        return (list != null && list.getLength() > 0);

    }

    protected void createDrivers() {
        addDriver(ICompilerDriver.class, new JavaCompilerDriver(this) {
            public ILanguageBuilder createBuilder() {
                // The server-script flag is read when the builder is created, not when the driver
                // is added, so a later setHasServerScript call affects subsequent builds.
                return new DOMBuilder(JspDocument.this.getURI(),JspDocument.this.getHasServerScript());
            }
        });
    }

    public boolean mergeMetadata(ISourceElement sourceRootElement) {
        try {
            // The text comparison happens only when the model's tree is already current.
            if (sourceRootElement != null && _jspModel.isTreeUpToDate()) {
                String strIn = ((DOMSourceElement)sourceRootElement)._srcText;
                String strCompare = _jspModel.getSource();
                // When the texts differ, the method returns true before super.mergeMetadata runs
                // and before the model root is reset.
                if (!strIn.equals(strCompare)) {
                    // The model's source differs from the incoming source text.
                    return true;
                }
            }
            boolean fRet = super.mergeMetadata(sourceRootElement);
            // Resets the model root after the merge so the model reflects the newly merged tree.
            _jspModel.setRoot();
            return fRet;
        }
        catch(Throwable e) {
            throw e;
        }
    }

    protected void setRootElement(IElement root) {
        super.setRootElement(root);
        // Keeps the model's root in step whenever the document root is replaced by any path.
        _jspModel.setRoot();
    }

    ITagLibraryFeature getTagLibraryFeature() {
        DOMDocument doc = (DOMDocument) _jspModel.getRootNode();

        // Returns null while the model has no root node yet.
        if (doc == null)
            return null;
        else
            return doc.getTagLibraryFeature();
    }

    /**
     * Defaults to true; the HTML factory clears it for documents it creates as plain HTML.
     */
    boolean _fServerScript = true;

    private DOMNode _lastNode;

    JspSourceModel _jspModel;

    public static class JspfDocument extends JspDocument {
    	public JspfDocument(Class handler, URI uriFile) throws IOException {
    		super(handler, uriFile);
    	}
    	
        /**
         * Replaces the inherited createDebugDrivers with an empty body for fragment documents.
         */
        protected void createDebugDrivers() {
        }

    }

}
