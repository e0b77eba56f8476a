package workshop9.sourceeditor.compiler;

import com.bea.compiler.IApplication;
import com.bea.compiler.ICPL;
import com.bea.compiler.IJavelin;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.ClientUtils;
import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.lang.StructureCode;

import java.net.URI;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.sourceeditor.FormattingException;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.element.InvalidElementException;
import workshop9.util.Range;

/**
 * Extension independent compiler interface for language support.
 */
public class CompilerSvc {
    /**
     * Use the source-editor independent compiler service.
     * @return the service.
     */
    public static I get() {
        // The first call creates a CompilerSvcImpl and stores it. Every later call returns that
        // same instance, so the manager cache it holds is shared by all callers.
        if(_instance == null) {
            _instance = new CompilerSvcImpl();
        }
        return _instance;
    }

    /**
     * Set only by get(). It stays null until the service is first requested.
     */
    private static I _instance;

    /**
     * Handler for two-way editing. Contains methods
     * to make edits to the Java Elements through
     * theire respective ISourceDocument methods.
     */
    public interface ITwoWayEditHelper {
        /**
         * Add the given child as a child of the parent at the
         * specified index.
         * @param parent [in]
         * @param child [in]
         * @param index [in]
         */
        public void addChild(ISourceElement parent, ISourceElement child, int index)
            throws InvalidElementException;

        /**
         * Remove the given child from the parent.
         * @param parent
         * @param child
         */
        public  void removeChild(ISourceElement parent, ISourceElement child)
            throws InvalidElementException;

        /**
         * Change the property for the object to the given value.
         * @param element
         * @param key
         * @param value
         */
        public void changeProperty(ISourceElement element, StructureCode key, Object value)
            throws InvalidElementException;

        /**
         * Change the body of the method to the given text.
         * @param element
         * @param value
         */
        public void setMethodBody(ISourceElement element, String value)
            throws InvalidElementException;
    }

    /**
     * Result of parsing 8.1-style Javadoc annotations. It carries the tags found and whether
     * parsing reported an error.
     */
    public interface IV8AnnotationParseResult {
        boolean hasError();

        JavaDocTag[] getTags();
    }

    /**
     * Allows a callback to be exeucted when a  JCType is compiled
     * and ready to be used.
     */
    public interface ITypeListener {
        /**
         * The compiled type arrives as a plain Object, so a listener must cast it to the type it
         * expects.
         */
        void typeReady(Object jcType);
    }

    /**
     * Represents a Project level CPL this can be used to get the
     * compiled files within the project.
     */
    public interface IProjectCPL {
        public IJavelin getJavelin();

        public ICPL getCPL();

        IProject getProject();;

        /**
         * The in-memory copy of the file. getRangeInSource treats null here as "no range" and
         * returns null.
         */
        public ISourceFile getInMemoryFile(IFile ifile);

        public void addSourceFile(IFile ifile);

        public void addSourcePath(String path);

        public void addSourceFiles(Set filesToCompile);

        public void compileSourceFiles();
    }

    /**
     * A suggested type name together with the import it needs.
     */
    public interface ITypeSuggestion {
        JavaImport getNeededImport();

        String getType();
    }

    /**
     * Compiler service used by language support. CompilerSvc.get() supplies the single shared
     * implementation.
     */
    public interface I {
        /**
         * Reformat flag: remove extra lines.
         */
        static final int REFORMAT_REMOVE_EXTRA_LINES = 1;

        /**
         * Get access to the Javelin runtime.
         * @return the runtime.
         */
        IJavelin getJavelin();

        /**
         * Get an application.  This will create one if none exist.
         * @return the application.
         */
        IApplication getApplication();

        /**
         * This closes the Javelin engine freeing all the used
         * system resources.
         */
        void closeJavelin();

        /**
         * Gets the project level CPL for the given uri.
         * @param u
         * @param searchParent
         * @return
         */
        public IProjectCPL getProjectCPL(URI u, boolean searchParent);

        /**
         * Gets the project level CPL for the given file.
         * @param u
         * @param searchParent
         * @return
         */
        public IProjectCPL getProjectCPL(IFile u, boolean searchParent);


        /**
         * Generic method to get a CPL Feature.
         * @param featureClass
         * @return
         */
        public Object getFeature(IProject project, Class featureClass);

        /**
         * checks whether the extension has a javelin language for
         * javelin file creation.
         * @param ext
         * @return
         */
        public boolean hasLanguage(String ext);

        /**
         * checks whether a file with the given extension can be compiled.
         * @param ext
         * @return
         */
        public boolean canCompileExt(String ext);

        /**
         * checks whether a file can be compiled.
         * @param file
         * @return
         */
        public boolean canCompileFile(IFile file);

        /**
         * checks whether a file can be compiled.
         * @param file
         * @return
         */
        public boolean canCompileFile(URI file);

        /**
         * This registers a new extension with an existing known extension.
         * @param extNew
         * @param extExisting
         * @return - true if THE OLD extension was successfully registered otherwise false.
         */
        public boolean registerExtension(String extNew, String extExisting);

        /**
         * This tells the system to listen to a specific document.
         * @param doc
         */
        public void registerDocument(ISourceDocument doc);

