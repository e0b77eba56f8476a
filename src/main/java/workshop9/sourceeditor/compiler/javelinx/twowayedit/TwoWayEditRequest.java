/*
 * Represents each two-way edit as a request object that stores the target element and its
 * document. getEditInfo turns a request into a StructureHelper edit by wrapping elements in
 * TransNode or TransAuthorNode. AddChild, RemoveChild and ChangeProperty produce edits, while
 * NewRoot throws and SetMethodBody returns null because the manager handles both without an
 * EditInfo.
 */
package workshop9.sourceeditor.compiler.javelinx.twowayedit;

import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransAuthorNode;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;
import workshop9.sourceeditor.compiler.structure.IAuthorNode;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.model.ISourceModel;

/**
 *
 *<P> Represent the two-way edit request types handled by the two-way edit manager
 */ 
public abstract class TwoWayEditRequest {
	protected ISourceElement _target = null;
	/**
	 * Taken from the target at construction; it stays null for a null target unless NewRoot sets
	 * it.
	 */
	protected ISourceDocument _doc;

	/**
	 * Being private, only the nested classes can extend this class.
	 */
	private TwoWayEditRequest(ISourceElement target) {
		_target = target;
		if (_target != null) {
			_doc = (ISourceDocument)target.getDocument();
		}
	}

	public ISourceElement getElement() {
		return _target;
	}

	public ISourceDocument getDocument() {
		return _doc;
	}

	public abstract StructureHelper.EditInfo getEditInfo(StructureHelper helper, String indentString);

	/**
	 * Counts the leading whitespace on the target's first line, with each tab as 4 columns,
	 * divides by 4 with rounding and adds one level for the child; for example, a tab plus two
	 * spaces gives 6, 1.5 rounds to 2, and the result is 3.
	 */
	protected int getIndentLevel() {
 		int indentWidth = 4;
		int tabWidth = 4;

		ISourceModel model = _doc.getSourceModel();
		int parentStart = _target.getRange().getStart();
		ISourceModel.Line line = model.getLineByOffset(parentStart);
		char chars[] = line.getText().toCharArray();
		int leadingSpaces = 0;
		for (int i=0; i<chars.length; i++) {
			if (i < chars.length && (chars[i] == ' ' || chars[i] == '\t')) {
				if (chars[i] == '\t')
					leadingSpaces += tabWidth;
				else leadingSpaces++;
			} else 
				break;
		}
		int parentIndent = Math.round(1.0f*leadingSpaces / (1.0f*indentWidth));
		return parentIndent + 1;
	}


	//---------------------- STATIC CLASSES ----------------------

	public static class AddChild extends TwoWayEditRequest {

		private ISourceElement _child;
		private int _index;
		public AddChild(ISourceElement target, ISourceElement child, int index) {
			super(target);
			_child = child;
			_index = index;
		}

		public StructureHelper.EditInfo getEditInfo(StructureHelper helper, String indentString) {
			IAuthorNode authorChildNode = _child.createAuthorNode();
			// A negative index sets no INDEX property, so the helper picks the position.
			if(_index >= 0) {
				authorChildNode.getPropertySourceValues().put(IAuthorNode.INDEX, new Integer(_index));
			}
			int indentLevel = getIndentLevel();
			// An annotation is placed at the target's own level rather than one level deeper.
			if (authorChildNode.getTypeCode() == JavaConstants.ANNOTATION_INSTANCE && indentLevel > 0) {
				indentLevel--;
			}
			return helper.addChild(new TransNode(_target), new TransAuthorNode(authorChildNode), indentLevel, indentString);
		}
	}

	public static class RemoveChild extends TwoWayEditRequest {

		private ISourceElement _child;
		public RemoveChild(ISourceElement target, ISourceElement child) {
			super(target);
			_child = child;
		}

		public StructureHelper.EditInfo getEditInfo(StructureHelper helper, String indentString) {
			// Only the child's author node is passed; the target is not used to locate it.
			return helper.removeChild(new TransAuthorNode(_child.createAuthorNode()));
		}
	}
	
	public static class ChangeProperty extends TwoWayEditRequest {

		private StructureCode _prop;
		private Object _newValue;

		public ChangeProperty(ISourceElement target, StructureCode prop, Object newValue) {
			super(target);
			_prop = prop;
			_newValue = newValue;
		}

		public StructureHelper.EditInfo getEditInfo(StructureHelper helper, String indentString) {
			return helper.replaceProperty(new TransAuthorNode(_target.createAuthorNode()), _prop, _newValue);
		}
	}

	public static class NewRoot extends TwoWayEditRequest {

		public NewRoot(ISourceDocument doc, ISourceElement root) {
			super(root);
			// Sets the document from the explicit argument, replacing any document taken from the
			// root.
			_doc = doc;
		}

		public StructureHelper.EditInfo getEditInfo(StructureHelper helper, String indentString) {
			// NewRoot is merged directly by the manager and never asks for an edit.
			throw new UnsupportedOperationException();
		}
	}
	
	public static class SetMethodBody extends TwoWayEditRequest {

		private String _methodBody;

		public SetMethodBody(ISourceElement target, String methodBody) {
			super(target);
			_methodBody = methodBody;
		}

		public StructureHelper.EditInfo getEditInfo(StructureHelper helper, String indentString) {
			// The manager handles SetMethodBody before asking any request for an edit.
			return null;
		}

		public String getMethodBody() {
			return _methodBody;
		}
	}
}
