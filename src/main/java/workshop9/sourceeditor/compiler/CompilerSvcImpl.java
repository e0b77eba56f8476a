package workshop9.sourceeditor.compiler;

import com.bea.compiler.IApplication;
import com.bea.compiler.IAst;
import com.bea.compiler.ICPL;
import com.bea.compiler.IJavelin;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ILocator;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.ITokenStream;
import com.bea.compiler.client.ClientUtils;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.options.IOptions;
import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.filesystem.spi.IEncoding;
import com.bea.wlw.lang.StructureCode;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;

import javelin.Javelin;
import javelin.jsp.JspEncoder;
import javelin.jsp.TagEncoder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;

import workshop.util.encoding.ClassEncodingProxy;
import workshop.util.encoding.EncodingManager;

import workshop9.document.DocumentManager;
import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.FormattingException;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.javelinx.BatchFormatManager;
import workshop9.sourceeditor.compiler.javelinx.CPLManager;
import workshop9.sourceeditor.compiler.javelinx.FormatManager;
import workshop9.sourceeditor.compiler.javelinx.ImportManager;
import workshop9.sourceeditor.compiler.javelinx.change.OffsetAdjuster;
import workshop9.sourceeditor.compiler.javelinx.transitional.Parse81Annotations;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransBuilder;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;
import workshop9.sourceeditor.compiler.javelinx.twowayedit.TwoWayEditManager;
import workshop9.sourceeditor.compiler.javelinx.typesystem.TypeSystemManager;
import workshop9.sourceeditor.compiler.structure.IStructureNode;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.ExtensionManager;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;

/**
 * Extension independent compiler interface for language support.
 */
public class CompilerSvcImpl implements CompilerSvc.I {    
    // Accessors -------------------------------------------------
    
    /**
     * Get (and autoload) the Javelin runtime.
     *
     * @return the Javelin object
     */
    public IJavelin getJavelin() {
        // JAVELIN_LOCK makes the runtime get built once, even with concurrent callers.
        // JAVELIN_HOME is set before the constructor runs. When no folder is found, the property
        // is left untouched, so a value set elsewhere is kept.
        synchronized(JAVELIN_LOCK) {                                
            if(_javelin == null) {
                // Ensure JAVELIN_HOME is set.
                String javelinHome = getAutoloadFolder();
                if(javelinHome != null) {
                    System.setProperty("JAVELIN_HOME", javelinHome);
                }
                
                // Encoding detectors are registered right after each new runtime is built. So they
                // are registered again whenever closeJavelin has dropped the previous runtime.
                _javelin = new Javelin(false, true, true);
        
                // Initialize Encodings
                initEncodingDetectors();
            }

            return _javelin;
        }
    }

    /**
     * This closes the Javelin engine freeing all the used
     * system resources.
     */
    public void closeJavelin() {
        synchronized (JAVELIN_LOCK) {
            // Acts only when both a runtime and an application exist; a runtime without an
            // application is left as it is. Project CPLs are cleared before the application
            // closes. Both fields are then reset, so the next getApplication builds a fresh
            // runtime and application.
            if (_javelin != null && _application != null) {
                getCPLManager().clearProjectCPLs();
                ClientUtils.get(_application).closeAndWait();      
                _application = null;
                _javelin = null;
            }
        }           
    }
    
    /**
     * This computes which folder will be used to auto-load
     * resources relative to javelin: the plugin's root folder if it
     * resolves to a directory, otherwise the discovered JAVELIN_HOME.
     * 
     * @return String representing the physical path, or null.
     */
    public String getAutoloadFolder() {
      // The plugin's root entry resolves to a real directory only when the plugin is unpacked. A
      // packed plugin or a failed resolve falls through to locating the runtime from its class
      // file.
      URL root = UpgradePlugin.getDefault().getBundle().getEntry("/");
      try {
          root = Platform.resolve(root);        
          java.io.File file = new java.io.File(root.getPath());
          if (file.isDirectory()) {
              return file.getAbsolutePath();
          }
      } catch (IOException ioe) {
      }  
      
      return discoverJavelinHome();
    }
    
