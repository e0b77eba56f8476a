/*
 * Applies two-way edit requests to a source document, so that changes made to elements reach the
 * text and changes to the text reach the element tree. Each helper method wraps its arguments in a
 * TwoWayEditRequest and sends it to handleTwoWayEditRequest, which holds the source model's write
 * lock for the whole operation. A structural edit asks a StructureHelper for an EditInfo (offset,
 * delete size, insert text) and applies it as a removal, then an insertion with reformatting. It
 * then relexes the changed span and merges a rebuilt element tree into the document. A method-body
 * change relexes and recompiles the whole text, and a new root is merged directly.
 */
package workshop9.sourceeditor.compiler.javelinx.twowayedit;

import com.bea.compiler.IAst;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.ITokenStream;
import com.bea.compiler.client.ClientUtils;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.lang.StructureCode;
import com.bea.workshop.upgrade81.UpgradePlugin;

import javax.swing.text.BadLocationException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import workshop9.filesystem.FileSvc;
import workshop9.lang.java.element.JavaMember;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.compiler.CompilerSvcImpl;
import workshop9.sourceeditor.compiler.ICompilerDriver;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.javelinx.DefaultManager;
import workshop9.sourceeditor.compiler.javelinx.change.OffsetAdjuster;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransBuilder;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.element.InvalidElementException;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;

/**
 * Handle two-way editing requests
 */
public class TwoWayEditManager extends DefaultManager implements CompilerSvc.ITwoWayEditHelper {

	private static boolean LOG_TWOWAY_EDITS = false;
	private Object TWO_WAY_EDIT_SYNC = new Object();



	//---------------------------------------- CompilerSvc.ITwoWayEditHelper Implementation	

	public void addChild(ISourceElement parent, ISourceElement child, int index) throws InvalidElementException {
		handleTwoWayEditRequest(new TwoWayEditRequest.AddChild(parent, child, index));
	}

	public void changeProperty(ISourceElement node, StructureCode prop, Object newValue) throws InvalidElementException {
		handleTwoWayEditRequest(new TwoWayEditRequest.ChangeProperty(node, prop, newValue));
	}

	public void removeChild(ISourceElement parent, ISourceElement child) throws InvalidElementException {
		handleTwoWayEditRequest(new TwoWayEditRequest.RemoveChild(parent, child));
	}


	/**
	 * Merges the given root element into the document's metadata.
	 */
	public void setNewRoot(ISourceDocument doc, ISourceElement root, boolean blockForCompletion) {
		handleTwoWayEditRequest(new TwoWayEditRequest.NewRoot(doc, root));
	}
	
	public void setMethodBody(ISourceElement method, String methodBody) throws InvalidElementException {
		handleTwoWayEditRequest(new TwoWayEditRequest.SetMethodBody(method, methodBody));
	}

	public CompilerSvc.ITwoWayEditHelper getTwoWayEditHelper(ISourceDocument doc) {
		// Returns this same instance for any document, because each request carries its own
		// document.
		return this;
	}


	//---------------------------------------- Implementation	

