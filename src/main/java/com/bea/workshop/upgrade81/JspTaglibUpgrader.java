package com.bea.workshop.upgrade81;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.jspdesigner.lang.JspTaglibDirective;
import workshop9.lang.jsp.IDOMNodeList;
import workshop9.lang.jsp.IDOMSourceElement;
import workshop9.lang.jsp.IJspDocument;
import workshop9.lang.jsp.TagLibraryInfoSvc;
import workshop9.sourceeditor.compiler.CompilerSvc;

/**
 * An upgrader that updates jsp:taglib directives whose .tld file is scheduled
 * for deletion so that their uri attribute uses the tag library's reliable URN.
 */
public class JspTaglibUpgrader implements IUpgrader {
    /**
     * Extensions are matched case-insensitively, so "jsp", "Jspx" and "INC" all qualify. A file
     * with no extension has a null extension, which matches none of these.
     */
    private static final String[] JSP_FILE_EXTENSIONS = new String[] {"JSP", "JSPX", "JSPF", "INC"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
    /** I18n support */
    private static final ResourceLoader _resource = new ResourceLoader(JspTaglibUpgrader.class);
    
    /** List of jsp pages collected by check() */
    private List<IResource> _pages = new ArrayList<IResource>();

    /** Collects the jsp pages of a project; returns true if any were found. */
    public boolean check(IResource resource, IUpgradeContext context, CheckType checkType) {
        // Only a project starts collection. Pages are appended to _pages, which is never cleared,
        // so each call on the same instance adds the project's pages again.
        if (resource.getType() == IResource.PROJECT) {
            getJspPages((IProject)resource);
            return !_pages.isEmpty();
        }
        return false;
    }

    /**
     * Gets all jsp pages for a given container, recursing into folders
     * @param container (not null)
     */
    private void getJspPages(IContainer container) {
        try {
            // If members() fails, the rest of this container is skipped and the error is only
            // logged. Pages already collected are kept.
            for(IResource r : container.members()) {
                // A folder? recursively check
                if (r.getType() == IResource.FOLDER) {
                    getJspPages((IContainer) r);
                }
                // A file? see if it is a jsp
                else if (r.getType() == IResource.FILE)
                {
                    for ( String ext : JSP_FILE_EXTENSIONS)
                        if (ext.equalsIgnoreCase(r.getFileExtension())) {
                            _pages.add(r);
                            // Stop after the first matching extension so each file is added at
                            // most once.
                            break;
                        }
                }
            }
        } catch(CoreException ce) {
            UpgradePlugin.logException(ce);
        }
    }
    
    /** 
     * Does the upgrade for this upgrader. This upgrade looks at all jsp:taglib directives
     * of the collected pages and rewrites their uri attribute to the reliable URN of the
     * tag library when its .tld file is scheduled for deletion.
     * */
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {

    	// for each page in the project
        // open the document
    	//      if change taglib directive
    	//           set new taglib attr
    	// save the document
    	
        if (resource.getType() == IResource.PROJECT) {

            // For each source code resource
            for (Iterator<IResource> iter = _pages.iterator(); iter.hasNext();) {
                IResource r = iter.next();
                // A page collected by check() may be gone by now; such pages are skipped rather
                // than opened.
                if (r.exists()) {

                	// open the document
                	IFile jspFile = FileSvc.get().getIFile((org.eclipse.core.resources.IFile)r);
                    if (jspFile != null) {
                        CompilerSvc.get().refreshFile(jspFile.getURI()); 
                        IDocument doc = DocumentSvc.get().getDocument(jspFile.getURI());
                        // The document is saved only if at least one directive was rewritten, so
                        // unaffected pages are left untouched.
                        if (upgradeTaglibDirective(doc, context)) {
                        	DocumentSvc.get().saveDocument(doc);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Rewrites the uri of each taglib directive whose .tld file exists and is scheduled for SCM
	 * deletion, using the library's reliable URN. Returns true only if some attribute was changed.
	 * Returns false when the document is not a JSP DOM.
	 */
	private boolean upgradeTaglibDirective(IDocument doc, IUpgradeContext context) {
		IJspDocument jspDoc = getJspDocument(doc);
		if (jspDoc == null) 
			return false;
		
		boolean changed = false;
    	// return true when we have done an "upgrade" - that is we have really done it
    	IDOMNodeList list = jspDoc.getElementsByTagName(JspTaglibDirective.class, null);
    	for(int i = 0; i < list.getLength(); i++) {
    		JspTaglibDirective node = (JspTaglibDirective)list.item(i);
    		
    		// Only act on .tld file based Taglibs
    		TagLibraryInfoSvc.ITagLibraryInfo tli = node.getTagLibraryInfoFromPrefix(node.getPrefix());
    		// A prefix with no resolvable tag library info is left alone.
    		if (tli == null) 
    			continue;
    		
    		URI location = tli.getTLDFileLocation();
    		IFile file = FileSvc.get().getIFile(location);
    		if (!file.exists())
    			continue;

   			org.eclipse.core.resources.IFile eFile = FileSvc.get().getIFile(file);
    		// Only libraries whose .tld this upgrade will delete need a new uri. Directives
    		// pointing at surviving .tld files keep working as written.
    		if (!context.hasSCMOperation(eFile, IUpgradeContext.SCMOperation.DELETE))
    		   continue;
    		
    		// If we are here we know we have a .tld based taglib, which is scheduled to be deleted
    		String urn = tli.getReliableURN();
    		String uri = node.getURI();
    		
    		// Skipping directives that already use the URN means no message is logged for them and
    		// they do not cause a save.
    		if (uri.equals(urn))
    			continue;  // already up to date
    			
    		// Ok, all good, it's upgrade time
			context.logMessage(
                    _resource.resource("upgradeTaglibURI",
                            new Object[] { node.getPrefix(), urn, eFile.getName() }),
                    IUpgradeContext.MessageType.INFO);
			// The message is logged before the attribute is set. changed then marks the page for
			// saving.
			node.setAttribute("uri", urn); //$NON-NLS-1$
			changed = true;
		}
    	return changed;
	}

    /**
     * Returns the owner DOM document of the root element, or null when the root is not a DOM
     * source element.
     */
    private IJspDocument getJspDocument(IDocument doc) {
        
        if (doc.getRootElement() instanceof IDOMSourceElement)
        	return (IJspDocument)(((IDOMSourceElement)(doc.getRootElement())).getDOMNode().getOwnerDocument());
        
        return null;
    }

    /**
     * Name of upgrader
     */
    public String getName() {
        // Upgraders are named by their fully qualified class name.
        return JspTaglibUpgrader.class.getName();
    }

    /**
     * This upgrader has no preferences.
     */
	public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        // Immutable empty list. Callers must not add to it.
        return Collections.emptyList();
	}
}