    /**
     * This will return the JAVELIN_HOME used for relative resource loading,
     * derived from the location of the Javelin class.
     * 
     * @return String representing the JAVELIN_HOME path, or null.
     */
    private String discoverJavelinHome() {
        // A null URL here, or any path problem below, ends in the catch and yields null.
        URL thisUrl = ExtensionManager.getClassLoader().getResource("javelin/Javelin.class");
        // If resolving fails, the unresolved URL is used as it is.
        try {
            thisUrl = Platform.resolve(thisUrl);
        } catch (IOException ioe) {
        }        

        File javelinDir;
        try {
            File file = new File(thisUrl.getPath());
            // Walks four levels up from the class file. For example,
            // /opt/jh/a/b/javelin/Javelin.class gives /opt/jh.
            javelinDir = file.getParentFile().getParentFile().getParentFile().getParentFile();
            // we likely have a jar file so try to lopp it to root
            if (javelinDir.getPath().startsWith("file:")) {                
                // Inside a jar, the path keeps its file: prefix.
                // file:/opt/jh/lib/x.jar!/javelin/Javelin.class walks up to file:/opt/jh, and
                // reading that as a URL strips the prefix to leave /opt/jh.
                URL jarUrl = new URL(file.getParentFile().getParentFile().getParentFile().getParentFile().getPath());
                javelinDir = new File(jarUrl.getPath());                
            }
        } catch (Exception e) {
            // path is not compatible we just blow up and assume 
            // JAVELIN_HOME is set elsewhere
            return null;
        }

        // _verboseLoad is always true in this class, so every successful discovery is printed to
        // stderr.
        if (_verboseLoad) {
            System.err.println("JAVELIN_HOME discovered: " + javelinDir.getAbsolutePath());
        }
        
        return javelinDir.getAbsolutePath();
    }

    /**
     * Get an application.  This will create one if none exist.
     * 
     * @return the application.
     */
    public IApplication getApplication() {                
        // Holds APPLICATION_LOCK and then takes JAVELIN_LOCK inside getJavelin. Code that needs
        // both locks should take them in that order. The first call also starts the runtime if it
        // is not running.
        synchronized(APPLICATION_LOCK) {
            if (_application == null) {
                _application = getJavelin().createApplication("UpgradeApplication");
            }
            return _application;                    
        }
    }

    // Public Methods -------------------------------------------------
    
    /**
     * Gets the project level CPL for the given uri.
     * @param u
     * @param searchParent
     * @return
     */
    public CompilerSvc.IProjectCPL getProjectCPL(URI u, boolean searchParent) {
        return getCPLManager().getProjectCPL(u, searchParent);
    }
    
    /**
     * Gets the project level CPL for the given file.
     * @param u
     * @param searchParent
     * @return
     */
    public CompilerSvc.IProjectCPL getProjectCPL(IFile u, boolean searchParent) {
        return getCPLManager().getProjectCPL(u, searchParent);
    }
    
    /**
     * Generic method to get a CPL Feature.
     * @param featureClass
     * @return
     */
    public Object getFeature(IProject proj, Class featureClass) {
        // searchParent is true here. A missing project CPL or a missing CPL gives null rather than
        // an exception.
        CompilerSvc.IProjectCPL projCLL = getCPLManager().getProjectCPL(proj, true);
        if(projCLL == null) {
            return null;
        }

        ICPL cpl = projCLL.getCPL();
        if(cpl == null) {
            return null;
        }
        
        return cpl.getFeature(featureClass);
    }
    
    /**
     * checks whether a file can be compiled.
     * @param file
     * @return
     */
    public boolean canCompileFile(IFile file) {
        return canCompileExt(file.getNameExtension(false));           
    }
    
    private CPLManager getCPLManager() {
        return (CPLManager) getManager(CPLManager.class);        
    }
    
    /**
     * checks whether a file can be compiled.
     * @param uri
     * @return
     */
    public boolean canCompileFile(URI uri) {                
        // The extension is taken from the whole URI string.
        return canCompileExt(CPLManager.getExtension(uri.toString()));           
    }
    