	/*
	* Three cases to consider:  a new root, a new method body, or a structural edit
	* computed by the StructureHelper.
	*/
	public void handleTwoWayEditRequest(TwoWayEditRequest request) {
		// The document comes from the target element, or for NewRoot from the explicit argument.
		ISourceDocument doc = request.getDocument();
		ISourceModel model = doc.getSourceModel();

		//request model write lock	
		model.setWriteLock(true);

		// The finally block releases the write lock even when a CoreException or a runtime
		// exception escapes.
		try {
			//special case:  handle full document update differently
			if (request instanceof TwoWayEditRequest.NewRoot) {
				request.getDocument().mergeMetadata(request.getElement());
			} else if (request instanceof TwoWayEditRequest.SetMethodBody) {
				handleSetMethodBody((TwoWayEditRequest.SetMethodBody)request, model);
			} else {
			
				IFile file = request.getDocument().getIFile();
				// A null in-memory source file means no compiled unit is loaded, and the request
				// is dropped without any edit.
				ISourceFile sourceFile = CompilerSvc.get().getProjectCPL(file, false).getInMemoryFile(file);
	
				if (sourceFile != null) {
					ClientUtils.I clientUtils = CompilerSvc.get().getClientUtils();
					StructureHelper helper = clientUtils.getStructureHelper(sourceFile);
					// Each request subtype builds its own edit here; NewRoot and SetMethodBody
					// never reach this call because they are dispatched above.
					StructureHelper.EditInfo editInfo = request.getEditInfo(helper, getIndentString());
					//	nothing to apply if no edit was produced
					if (editInfo != null) {
						// The pre-edit length lets mergeMetadata compute the net size change of
						// the edit.
						int initialSize = doc.getSourceModel().getLength();

						this.handleEdit(request.getDocument(), editInfo);

						//synch up the structure model
						mergeMetadata(request.getDocument(), editInfo, initialSize);
					}
				}
			}
		} catch (CoreException ce) {
			// Only handleEdit throws CoreException here, from the resource refresh; other
			// exceptions propagate after the lock is released.
			UpgradePlugin.logException(ce);
		} finally {
			//release model write lock
			model.setWriteLock(false);
		}
	}
	
	
	/**
	 * Commit the changes forwarded from StructureHelper
	 */
	private void handleEdit(ISourceDocument doc, StructureHelper.EditInfo info) throws CoreException {

		try {
			//	If there's no text to insert, give us a length of zero instead of null
			int insertLength = info._insertText != null ? info._insertText.length() : 0;
			// Removal comes before insertion at the same offset, so the insert position is not
			// shifted; for example, offset 10, delete 5 and insert "abc" replace chars 10 to 14
			// with "abc".
			if (info._deleteSize > 0) {
				//delete the text range and register the edits 
				doc.getSourceModel().remove(info._offset, info._deleteSize);
				// Keeps any pending reformat range aligned with the removed span.
				CompilerSvc.get().adjustReformatBatchRange(doc, info._offset, info._deleteSize);
			}
			if (info._insertText != null && info._insertText.length() > 0) {

				// insert the text
				doc.getSourceModel().insertString(info._offset, info._insertText, null);
				// The range covers exactly the inserted text, for example offset 10 with "abc"
				// gives 10 to 13.
				Range range = new Range(info._offset, info._offset + info._insertText.length());

				// realign formatting
				try {
					// Any Throwable from reformatting is logged, so the inserted text stays and
					// the edit still completes.
					CompilerSvc.get().reformatDocumentRange(doc, range, 1, true);
				} catch (Throwable t) {
					MessageSvc.get().logException(t);
				}
			}
		} catch (BadLocationException e) {
			// A bad offset is logged and the method returns normally, keeping any removal already
			// made.
			MessageSvc.get().logException(e);

		} finally {
			// Runs even after a failure, refreshing the matching workspace resource to depth one
			// when one exists.
			org.eclipse.core.resources.IFile file = FileSvc.get().getIFile(doc.getIFile());
			if (file != null) {
				file.refreshLocal(IResource.DEPTH_ONE, null);
			}
		}
	}

