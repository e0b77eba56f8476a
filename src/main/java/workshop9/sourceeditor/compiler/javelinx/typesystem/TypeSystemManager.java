/*
 * Resolves a structure node in a source document to the compiler's mirror entity for it, or
 * returns null when a needed piece is missing. The path runs from the document's in-memory
 * compiler file, through the element's locator read under a read lock, to a code helper built from
 * that locator and the file's CPL. A missing cookie, locator or helper is logged before null is
 * returned, while missing client utilities return null silently.
 */
package workshop9.sourceeditor.compiler.javelinx.typesystem;

import com.bea.compiler.ILocator;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.ClientUtils;
import com.bea.compiler.client.CodeHelper;

import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.compiler.javelinx.DefaultManager;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;
import workshop9.sourceeditor.compiler.structure.IStructureNode;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * A manager that performs type system API calls.
 */
public class TypeSystemManager extends DefaultManager
{
    //returns null if the element is not in the tree or the document has no locator
    private ILocator waitForLocator(ISourceElement el){
        // The read lock is held while status and locator are read, and the finally block releases
        // it on every return.
        el.setReadLock(true);
        try{
            // Elements not in the tree yield null without touching the document.
            if(el.getStatus() != ISourceElement.STATUS_IN_TREE) return null;
            // The cast requires the element's document to be a DefaultSourceDocument.
            DefaultSourceDocument doc = (DefaultSourceDocument)el.getDocument();
            ILocator locator = (ILocator) doc.getLocator();
            if(locator == null){
                locator = (ILocator) doc.getLocator();
            }
            return locator;
        }finally{
            el.setReadLock(false);
        }
    }   
    
    public Object getTypeSignatures (final ISourceDocument doc, final IStructureNode node) {
        Object struct;
        // Since node is already typed IStructureNode, this test fails only for a null node, which
        // therefore raises IllegalArgumentException.
        if (!(node instanceof IStructureNode))
            throw new IllegalArgumentException("Only IStructureNode elements have type signatures."); //$NON-NLS-1$
        if (node.getCookie() == null) {
            MessageSvc.get().debugLog("getTypeSignatures returning null: node has no cookie."); //$NON-NLS-1$
            return null;
        }
        // The in-memory compiler file is looked up before any lock is taken; its CPL is needed
        // later to build the code helper.
        ISourceFile file = CompilerSvc.get().getProjectCPL(doc.getURI(),true).getInMemoryFile(doc.getIFile());
        if (node instanceof ISourceElement) {
            ((ISourceElement) node).setReadLock(true);
        }
        try {
            ILocator locator = null;
            if (node instanceof ISourceElement){
                locator =  waitForLocator((DefaultSourceElement) node);
                // A removed element is an expected case and gets only a debug entry; any other
                // null locator falls through to the exception log below.
                if (locator == null && ((DefaultSourceElement)node).getStatus() == ISourceElement.STATUS_REMOVED_FROM_TREE) {
                    MessageSvc.get().debugLog("Element removed from tree: locator not available."); //$NON-NLS-1$
                    return null;
                }
            }
            else {
                // With assertions off, a node that is not an ISourceElement leaves locator null
                // and so returns null below.
                assert false : "Unexpected element type: " + node.getClass().getName();
            }
            if (locator == null) {
                MessageSvc.get().logException(new Throwable("getTypeSignatures returning null.  This is only a bug if bad behavior results.")); //$NON-NLS-1$
                return null;
            }
            ClientUtils.I clientUtils = CompilerSvc.get().getClientUtils();
            if(clientUtils == null){
                return null;
            }
            CodeHelper helper = clientUtils
                    .getCodeHelper(locator, file.getCPL());
            if (helper == null) {
                MessageSvc.get().debugLog("getTypeSignatures returning null: couldn't create code helper."); //$NON-NLS-1$
                return null;
            }
            // The node is wrapped in a TransNode before the helper resolves it; the result becomes
            // the return value.
            struct = helper.getMirrorEntity(new TransNode((DefaultSourceElement)node));
        }
        finally {
            // Runs on every exit, including the early null returns and exceptions, so the read
            // lock taken above is released.
            if (node instanceof ISourceElement) {
                ((ISourceElement) node).setReadLock(false);
            }
        }
        return struct;
    }
}