    /**
     * checks whether a file with the given extension can be compiled.
     * @param ext
     * @return
     */
    public boolean canCompileExt(String ext) {        
        // Null and empty extensions are rejected before hasLanguage is asked, so they never reach
        // the runtime. .class files are excluded even when a language is mapped to that extension.
        // Any other extension starts the runtime on first use.
        return ((ext != null && ext.length() != 0) && hasLanguage(ext) && !ext.equals("class"));
    }
    
    /**
     * checks whether the extension has a javelin language for
     * javelin file creation.
     * @param ext
     * @return
     */
    public boolean hasLanguage(String ext) {
        // Asking for a language creates the Javelin runtime if it is not running yet.
        ILanguage lang = getJavelin().getDefaultLanguageForExtension(ext);
        return lang != null;
    }
    
    /**
     * Parse the references in the 8.1 Javadoc.
     **/
    public CompilerSvc.IV8AnnotationParseResult parseV8JavadocAnnotations(
            String comment, 
            int startIndent,
            int startPosition) {          
        return Parse81Annotations.parse(comment, startIndent, startPosition);
    }

    public CompilerSvc.IV8AnnotationParseResult parseV8JavadocAnnotations(V9JavaDocComment v9cmt) {          
        return Parse81Annotations.parse(v9cmt);
    }
    
    /**
     * This registers a new extension with an existing known extension.
     * @param extNew
     * @param extExisting
     * @return - true if THE OLD extension was successfully registered otherwise false.
     */
    public boolean registerExtension(String extNew, String extExisting) {
        // Nothing is registered when extExisting has no language. On success, extNew is mapped to
        // the same language object as extExisting.
        ILanguage lang= getJavelin().getDefaultLanguageForExtension(extExisting);
        if (lang==null) {
            return false;
        }
        
        getJavelin().setDefaultLanguageForExtension(extNew, lang);
        return true;
    }        
    
    /**
     * This tells the system to listen to a specific document.
     * 
     * This will inform each of the registered managers
     * (see {@code _managerTypes}).
     * 
     * @param doc
     */
    public void registerDocument(ISourceDocument doc) {
        // Managers are told in _managerTypes order and are created on first use. A null from
        // getManager means that manager could not be built on this call, and it is skipped.
        for(int i = 0; i < _managerTypes.length; i++) {
            workshop9.sourceeditor.compiler.javelinx.IManager mgr = getManager(_managerTypes[i]);
            if (mgr != null) {
                mgr.registerDocument(doc);
            }
        }
    }        
    
    public void unregisterDocument(URI uri, ISourceDocument doc) {
        for(int i = 0; i < _managerTypes.length; i++) {
            workshop9.sourceeditor.compiler.javelinx.IManager mgr = getManager(_managerTypes[i]);
            if (mgr != null) {
                mgr.unregisterDocument(uri, doc);
            }
        }
    }
    
    /**
     * Gets the range of the code for the given element.
     * 
     * @param doc
     * @param el
     * @return ranges of type {@link Range}, null if not found.
     */
    public Range[] getRangeInSource(ISourceDocument doc, ISourceElement el) {
        return getRangeInSource(doc, el, null);
    }

    /**
     * Gets the range of the code for the given element.
     *
     * @param doc
     * @param el
     * @param propertyCode
     * @return ranges of type {@link Range}, null if not found.
     */
    public Range[] getRangeInSource(
        ISourceDocument doc,
        ISourceElement el,
        StructureCode propertyCode) {
        // searchParent is false, so only the document's own project CPL is used.
        CompilerSvc.IProjectCPL projectCPL =
            getCPLManager().getProjectCPL(doc.getIFile(), false);

        if (projectCPL != null) {
            ISourceFile file = projectCPL.getInMemoryFile(doc.getIFile());
            // A file the CPL holds no in-memory copy of has no structure to measure.
            if (file == null) {
                return null;
            }

            StructureHelper.Range[] ranges = null;
            // A helper cached on the document is preferred. One built here is not stored back, so
            // the next call builds another.
            StructureHelper helper = (StructureHelper) doc.getCookie(StructureHelper.class);
            if (helper == null) {
                ClientUtils.I clientUtils = ClientUtils.get(getApplication());
                if (clientUtils == null) {
                    return null;
                }
                helper = clientUtils.getStructureHelper(file);
            }

            if (propertyCode != null) {
                ranges = helper.getRangeInSource(new TransNode(el), propertyCode);
            } else {
                ranges = helper.getRangeInSource(new TransNode(el));
            }

            // Never returns an empty array; no ranges gives null. Each helper range is copied in
            // order, so start 10, end 25 becomes Range(10, 25).
            if (ranges == null || ranges.length == 0) {
                return null;
            } else {          
                Range[] ret = new Range[ranges.length];
                for (int i = 0; i < ranges.length; i++) {
                    ret[i] = new Range(ranges[i].start, ranges[i].end);                    
                }
                return ret;
            }
        }
        return null;
    }

