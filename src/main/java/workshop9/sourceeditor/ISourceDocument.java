package workshop9.sourceeditor;

import workshop9.document.IDocument;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.model.ISourceModel;

/**
 * A document backed by an ISourceModel holding the source text, with an
 * element tree rooted by an ISourceElement.
 */
public interface ISourceDocument
        extends IDocument
{
    /**
     * This key is built from IDocument's name, while PROP_LAST_COMPILATION_REQUEST uses
     * ISourceDocument's; values are looked up by the exact string.
     */
    String PROP_MID_TWOWAY_EDIT = IDocument.class.getName() + "MID_TWOWAY_EDIT.PROP";
    String PROP_LAST_COMPILATION_REQUEST = ISourceDocument.class.getName() + "LAST_COMPILATION_REQUEST.PROP";
    /**
     * DefaultSourceDocument.CompilationTracker posts this key together with
     * PROP_LAST_COMPILATION_TIME.
     */
    String PROP_LAST_COMPILATION = IDocument.class.getName() + "LAST_COMPILATION.PROP";    
    String PROP_LAST_COMPILATION_TIME = IDocument.class.getName() + "LAST_COMPILATION_TIME.PROP";    
    /**
     * No separator is added, giving keys like workshop9.document.IDocumentERROR_PROP.
     */
    String PROP_HAS_ERRORS = IDocument.class.getName() + "ERROR_PROP";
    String PROP_HAS_WARNINGS = IDocument.class.getName() + "WARNING_PROP";
    String PROP_HAS_INFOS = IDocument.class.getName() + "INFO_PROP";

    /**
     * Obtains the source model for this document.
     * <p>
     * The {@link ISourceModel} is the model used to store the characters of
     * the underlying file.
     * </p>
     * @return the model.
     */
    ISourceModel getSourceModel();

    /**
     * Updates the element tree from the specified root.
     * @param sourceRootElement the root of the new element tree.
     * @todo The caller of this method should not be relying on the return value.
     */
    boolean mergeMetadata( ISourceElement sourceRootElement );

}