        /**
         * Counterpart to registerDocument. The URI is passed along with the document so each
         * manager can drop what it keeps for that document.
         */
        public void unregisterDocument(URI uri, ISourceDocument doc);

        /**
         * Gets the range of the code for the given element.
         * @param doc
         * @param el
         * @return ranges of type {@link Range}, null if not found.
         */
        public Range[] getRangeInSource(ISourceDocument doc, ISourceElement el);

        /**
         * Gets the range of the code for the given element.
         * @param doc
         * @param el
         * @param propertyCode
         * @return ranges of type {@link Range}, null if not found.
         */
        public Range[] getRangeInSource(ISourceDocument doc, ISourceElement el,
            StructureCode propertyCode);

        /**
         * Parse the references in the 8.1 Javadoc.
         **/
        public IV8AnnotationParseResult parseV8JavadocAnnotations(
            String comment, int startIndent, int startPosition);

        /**
         * Same parse as the string overload, but it starts from an already built V9 Javadoc
         * comment instead of raw text with an indent and a position.
         */
        public IV8AnnotationParseResult parseV8JavadocAnnotations(V9JavaDocComment comment);

        /**
         * Get a shortened type based on the current imports in the file.
         * This shortens and inserts the import if required based on a boolean flag.
         * @param fqt - the Fully Qualified Type.
         * @param insertImportIfReq
         * @return
         */
        public ITypeSuggestion suggestShortType(ISourceDocument document, String fqt,
            boolean insertImportIfReq);

        /**
         * Gets the imports for a file.
         * @param doc
         * @return [String] imports in the file.
         */
        public Set getFileImports(ISourceDocument doc);

        /**
         * checks whether the given type requires an import.
         * @param fileImports
         * @param qualifiedType
         * @return
         */
        public boolean isImportRequired(Set fileImports, String qualifiedType);

        /**
         * getImportConflict passing in null will stifle suggestion of imports
         */
        public String getImportConflict(Set fileImports, String aType);


        /**
         * getTypeUtil utilities.
         * @return
         */
        public ClientUtils.I getClientUtils();

        /**
         * Get the "Type Signatures" for the document/source
         * element combination. The "Type Signatures" is an implementation-
         * dependent object that may throw a ClassCastException
         * as the same object continues to move through the
         * Javelin development environment. For example, after
         * a few edits, the ISourceElement may be invalidated
         * and replaced with a different element, but will still
         * go by the same ISourceElement document which is the only
         * way to track the document.
         * @param doc
         * @param element element to track
         * @return
         */
        public Object getTypeSignatures(ISourceDocument doc, ISourceElement element);

        /**
         * Get the "Type Signatures" for the given source
         * element combination. The "Type Signatures" is an implementation-
         * dependent object that may throw a ClassCastException
         * as the same object continues to move through the
         * Javelin development environment. For example, after
         * a few edits, the ISourceElement may be invalidated
         * and replaced with a different element, but will still
         * go by the same ISourceElement document which is the only
         * way to track the document.
         * @param node [in]
         * @return
         * @throws IllegalArgumentException [fatal] if the node
         *         has not been been associated with a document.
         */
        public Object getTypeSignatures(ISourceElement node);

        /**
         * Get the two-way-edit helper for doc.
         * @param uri
         */
        public ITwoWayEditHelper getTwoWayEditHelper(URI uri);

        /**
         * Reformat source document.
         * @param srcDoc
         * @param flags
         * @throws FormattingException
         */
        public void reformatDocument(ISourceDocument srcDoc, int flags)
            throws FormattingException;


        /**
         * Reformat source document range. This will clear out all format flags.
         * @param srcDoc
         * @param range
         * @param flags
         * @param dynamicInsert
         * @throws FormattingException
         */
        public void reformatDocumentRange(ISourceDocument srcDoc, Range range, int flags, boolean dynamicInsert)
            throws FormattingException;
        /**
         * Batch reformatting. start opens a batch for doc. The adjust calls move its pending range
         * for text deleted at an offset or for an inserted range. end closes the batch.
         * reformatDocumentRange with dynamicInsert set offers its range to this batch first.
         */
        public void startReformatBatch(ISourceDocument doc);
        public void adjustReformatBatchRange(ISourceDocument doc, int offset, int deletedSize);
        public void adjustReformatBatchRange(ISourceDocument doc, Range insertedRange);
        /**
         * Pairs with startReformatBatch on the same document.
         */
        public void endReformatBatch(ISourceDocument doc);

        /**
         * Reformat source document range. This will clear out all format flags.
         * @param srcDoc
         * @param range
         * @param flags
         * @throws FormattingException
         */
        public void reformatDocumentRange(ISourceDocument srcDoc, Range range, int flags)
            throws FormattingException;

        /**
         * Reformat source document range. This will clear out all format flags.
         * @param srcDoc
         * @param range - ranges of type {@link Range}.
         * @param flags
         * @throws FormattingException
         */
        public void reformatDocumentRanges(ISourceDocument srcDoc,  List<Range> ranges, int flags)
            throws FormattingException;

        /**
         * Compile file.
         * @param srcDoc
         */
        public void refreshFile(ISourceDocument srcDoc);

        /**
         * Causes a compile on a file.
         */
        public void refreshFile(URI path);
    }
}