    /**
     * Get a shortened type based on the current imports in the file.
     * @param fqt - the Fully Qualified Type.
     * @param insertImportIfReq
     * @return
     */
    public CompilerSvc.ITypeSuggestion suggestShortType(ISourceDocument document, String fqt, boolean insertImportIfReq)
    {
        return CompilerSvcUtil.suggestShortType(document, fqt, insertImportIfReq);
    }

    private ImportManager getImportManager() {
        return (ImportManager) getManager(ImportManager.class);
    }
    
    /*
     * Gets the imports for a file.
     * @param doc
     * @return the imports.
     */
    public Set getFileImports(ISourceDocument doc) {
        return getImportManager().getFileImports(doc);
    }

    /**
     * checks whether the given type requires an import.
     * @param fileImports
     * @param aType
     * @return
     */
    public boolean isImportRequired(Set fileImports, String aType) {
        return getImportManager().isImportRequired(fileImports, aType);
    }
    
    /**
     * getImportConflict passing in null will stifle suggestion of imports
     */        
    public String getImportConflict(Set fileImports, String aType) {
        return getImportManager().getImportConflict(fileImports, aType);
    }
        
    /**
     * getTypeUtil utilities.
     * @return
     */
    public ClientUtils.I getClientUtils() {
        return ClientUtils.get(getApplication());        
    }
 
    private TypeSystemManager getTypeSystemManager() {
        return (TypeSystemManager) getManager(TypeSystemManager.class);
    }
    
    /**
     * Gets the type signatures for the given element of the document
     * from the type system manager.
     * 
     * @return the signature
     */
    public Object getTypeSignatures(ISourceDocument doc, ISourceElement node) {                
        // The element must also be an IStructureNode, or the cast throws ClassCastException.
        return getTypeSystemManager().getTypeSignatures(doc, (IStructureNode) node);
    }
    
    /**
     * Get the "Type Signatures" for the given source
     * element combination. The "Type Signatures" is an implementation-
     * dependent object that may throw a ClassCastException
     * as the same object continues to move through the development environment.
     * For example, after a few edits, the ISourceElement may be invalidated and replaced
     * with a different element, but will still
     * go by the same ISourceElement document which is the only
     * way to track the document.
     * @param node [in] 
     * @return
     * @throws IllegalArgumentException [fatal] if the node has not been been associated with a document.
     */
    public Object getTypeSignatures(ISourceElement node) {        
        // The element's own document is used, and an element with no document is rejected.
        ISourceDocument doc = (ISourceDocument) node.getDocument();
        if(doc == null) {
            throw new IllegalArgumentException("No document defined for node.");
        }
        return getTypeSignatures(doc, node);
    }
    
    private TwoWayEditManager getTwoWayEditManager() {
        return (TwoWayEditManager) getManager(TwoWayEditManager.class);
    }
    
    /**
     * Get the two-way-edit helper for doc.
     * @param uri
     */
    public CompilerSvc.ITwoWayEditHelper getTwoWayEditHelper(URI uri) {
        // Null when the URI maps to no document, or to one that is not a source document.
        IDocument doc = DocumentSvc.get().getDocument(uri);
        if(doc == null || !(doc instanceof ISourceDocument)) {
            return null;
        }
        
        return getTwoWayEditManager().getTwoWayEditHelper((ISourceDocument)doc);        
    }
    
