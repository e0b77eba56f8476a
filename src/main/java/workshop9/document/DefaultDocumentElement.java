/*
 * Tree element that records its owning document and pushes it down to all descendants, both when
 * the document is set and when a child is attached.
 */
package workshop9.document;

import java.util.Enumeration;

import workshop9.element.DefaultTreeElement;
import workshop9.element.ITreeElement;

/**
 * A simple implementation of a document element.
 * 
 */
public class DefaultDocumentElement extends DefaultTreeElement
                                    implements IDocumentElement {
    
    private IDocument _document = null;
    
    public DefaultDocumentElement() {
        
    }
    
    
    public void addChild( ITreeElement child ) {
        // A null child is skipped. Any other child must be a DefaultDocumentElement, or the cast
        // throws after super.addChild has already attached it.
        if( child != null ) {
	        super.addChild( child );
            ((DefaultDocumentElement)child).setDocument( getDocument() );
        }
    }
    
    /**
     * Recurses through children(), so setting the document on one node updates its whole subtree.
     */
    public void setDocument( IDocument document ) {
        _document = document;
        Enumeration children = children();
        if( children != null ) {
            while( children.hasMoreElements() ) {
                ((DefaultDocumentElement)children.nextElement()).setDocument( document );
            }
        }
    }
    
    public IDocument getDocument() {
        return _document;
    }

}