	/**
	 * Synch up the compile structure to account for the changes that occurred via two-way edit
	 * This will be done by merging the new ISourceElement tree into the old
	 */
	private void mergeMetadata(ISourceDocument document, StructureHelper.EditInfo info, int initialSize) {
		IFile file = document.getIFile();
		CompilerSvc.IProjectCPL projectCPL = CompilerSvc.get().getProjectCPL(file, false);
		// The caller already checked that this in-memory file is non-null.
		ISourceFile sourceFile = projectCPL.getInMemoryFile(file);

		String inserted = null;
		int length = 0;
		if (info._insertText != null && info._insertText.length() > 0) {
			inserted = info._insertText;
			length += info._insertText.length();
		}
		// sizeChange is insert length minus delete size, so length minus sizeChange gives back the
		// deleted size; for delete 5 and insert 3, sizeChange is -2, and 3-(-2)=5 old chars are
		// relexed as the new text.
		int sizeChange = document.getSourceModel().getLength() - initialSize;
		//	Get the new source lexed with updated offset
		ITokenStream tokenStream = sourceFile.incLex(info._offset, length - sizeChange, inserted);
		IAst ast = sourceFile.getAst(tokenStream);

		// The AST is rechecked against the document before structure is built from it.
		ast = ClientUtils.get(CompilerSvc.get().getApplication()).checkSourceFile(sourceFile, ast, document).getAst();
		ICompilerDriver compDriver = ((ICompilerDriver)document.getDriver(ICompilerDriver.class));
		// The language builder is cached as a document cookie; it is created once when missing and
		// only when a compiler driver exists.
		ILanguageBuilder builder = (compDriver != null) ? (ILanguageBuilder)document.getCookie(ILanguageBuilder.class) : null;
		if (builder == null && compDriver != null) {
			builder = compDriver.createBuilder();
			document.addCookie(ILanguageBuilder.class, builder);
		}
		StructureHelper helper = ClientUtils.get(CompilerSvc.get().getApplication()).getStructureHelper(ast, sourceFile);
		// TransBuilder wraps the language builder, so createStructure returns a TransNode wrapping
		// ISourceElements.
		IStructureBuilder wrapper = new TransBuilder(builder);
		//create structure from element tree
		TransNode node = (TransNode)helper.createStructure(wrapper);
		// The root's range is initialized against the edited model before merging, so element
		// offsets match the new text.
		if (node != null && node instanceof TransNode) {
			//	force element range to initialize
			ISourceElement root = (ISourceElement)node.getWrapped();
			if (root instanceof DefaultSourceElement) {
				((DefaultSourceElement)root).initializeRange(document, new OffsetAdjuster(document.getSourceModel()));
			}
		}


		// Merges only when a structure was built.
		if (document != null && node != null) {
			document.mergeMetadata((ISourceElement)node.getWrapped());
		}
	}


	/**
	 * Get a string for one indentation level
	 */
	private synchronized String getIndentString() {
 		// With these fixed settings the result is a single tab; four spaces are used only if the
 		// settings differ.
 		boolean insertTabs = true;
		int indentWidth = 4;
		int tabWidth = 4;
		StringBuffer indentStr = new StringBuffer();
		if(insertTabs && (indentWidth == tabWidth)) indentStr.append("\t");
		else 
			for (int i=0; i<indentWidth; i++)
			indentStr.append(" ");

		return indentStr.toString();
	}


	/**
	 * Only JavaMember targets are handled; any other target leaves the document unchanged.
	 */
	private void handleSetMethodBody(TwoWayEditRequest.SetMethodBody request, ISourceModel model) {
		if (request._target instanceof JavaMember) {
			JavaMember method = (JavaMember)request._target;
			IFile file = request.getDocument().getIFile();
			CompilerSvc.IProjectCPL projectCPL = CompilerSvc.get().getProjectCPL(file, false);
			ISourceFile sourceFile = projectCPL.getInMemoryFile(file);

			// The old body range is read before setMethodBody replaces the body.
			Range prevRange = method.getMethodBodyRange();
			method.setMethodBody(request.getMethodBody());
			//subtract previous range size from new range size
			int changed = request.getMethodBody().length() - prevRange.getLength(); 
			Range range = new Range(prevRange.getStart(), prevRange.getStart() + changed);
			try {
				// Passing -1 offsets relexes the full model text, which is then recompiled as a
				// whole.
				ITokenStream stream = sourceFile.incLex(-1, -1, model.getText(0, model.getLength()));
				((CompilerSvcImpl)CompilerSvc.get()).compileFile(projectCPL, request.getDocument(), stream);
				CompilerSvc.get().adjustReformatBatchRange(request.getDocument(), range);
			} catch(Exception e) {
				// A failure is logged after the body has already been set.
				UpgradePlugin.logException(e);
			}
		}
	}
}