    /**
     * Reformat source document.
     * @param srcDoc
     * @param flags
     * @throws FormattingException
     */
    public void reformatDocument(ISourceDocument srcDoc, int flags)
        throws FormattingException {
        // No ranges and no options are passed; only flags reaches the format manager.
        reformatDocumentRanges(srcDoc, null, null, flags);
    }
        
    
    // Reformatting ------------------------------------------------------
    
    /**
     * Reformat source document range. This will clear out all format flags.
     * @param srcDoc
     * @param range
     * @param flags
     * @param dynamicInsert
     * @throws FormattingException
     */
    public void reformatDocumentRange(ISourceDocument srcDoc, Range range, int flags, boolean dynamicInsert) 
        throws FormattingException 
    {
        // Without dynamicInsert, the range is formatted at once. With it, the batch manager gets
        // the range first. When the batch manager returns false, the range is formatted at once
        // instead.
        if(!dynamicInsert) {
            reformatDocumentRange(srcDoc, range, flags);
        } else {
            if(!getBatchFormatManager().reformatDocumentRange(srcDoc, range)) {
                reformatDocumentRange(srcDoc, range, flags);
            }            
        }            
    }
    
    public void startReformatBatch(ISourceDocument doc) {        
        getBatchFormatManager().startReformatBatch(doc);        
    }
    
    /**
     * Adjust format range for a batch system.
     * @param doc
     * @param offset
     * @param deletedSize
     */
    public void adjustReformatBatchRange(ISourceDocument doc, int offset, int deletedSize) {
        getBatchFormatManager().adjustReformatRange(doc, offset, deletedSize);
    }
    
    public void adjustReformatBatchRange(ISourceDocument doc, Range insertedRange) {
        getBatchFormatManager().adjustReformatRange(doc, insertedRange);
    }                
    
    public void endReformatBatch(ISourceDocument doc) {
        getBatchFormatManager().endReformatBatch(doc);
    }
    
    /**
     * Reformat source document range. This will clear out all format flags.
     * @param srcDoc
     * @param range
     * @param flags
     * @throws FormattingException
     */
    public void reformatDocumentRange(ISourceDocument srcDoc, Range range, int flags)
        throws FormattingException {
        ArrayList<Range> ranges = new ArrayList<Range>();
        ranges.add(range);
        reformatDocumentRanges(srcDoc, ranges, null, 0);
    }
    
    /**
     * Reformat source document range. This will clear out all format flags.
     * @param srcDoc
     * @param range - ranges of type {@link Range}.
     * @param flags
     * @throws FormattingException
     */
    public void reformatDocumentRanges(ISourceDocument srcDoc, List<Range> ranges, int flags)
        throws FormattingException {
        reformatDocumentRanges(srcDoc, ranges, null, 0);
    }

    /**
     * Reformat source document.
     * @param srcDoc
     * @param range - ranges of type {@link Range}.
     * @param options to be applied.
     * @param codeFormat flags.
     * @throws FormattingException
     */
    public void reformatDocumentRanges(ISourceDocument srcDoc, List<Range> ranges, IOptions javelinOptions, int flags)
        throws FormattingException {
        
        getFormatManager().reformatDocument(srcDoc, ranges, javelinOptions, flags);
    }
    
