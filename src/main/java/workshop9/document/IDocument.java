/*
 * Declares the contract for a document that is also an element with properties, cookies and
 * drivers. It covers the document's identity (handler id, URI and file), its raw content as a
 * reader or byte stream, and its read-only and editable state. It also gives access to its root
 * element tree and change listeners, and declares the lifecycle hooks onOpen, onSave and onRemove.
 */
package workshop9.document;

import com.bea.wlw.filesystem.IFile;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;

import workshop9.core.ICookieSupport;
import workshop9.core.IDriverSupport;
import workshop9.core.IPropertySupport;
import workshop9.element.IElement;
import workshop9.element.IElementChangeListener;

/**
 * Represents the logical properties of a document object.
 */
public interface IDocument extends IElement, IPropertySupport, ICookieSupport, IDriverSupport
{
	/**
	 * Each property name is the interface's fully qualified name with a suffix appended directly,
	 * with no separator, so PROP_DocumentDirty is "workshop9.document.IDocumentDirty.PROP".
	 */
	public final static String PROP_ElementModified	= IDocument.class.getName() + "ElementModified.PROP";
	public final static String PROP_DocumentDirty	= IDocument.class.getName() + "Dirty.PROP";
	public final static String PROP_DocumentReadOnly= IDocument.class.getName() + "ReadOnly.PROP";
	public final static String PROP_DocumentEditable= IDocument.class.getName() + "Editable.PROP";
	public final static String PROP_DocumentURI		= IDocument.class.getName() + "URI.PROP";
	public final static String PROP_DocumentDeleted	= IDocument.class.getName() + "Deleted.PROP";
	
	/**
	 * The KEY_ names follow the same scheme but end in ".KEY" instead of ".PROP".
	 */
	public final static String KEY_HiddenEdit		= IDocument.class.getName() + "HiddenEdit.KEY";
	public final static String KEY_UndoManager		= IDocument.class.getName() + "UndoManager.KEY";

	public String getHandlerId();
	public URI getURI();
	public IFile getIFile();
	public boolean isBinary();
	
	public Reader getReader();
	public InputStream getInputStream();
	
	public boolean reload();
	public boolean isModified();
	public boolean isReadOnly();
	public boolean isEditable();
	
	public boolean makeEditable();
	
	public IDocumentElement getRootElement();
	public IDocumentElement getRootElement(IElementChangeListener listener);

	/** Waits (synchronously) for a root element is ready before returning, then returns the
	 *  root element
	 * 
	 * @return Root element
	 */
	public IDocumentElement waitForRootElement();
	
	public void addElementChangeListener(IElementChangeListener listener);
	public void removeElementChangeListener(IElementChangeListener listener);
	
	public boolean onOpen();
	public boolean onSave();
	public void onRemove();
}