    public void refreshFile(ISourceDocument doc) {        
        ISourceFile file;
        // Looked up by URI without searching parents. A document outside every project CPL is left
        // uncompiled.
        CompilerSvc.IProjectCPL projectCPL = getProjectCPL(doc.getURI(), false);                
        if(projectCPL == null) {
            return;
        }
       
        // A file not yet in the CPL is added to it. If adding also yields null, there is nothing
        // to compile.
        file = projectCPL.getCPL().getSourceFile(doc.getIFile());
        if(file == null) {
            file = projectCPL.getCPL().addSourceFile(doc.getIFile());
        }        
        
        if(file == null) {
            return;
        }                                
                
        try {
            // A loaded file in a DefaultSourceDocument is reloaded and lexed incrementally from
            // the model text, and compileFile builds the AST from that token stream. Every other
            // case loads the file from the model reader, and compileFile takes the AST from the
            // checker instead.
            if (file.isLoaded() && doc instanceof DefaultSourceDocument) {
                ((DefaultSourceDocument)doc).reload();
                ISourceModel model = doc.getSourceModel();
                String contents = model.getText(0, model.getLength());
                ITokenStream stream = file.incLex(-1, -1, contents);
                compileFile(projectCPL, doc, stream);
            } else {
                ISourceModel model = doc.getSourceModel();
                file.load(model.getReader(0, model.getLength()));        
                compileFile(projectCPL, doc, null);
            }
        } catch (BadLocationException e) {                                        
            // Failures only trip assertions. With assertions disabled they are dropped and
            // refreshFile returns normally.
            assert false : "Unable to refresh file: " + e;
        } catch (IOException e) {
            assert false : "Unable to refresh file: " + e;
        }
    }        
    
    public void refreshFile(URI path) {
        // The document at path must be a source document, or the cast throws ClassCastException. A
        // document the service reports as not loaded is registered with the managers before it is
        // compiled.
        ISourceDocument doc = (ISourceDocument) 
            DocumentSvc.get().getDocument(path);

        if(doc != null && !DocumentSvc.get().isLoaded(path)) {
            registerDocument(doc);
        }
        
        if(doc != null) {
            refreshFile(doc);        
        }
    }
        
    public void compileFile(CompilerSvc.IProjectCPL projectCPL, ISourceDocument doc, final ITokenStream stream) {
        // A language builder exists only for documents with a compiler driver. It is cached as a
        // document cookie, so the driver creates it once per document. With no driver,
        // TransBuilder receives null.
        ICompilerDriver compDriver = (ICompilerDriver)
            doc.getDriver(ICompilerDriver.class);

        ILanguageBuilder langBuilder = (compDriver != null) ? (ILanguageBuilder)
            doc.getCookie(ILanguageBuilder.class) : null;

        if(langBuilder == null && compDriver != null) {
            langBuilder = compDriver.createBuilder();
            doc.addCookie(ILanguageBuilder.class, langBuilder);
        }

        // The source file must already be in the CPL; refreshFile adds it before calling here.
        ISourceFile sourceFile = projectCPL.getCPL().getSourceFile(doc.getIFile());
        IAst ast = null;
        ILocator locator = null;

        // With a token stream, the AST comes from that stream and the checker runs only to supply
        // the locator. Without one, the checker's own AST is used.
        if (stream != null) {
            ast = sourceFile.getAst(stream);
            locator = ClientUtils.get(getApplication()).checkSourceFile(sourceFile, new Object());
        }
        else {
            locator = ClientUtils.get(getApplication()).checkSourceFile(sourceFile, new Object());
            ast = locator.getAst(); 
        }
        StructureHelper helper = ClientUtils.get(getApplication()).getStructureHelper(ast,sourceFile);
        IStructureBuilder builder = new TransBuilder(langBuilder);
        TransNode node = (TransNode)helper.createStructure(builder);

        if(node != null && node instanceof TransNode) {
            ISourceElement root = (ISourceElement) node.getWrapped();
            
            // The root's ranges are set up against the source model before its metadata is merged
            // into the document.
            if(root instanceof DefaultSourceElement) {               
                ((DefaultSourceElement)root).initializeRange(
                    doc, new OffsetAdjuster(doc.getSourceModel()));
            }                        

            // doc must be a DefaultSourceDocument here, or the cast on the next line throws
            // ClassCastException.
            if (doc != null) {
                ((DefaultSourceDocument)doc).setLocator(locator);
                doc.mergeMetadata((ISourceElement)node.getWrapped());
            }
        }
    }
    
    private FormatManager getFormatManager() {
        return (FormatManager) getManager(FormatManager.class);
    }
    
    private BatchFormatManager getBatchFormatManager() {
        return (BatchFormatManager) getManager(BatchFormatManager.class);
    }
    
    // Private Methods -------------------------------------------------        
    
    /**
     * Placeholder manager stored when a manager cannot be created.
     */
    private class MissingManager extends workshop9.sourceeditor.compiler.javelinx.DefaultManager {}                
    
    /**
     * Gets a manager based on the class type of the manager.
     * @param managerClass - IManager class, this class always 
     * has a zero arg constructor.
     * @return
     */
    private workshop9.sourceeditor.compiler.javelinx.IManager getManager(Class managerClass) {
      // Synchronized on the map, so each manager class is built at most once per service instance.
      // The class needs an accessible no-argument constructor.
      synchronized(_managers) {
          workshop9.sourceeditor.compiler.javelinx.IManager mgr = 
              (workshop9.sourceeditor.compiler.javelinx.IManager) 
                  _managers.get(managerClass);

          if(mgr == null) {
              try {
                  mgr = (workshop9.sourceeditor.compiler.javelinx.IManager)
                      managerClass.newInstance();
              } catch (InstantiationException e) {
                  MessageSvc.get().logException(e);
              } catch (IllegalAccessException e) {
                  MessageSvc.get().logException(e);
              }                                            

              // Make sure even if not able to instantiate manager,
              // we at least add a dummy MissingManager to prevent
              // regenerating of the managed object every time we
              // need it if it cannot be created for some reason.
              if(mgr == null) {
                  // On failure a MissingManager is stored so creation is not retried. This call
                  // still returns null; later calls get the stored placeholder.
                  _managers.put(managerClass, new MissingManager());
              } else {                                                  
                  _managers.put(managerClass, mgr);
              }
          }

          return mgr;
      }
    }

    /**
     * This registers the encoding detectors for the JSP and tag file types.
     * 
     */
    private void initEncodingDetectors() {      
         // Encoder classes are passed by name and loaded only when a proxy resolves them. jspx and
         // tagx share the JSPX encoder.
         EncodingManager.addIEncoding("jsp", new WorkshopEncodingProxy(JspEncoder.class.getName()));
         EncodingManager.addIEncoding("jspx", new WorkshopEncodingProxy(JspEncoder.JspxEncoder.class.getName()));
         EncodingManager.addIEncoding("tagx", new WorkshopEncodingProxy(JspEncoder.JspxEncoder.class.getName()));
         EncodingManager.addIEncoding("tag", new WorkshopEncodingProxy(TagEncoder.class.getName()));
    }   
    
    public static class WorkshopEncodingProxy extends ClassEncodingProxy {

        public WorkshopEncodingProxy(String className) {
            super(className);                    
        }               
        
        /**
         * Loads the encoder through this class's class loader. It returns null, instead of
         * throwing, when the class cannot be found or instantiated.
         */
        protected IEncoding resolve() {
            try {
                return (IEncoding)getClass().getClassLoader()
                        .loadClass(_proxy.toString())
                        .newInstance();
            } catch (ClassNotFoundException e) {
                return null;
            } catch (InstantiationException e) {
                return null;        
            } catch (IllegalAccessException e) {
                return null;
            }
        }        
    }    
         
    // Private -------------------------------------------------
    
    
     // Convenient constants
     private static final Object JAVELIN_LOCK = new Object(); // Javelin guard
     private static final Object APPLICATION_LOCK = new Object(); // application guard
     
     // Javelin constants
     private static IJavelin _javelin;
     /**
      * Static, so all service instances share one runtime and one application, read and written
      * under the locks above.
      */
     private static IApplication _application;
    
    // whether to print some extra info during initialization.    
    private boolean _verboseLoad = true;    
    
    // Registered manager classes.
    
    private static Class _managerTypes [] = new Class[] {
       ImportManager.class           ,
       CPLManager.class              ,
       TwoWayEditManager.class       ,            
       FormatManager.class           ,
       BatchFormatManager.class      ,
       DocumentManager.class      
    };
    
    /**
     * Manager cache keyed by manager class. It belongs to the instance, unlike the static runtime
     * fields.
     */
    private Map _managers; // map[ManagerTypeName]=Manager                
    
    {        
        // Sized to the number of registered manager types.
        _managers = new HashMap(_managerTypes.length);            
    }                
}
