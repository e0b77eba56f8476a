/*
 * Wraps a DOM node as an element of the source editor's tree. For each element it keeps a relative
 * offset, a length, a sticky document range and, optionally, a cached copy of its source text.
 * Structural edits go through insertChild and removeChild, which bracket the change with
 * beforeEdit and afterEdit. That way the source model sees one coalesced edit, cached text is
 * dropped up the ancestor chain and document events fire. Position data flows both ways:
 * writeSource measures offsets and lengths while the document is serialized, fixupOffsets derives
 * them from existing ranges, and fixupRanges turns them back into ranges.
 */
package workshop9.jspdesigner.lang;

import com.bea.wlw.lang.StructureCode;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import workshop9.document.IDocument;
import workshop9.element.ITreeElement;
import workshop9.jspdesigner.JspDocument;
import workshop9.jspdesigner.JspUtil;
import workshop9.jspdesigner.model.JspSourceModel;
import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMElement;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMSourceElement;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.IOffsetAdjuster;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;
import workshop9.util.StickyRange;

/**
 * Offsets chain: the first child's _offset counts from its parent's start and each later child's
 * from the end of the previous sibling, so an absolute position comes from walking siblings and
 * adding offsets and lengths. The attribute list is held beside the children, not among them, sits
 * at offset 0 from its owner, and the owner's first child starts where the list ends.
 */
public class DOMSourceElement extends DefaultSourceElement implements IDOMSourceElement
{
	protected StructureCode _typeCode;
	/**
	 * Source text cached from the last parse or fixup; while non-null, writeSource emits it
	 * verbatim, and any edit clears it on this element and every ancestor.
	 */
	public String _srcText;
    /**
     * DOM node this element stands for; equality, events and serialization all consult it.
     */
    protected DOMNode _node;
    /**
     * Attribute list element, kept outside the child vector; status, document, range, merge and
     * lookup code reach it explicitly.
     */
    protected DOMSourceElement _elAttributes;
	/**
	 * Own unparseable flag; isUnparseable also reports true when any ancestor has it set.
	 */
	boolean _fUnparseable;
    /**
     * Set by writeSource, fixupOffsets and normalizeTextNodes; updateOffsetAndLength shifts the
     * first child's value when the attribute list resizes.
     */
    public int _offset;
    /**
     * Absolute buffer position where writeSource began this element; children subtract it to get
     * their relative offsets.
     */
    private int _offsetAbsolute;  // used while writing document
    /**
     * Number of characters the element covers, children included; offsetInvariant expects it to
     * match the range length.
     */
    int  _length;
    /**
     * Empty, so no compiler properties are exposed by default.
     */
    private static final CompilerPropertyDescriptor s_propertyDescriptors[] = {};
    private static int MAX_DEBUG_CHILDREN;

    public IDOMNode getDOMNode()
    {
        return _node;
    }

    /**
     * The same object is equal; otherwise class, node class and node name must match. When both
     * sides are attached to documents only identity counts, which the first test already settled,
     * so such pairs are unequal. Detached elements with the same node class and name are equal,
     * and mergeElements uses this to choose between merging in place and replacing.
     */
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o == null)
        {
            return false;
        }

        if (o.getClass() != getClass())
        {
            return false;
        }

        DOMSourceElement elOther = (DOMSourceElement) o;

        if (elOther._node.getClass() != this._node.getClass())
        {
            return false;
        }

        if (!elOther._node.getNodeName().equals(this._node.getNodeName()))
        {
            return false;
        }

        if (elOther.getDocument() != null && this.getDocument() != null)
        {
            return o == this;
        }

        return true; // assume for now that any 2 DOMElements with the same
                     // nodeName and class are equivalent.
    }

	/**
	 * With a cookie the inherited range is used; otherwise a fresh copy of the sticky range is
	 * returned, or an empty 0..0 range when none is set, so callers never hold the live range.
	 */
	public Range getRange() {
        if (getCookie() != null)
        {
            return super.getRange();
        }
        if (_range != null)
        {
            return new Range(_range.getStart(), _range.getEnd());
        }
        else
        {
            return new Range(0, 0);
        }
	}

    /**
     * Needs an attribute list. With children the span runs from this element's start to the end of
     * the first child's range; without children it ends where the attribute list ends.
     */
    public Range getRangeOfStartTag()
    {
       assert _elAttributes != null;

        Range rNode = getRange();
        if (getChildCount() != 0)
        {
            DOMSourceElement elFirstChild = (DOMSourceElement) getChild(0);

            return new Range(rNode.getStart(), elFirstChild.getRange().getEnd());
        }
        else
        {
            return new Range(rNode.getStart(), _elAttributes.getRange().getEnd());
        }
    }

	public DOMSourceElement(StructureCode typeCode, Object cookie) {
        super(cookie);
		_typeCode = typeCode;
	}

	protected CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
		return s_propertyDescriptors;
	}

	public StructureCode getTypeCode() {
		return _typeCode;
	}

	/**
	 * Takes the other element's unparseable flag and type code and drops the cached text, so the
	 * next write regenerates it from the DOM.
	 */
	public void mergeFrom(ISourceElement sourceElement) {
		assert holdsWriteLock(Thread.currentThread());

		super.mergeFrom(sourceElement);
		DOMSourceElement elOther = (DOMSourceElement) sourceElement;
		_fUnparseable = elOther._fUnparseable;
		_srcText = null;
        _typeCode = elOther._typeCode;
		
	}  

    /**
     * Inserting a text node into an element that already has children, when the model can optimize
     * text edits, takes a fast path. The child is wired up under the write lock and the model is
     * told through afterInsertTextNode, with no coalesced edit, cached-text clearing or tree
     * events.
     */
    public void insertChild(int index, ISourceElement child)
    {
        DOMSourceElement elChild = (DOMSourceElement) child;

        if ((getChildCount() != 0) && mustNotifySourceModel())
        {
            JspSourceModel model = getSourceModel();

            if (model.canOptimizeTextNodeEdit() && elChild._node instanceof IDOMTextNode)
            {
                setWriteLock(true);

                try
                {
                    // The child enters the vector before setParent, because setParent asserts that
                    // the parent already lists it.
                    _vChildren.add(index, child);

                    elChild.setDocument(getDocument());
                    elChild.setParent(this);

                    elChild.setStatus(getStatus());

                    elChild._node.setOwnerDocument(_node.getOwnerDocument());

                    model.afterInsertTextNode((IDOMTextNode) elChild._node);
                }
                finally
                {
                    setWriteLock(false);
                }

                return;
            }
        }

        if (_vChildren == null)
        {
            _vChildren = new Vector();
        }

        // f records whether beginEdit ran, so afterEdit calls endEdit only to match it.
        boolean f = beforeEdit();

        // Events fire only when this element is attached to a document and its node is reachable
        // from the owner DOM document; the test runs before the child is linked in.
        boolean fireEvents = (getDocument() != null) && (JspUtil.isAncestor(_node.getOwnerDocument(), _node));

        try
        {
            // Same order as the fast path: list first, then document, parent, status and owner
            // document, so the new subtree matches its parent.
            _vChildren.add(index, child);

            ((DOMSourceElement) child).setDocument(getDocument());
            ((DOMSourceElement) child).setParent(this);
            ((DOMSourceElement) child).setStatus(getStatus());
            ((DOMSourceElement) child)._node.setOwnerDocument(_node.getOwnerDocument());

            // fireAttributeEvents reports a text or attribute child as a modification of its
            // enclosing element, before the child-added event goes out.
            if (fireEvents)
            {
                fireAttributeEvents((DOMSourceElement) child);

                ((DefaultSourceDocument) getDocument()).fireElementChildAdded(this, (DOMSourceElement) child);
            }
        }
        finally
        {
            afterEdit(f);
        }
    }

    /**
     * Events for the child fire while it is still linked, because fireAttributeEvents climbs its
     * parent chain; setParent(null) comes after the inherited removal because it asserts the
     * parent no longer lists the child.
     */
    public ISourceElement removeChild(int index)
    {
        boolean f = beforeEdit();

        try
        {
            fireAttributeEvents((DOMSourceElement) super.getChild(index));

            DOMSourceElement ret = (DOMSourceElement) super.removeChild(index);

            ret.setParent(null);

            if (getDocument() != null)
            {
                ((DefaultSourceDocument) getDocument()).fireElementChildRemoved(this, ret);
            }

            return ret;
        }
        finally
        {
            afterEdit(f);
        }
    }

    /**
     * Matches by identity, not equals, since distinct children can compare equal.
     */
    public void removeChild(ITreeElement child)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChild(i) == child)
            {
                this.removeChild(i);
            }
        }
    }

    public void addChild(ITreeElement child)
    {
        insertChild(getChildCount(), (ISourceElement) child);
    }

    /**
     * Identity scan of the parent's children; returns -1 if this element is not listed, and needs
     * a parent.
     */
    protected int getChildIndex()
    {
        for (int i = 0; i < getParent().getChildCount(); i++)
        {
            if (getParent().getChild(i) == this)
            {
                return i;
            }
        }

        return -1;
    }

	/**
	 * Merges a freshly parsed element into this live one; every path returns true.
	 */
	public boolean mergeElements(ISourceElement sourceElement)
    {
		assert holdsWriteLock(Thread.currentThread());

        DOMSourceElement elOther = (DOMSourceElement) sourceElement;

		if (_node instanceof DOMDocument)
		{
            JspSourceModel model = getSourceModel();

            // At the document root the merge is refused when tree and source versions agree yet
            // the model's source differs from the new parse's text; otherwise the inherited merge
            // runs between beginMerge and endMerge.
            if ((model.getTreeVersion() == model.getSourceVersion())
                    && !model.sourceMatches(elOther._srcText))
            {
                MessageSvc.get().debugLog("refusing to do merge");

                return true;
            }

            if (model != null)
            {
                model.beginMerge();
            }

			super.mergeElements(sourceElement);

            if (model != null)
            {
                model.endMerge();
            }
		}
		else
        {
            // Below the root, an element whose node class or name differs is swapped for the new
            // one at the same index, and its properties, cached text and attributes are not
            // merged.
            if (!equals(sourceElement))
            {
                DOMSourceElement parent = (DOMSourceElement) getParent();

                int i = getChildIndex();

                parent.removeChild(this);
                parent.insertChild(i, sourceElement);

                return true;
            }

			super.mergeElements(sourceElement);
		}

        // Adopts the new parse's cached source text.
        _srcText = elOther._srcText;

        if (!_node.copyProperties(elOther._node))
        {
            // Even if we don't need to generate a ElementModified event to
            // recalc position, we still need to repaint because some
            // text style info might have changed

            if (getDocument() != null)
            {
                ((DefaultSourceDocument) getDocument()).fireElementModified(this);
                
                // catch all that checks whether the modified DOMSourceElement
                // holds text or attributes and fires the matching events.
                fireAttributeEvents( this );
            }
        }

        // Attribute lists are merged recursively; both sides must have one.
        if (_elAttributes != null)
        {
            assert elOther._elAttributes != null;

            _elAttributes.mergeElements(elOther._elAttributes);
        }

		return true;
	}
    
    /**
     * Turns a change to text or attributes into an ElementModified event on the enclosing element.
     * A text node that is the only child of an element stands for that element. Otherwise the walk
     * climbs to the nearest DOM element and fires only if an attribute or attribute list was
     * passed. For example, text inside an attribute value climbs text, attribute, attribute list,
     * element and fires on the element, while a plain child element fires nothing.
     */
    private void fireAttributeEvents( DOMSourceElement el ) {
    	
        // Detached elements fire nothing.
        if ( null == this.getDocument() ) return;

        IDOMNode domNode = el.getDOMNode();
        boolean isAttributeChild = false;

    	if (	domNode instanceof IDOMTextNode
    		   &&    domNode.getParentNode() instanceof IDOMElement
    		   &&    el.getParent().getChildCount() == 1 ) {
    		
		    // a lone text child stands for its parent element
		    isAttributeChild = true;
		    el = (DOMSourceElement)el.getParent();
    	}
    	else {
			// Walk up the tree until an IDOMElement is reached, noting
			// whether an IDOMAttribute or DOMAttributeList was passed
    		while (    null != el
    				&& !(el.getDOMNode() instanceof IDOMElement ) ) {
    						
				// Flags accumulate with |= so passing any attribute layer is enough.
				isAttributeChild |= el.getDOMNode() instanceof IDOMAttribute;
				isAttributeChild |= el.getDOMNode() instanceof DOMAttributeList;
    						
				el = (DOMSourceElement)el.getParent();
			}
    	}
    					
		// Must keep source element unchanged if it's text contents.
		// Need to emit modified event so that DesignViewFactory.update
		// (ElementModified ) get's called to handle text fragments.
		if ( isAttributeChild && null != el ) {

		    IDocument document = this.getDocument();
	        ((DefaultSourceDocument) document)
	                .fireElementModified( el );
		}
    }
    
	/**
	 * When the model is writing the whole document the writer must be a StringWriter, whose buffer
	 * length gives absolute positions. Each element records where it starts and takes a
	 * provisional offset: 0 for an attribute list or the root, relative to the owning element for
	 * attributes, and relative to the parent otherwise.
	 */
	public void writeSource(Writer writer) throws IOException
    {
        JspSourceModel model = getSourceModel();
        boolean fWritingDocument = (model != null) && model.isWritingDocument();
        int ichStart = 0;
        StringBuffer buffer = null;
        boolean fUpdateOffsets = true;

        if (fWritingDocument)
        {
            buffer = ((StringWriter) writer).getBuffer();

            ichStart = _offsetAbsolute = buffer.length();

            if (_node instanceof DOMAttributeList)
            {
                _offset = 0;
            }
            else if (getParent() != null)
            {
                if (((DOMSourceElement) getParent())._node instanceof DOMAttributeList)
                {
                    _offset = _offsetAbsolute - ((DOMSourceElement) getParent().getParent())._offsetAbsolute;
                }
                else
                {
                    _offset = _offsetAbsolute - ((DOMSourceElement) getParent())._offsetAbsolute;
                }
            }
            else
            {
                _offset = 0;
            }
        }

        // Cached text is emitted as-is, skipping both length measurement and the sibling offset
        // pass; attribute lists always regenerate.
        if ((_srcText != null) && !(this._node instanceof DOMAttributeList))
		{
            fUpdateOffsets = false;

			writer.write(_srcText);
		}
		else
		{
			// The length is the buffer growth, covering everything the node writes.
			_node._writeSource(writer);

            if (fWritingDocument)
            {
                _length = buffer.length() - ichStart;
            }
		}

        // Later children's offsets are rewritten as the gap after the previous sibling, while the
        // first child keeps its parent-relative offset. Example: a previous sibling at 105 with
        // length 10 and a child at 117 give 117 - 10 - 105 = 2.
        if (fWritingDocument && fUpdateOffsets)
        {
            int length = 0;
            DOMSourceElement child, prev;

            for (int i = getChildCount() - 1; i > 0; i--)
            {
                child = getChildElement(i);
                prev = getChildElement(i - 1);
                child._offset = child._offsetAbsolute - prev._length - prev._offsetAbsolute;
            }
        }
	}

	/**
	 * The attribute list's length becomes everything written since this element's start, so the
	 * list spans from the element start to where the children begin, matching the first child's
	 * parent-relative offset.
	 */
	void writeChildrenSource(Writer writer) throws IOException
    {
        if (_elAttributes != null)
        {
            JspSourceModel model = getSourceModel();

            if ((model != null) && model.isWritingDocument())
            {
                StringBuffer buffer = ((StringWriter) writer).getBuffer();

                assert _elAttributes._offset == 0;
                _elAttributes._length = buffer.length() - _offsetAbsolute;
            }
        }

		for (int i = 0; i < getChildCount(); i++)
		{
			((DOMSourceElement) getChild(i)).writeSource(writer);
		}
	}

    /**
     * True only when attached to a document with a JSP source model and the node is reachable from
     * its owner DOM document; detached fragments are edited without notifying the model.
     */
    protected boolean mustNotifySourceModel()
    {
        if (this.getDocument() == null)
        {
            return false;
        }
        if (getSourceModel() == null)
        {
            return false;
        }

        if (!JspUtil.isAncestor(_node.getOwnerDocument(), _node))
        {
            return false;
        }

        return true;
    }

    /**
     * Opens a coalesced edit on the source model and reports whether it did, so afterEdit can
     * close it.
     */
    protected boolean beforeEdit()
    {
        if (!mustNotifySourceModel())
        {
            return false;
        }

        getSourceModel().beginEdit(); // This is the start of a coalesced edit

        return true;
    }

    private boolean assertParentSrcTextIsNull()
    {
        DOMSourceElement el = this;

        while (el != null)
        {
            if (el._srcText != null)
            {
                while (true)
                {
                    MessageSvc.get().debugLog("  infinite loop");

                    synchronized (this)
                    {
                        try
                        {
                            this.wait(3000);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }

            el = (DOMSourceElement) el.getParent();
        }

        return true;
    }

    /**
     * If this element holds cached text, it and every ancestor's is cleared, since their text no
     * longer matches the DOM; otherwise the ancestors are asserted to hold none. Then the owner
     * DOMDocument's caches are invalidated, and endEdit closes the edit only if beforeEdit opened
     * it.
     */
    protected void afterEdit(boolean f)
    {
        if (_srcText != null)
        {
            _srcText = null;

            DOMSourceElement elParent = (DOMSourceElement) getParent();

            while (elParent != null)
            {
                elParent._srcText = null;
                elParent = (DOMSourceElement) elParent.getParent();
            }
        }
        else
        {
            assert assertParentSrcTextIsNull();
        }

        ((DOMDocument) _node.getOwnerDocument()).invalidateCaches();

        if (f)
        {
            getSourceModel().endEdit(); // This is the end of a coalesced edit
        }
    }

    /**
     * The attribute list is not in the child vector, so it gets the new status here.
     */
    protected void setStatus(int status)
    {
        super.setStatus(status);

        if (_elAttributes != null)
        {
            _elAttributes.setStatus(status);
        }
    }

    /**
     * Creates the vector on first use and hands out a read-only view, so changes go through
     * insertChild and removeChild.
     */
    protected List getChildren()
    {
        if (_vChildren == null)
        {
            _vChildren = new Vector();
        }

        return Collections.unmodifiableList(_vChildren);
    }

    /**
     * Does not set the list's parent; setParent lets an element's attribute list through without a
     * membership check.
     */
    public void setAttributeList(DOMSourceElement el)
    {
        _elAttributes = el;
        _elAttributes.setStatus(el.getStatus());
    }

    /**
     * Detaching needs a current parent that no longer lists this element. Attaching needs the
     * parent to list it already, except for the parent's attribute list or when the parent has
     * more than MAX_DEBUG_CHILDREN children.
     */
    public void setParent(DOMSourceElement elParent)
    {
        if (elParent == null)
        {
            assert _parent != null;
            assert !((DOMSourceElement) _parent).hasChildInChildList(this);

            _parent = elParent;

            return;
        }

        if (elParent._elAttributes != this)
        {
            assert (elParent.getChildCount() > MAX_DEBUG_CHILDREN) 
                   || elParent.hasChildInChildList(this);
        }

        _parent = elParent;
    }

    /**
     * Identity scan over the inherited children enumeration.
     */
    private boolean hasChildInChildList(DOMSourceElement el)
    {
        Enumeration it = children();

        while (it.hasMoreElements())
        {
            if (it.nextElement() == el)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Null when detached; an attached document must be a JspDocument.
     */
    public JspSourceModel getSourceModel()
	{
        return (getDocument() != null) ? ((JspDocument) getDocument()).getJspSourceModel() : null;
	}
	
	/**
	 * Builds a label from the node name plus, for DOM elements, the trimmed id attribute, or the
	 * name attribute when id is null, with whitespace runs collapsed. For example, a node named
	 * input with name "a\n  b" gives "input : a b", and an empty value adds nothing.
	 */
	public String toString(){
	   String retVal = new String(_node.getNodeName());
		
	   if (  this._node instanceof DOMElement){
		   DOMElement domElement = (DOMElement)this._node;
		   String id = null; 

		   id = domElement.getAttribute("id");
		   if (id == null)
			   id = domElement.getAttribute("name");
		   
		   // replace any whitespace char w/ a space
		   if (null != id) {
			   id = id.trim();
			   id = id.replaceAll("[\\s]+", " ");

			   if (id.length() > 0) {
				   retVal += " : " + id;
			   }
		   }
	   }
	   return retVal;
	}

    /**
     * Keeps the attribute list on the same document, as it is not reached through the children.
     */
    public void setDocument(IDocument document)
    {
        super.setDocument(document);

        if (_elAttributes != null)
        {
            _elAttributes.setDocument(document);
        }
    }

	/**
	 * Recurses up the parents, so a flag on any ancestor marks the whole subtree.
	 */
	public boolean isUnparseable()
	{
		if (_fUnparseable)
		{
			return true;
		}

		if (getParent() instanceof DOMSourceElement)
		{
			return ((DOMSourceElement) getParent()).isUnparseable();
		}
			
		return false;
	}

	/**
	 * Rebuilds relative offsets, lengths and, when text is given, cached source from the current
	 * ranges; strSrcText is the whole document, indexed by absolute range start. Example: a parent
	 * range 10..30 with children at 12..15 and 18..30 gives the first child offset 2 and length 3,
	 * and the second offset 18 - 15 = 3 and length 12. Then offsetCur 20 lands at the parent end
	 * 30, as asserted.
	 */
	public void fixupOffsets(String strSrcText, int offsetPrevious)
    {
        assert holdsWriteLock(Thread.currentThread());

        int offsetCur;
        int myOffset = this.getRange().getStart();

        // Take the start from the range, which follows edits of the
        // preceding text automatically.
        _offset = myOffset - offsetPrevious;
        _length = this.getRange().getEnd() - myOffset;

        if (strSrcText != null)
        {
            assert _length >= 0;

            if (_offset < 0 || (_offset + _length) > (strSrcText.length()))
            {
                MessageSvc.get().writeToLog("Invalid offset and range: offset: " + _offset + " length: " + _length + " Total length: " + strSrcText.length());
            }
            this._srcText = strSrcText.substring(myOffset, myOffset + _length);
        }

        offsetCur = 0;

        for (int i = 0; i < getChildCount(); i++)
        {
            DOMSourceElement child = (DOMSourceElement) getChild(i);
            child.fixupOffsets(strSrcText, myOffset + offsetCur);
            offsetCur += child._offset + child._length;

            assert ((offsetCur + myOffset) == child.getRange().getEnd());
        }

        // The attribute list is measured from this element's own start, matching its offset of 0.
        if (_elAttributes != null)
        {
            _elAttributes.fixupOffsets(strSrcText, myOffset);
        }
    }

    /**
     * Inverse of fixupOffsets: offsetPrev is the point this element's offset counts from. Children
     * start from this element's start and advance by each sibling's offset plus length, and the
     * attribute list uses the same start. Bad locations are printed and the walk goes on.
     */
    public void fixupRanges(int offsetPrev)
    {
        ISourceModel model = ((ISourceDocument) getDocument()).getSourceModel();

        try
        {
            this.setStartPos(model, offsetPrev + _offset);
            this.setEndPos(model, offsetPrev + _offset + _length);
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }

        int offsetCur = offsetPrev + _offset;

        for (int i = 0; i < getChildCount(); i++)
        {
            DOMSourceElement child = (DOMSourceElement) getChild(i);
            child.fixupRanges(offsetCur);
            offsetCur += child._offset + child._length;
        }

        if (_elAttributes != null)
        {
            _elAttributes.fixupRanges(offsetPrev + _offset);
        }
    }

    /**
     * Replaces the range only when the end changes, keeping the start no later than the new end.
     */
    public void setEndPos(ISourceModel model, int ich) throws BadLocationException
    {
        if (_range == null)
        {
            _range = new StickyRange(model, ich, ich);
        }
        else if (_range.getEnd() != ich)
        {
            _range = new StickyRange(model, Math.min(_range.getStart(), ich), ich);
        }
    }

    /**
     * Replaces the range only when the start changes, raising the end if it would fall before the
     * start.
     */
    public void setStartPos(ISourceModel model, int ich) throws BadLocationException
    {
        if (_range == null)
        {
            _range = new StickyRange(model, ich, ich);
        }
        // keep the end from falling before the new start
        else if (_range.getStart() != ich)
        {
            _range = new StickyRange(model, ich, Math.max(ich, _range.getEnd()));
        }
    }

    /*
     * Combine adjacent text nodes and drop empty ones when safe.
     */
    public boolean normalizeTextNodes()
    {
        // Walks children from last to first so removals never shift unvisited indices, recursing
        // into non-text children; returns true if anything changed here or below. Needs the write
        // lock, a range and a model that optimizes text edits.
        assert holdsWriteLock(Thread.currentThread());

        if (_vChildren == null)
        {
            return false;
        }

        assert getSourceModel().canOptimizeTextNodeEdit();

        assert _range != null;

        boolean fRet = false;

        for (int i = _vChildren.size() - 1; i >= 0; i--)
        {
            DOMSourceElement elCur = (DOMSourceElement) _vChildren.get(i);

            if (elCur._node instanceof IDOMTextNode)
            {
                // The following sibling's offset was measured from this empty node's end, so it
                // absorbs the node's offset; for example, gaps 2 and 1 around an empty node become
                // 3.
                if ((_vChildren.size() > 1) && (elCur._node._strValue.length() == 0))
                {
                    // drop empty text node unless it's the only child

                    _vChildren.remove(i);

                    if (i < _vChildren.size())
                    {
                        ((DOMSourceElement) _vChildren.get(i))._offset += elCur._offset;
                    }
                    elCur.setParent(null);
                    fRet |= true;
                }
                else if (i > 0)
                {
                    // merge adjacent text nodes

                    DOMSourceElement elPrev = (DOMSourceElement) _vChildren.get(i - 1);

                    if (elPrev._node instanceof IDOMTextNode)
                    {
                        // The survivor loses its cached text and grows to cover both nodes'
                        // values, lengths and ranges.
                        elPrev._srcText = null;

                        elPrev._node._strValue = new StringBuilder().append(elPrev._node._strValue).append(
                                elCur._node._strValue).toString();
                        elPrev._length += elCur._length;
                        ISourceModel model = ((ISourceDocument) this.getDocument()).getSourceModel();
                        elPrev._range = new StickyRange(model, elPrev._range.getStart(), elCur
                                ._range.getEnd());
                        _vChildren.remove(i);
                        elCur.setParent(null);
                        fRet |= true;
                    }
                }
            }
            else
            {
                fRet = elCur.normalizeTextNodes() || fRet;
            }
        }

        return fRet;
    }

    /**
     * Sets this element's length to cch and pushes the difference cchDiff up every ancestor by
     * recursing with offset -1, which keeps each ancestor's start and moves its end. With offset
     * -1 the root is pinned at 0 and other elements keep their current start. Cached text is
     * cleared at each level.
     */
    public void updateOffsetAndLength(ISourceModel model, int offset, int cch)
            throws BadLocationException
    {
        assert holdsWriteLock(Thread.currentThread());

        int cchDiff = cch - _length;

        _length = cch;

        DOMSourceElement parent = (DOMSourceElement) _parent;

        if (offset != -1)
        {
            this.setStartPos(model, offset);
            this.setEndPos(model, offset + _length);
        }
        else if (getParent() == null)
        {
            setStartPos(model, 0);
            setEndPos(model, _length);
        }
        else
        {
            offset = getRange().getStart();
            setEndPos(model, offset + _length);
        }

        assert offsetInvariant();

        if (parent != null)
        {
            // Resizing the attribute list moves where children begin, so the first child's
            // parent-relative offset shifts by the same amount; a list growing from 20 to 25
            // characters moves it from 20 to 25.
            if (this == ((DOMSourceElement) _parent)._elAttributes)
            {
                if (_parent.getChildCount() > 0)
                {
                    DOMSourceElement firstChild = (DOMSourceElement) _parent.getChild(0);
                    firstChild._offset += cchDiff;
                }
            }

            parent.updateOffsetAndLength(model, -1, parent._length + cchDiff);
        }
        else
        {
            assert (offset == 0) || (offset == -1);
            assert _offset == 0;
        }

        _srcText = null;
    }

    public DOMSourceElement getChildElement(int i)
    {
        return (DOMSourceElement) this.getChild(i);
    }

    /**
     * Attribute list first, then this element through the inherited method.
     */
    public void initializeRange(ISourceDocument doc, IOffsetAdjuster adjuster)
    {
        if (_elAttributes != null)
        {
            _elAttributes.initializeRange(doc, adjuster);
        }

        super.initializeRange(doc, adjuster);
    }

    /**
     * Always returns true, so it can sit inside assert, and failures from the nested asserts are
     * caught and logged rather than thrown. It checks non-negative offset and length, text length
     * against the node value, length against the range, the attribute list at offset 0 ending
     * where the first child begins, and sibling positions. It recurses into the attribute list and
     * the children.
     */
    public boolean offsetInvariant()
    {
        try
        {
            assert _offset >= 0;
            assert _length >= 0;
            // An empty root counts as valid without further checks.
            if (this.getParent() == null && _length == 0)
            {
                return true;
            }
            assert getStatus() == STATUS_IN_TREE;

            if (_range == null)
            {
                return true;
            }

            if (_node instanceof IDOMTextNode)
            {
                assert (_length == _node._strValue.length());
            }

            assert (_length == getRange().getLength());

            if (this._fUnparseable)
            {
                return true;
            }

            if (this.getChildCount() > MAX_DEBUG_CHILDREN)
            {
                return true;
            }

            if (_elAttributes != null)
            {
                assert _elAttributes._offset == 0;

                if (getChildCount() > 0)
                {
                    assert getChildElement(0)._offset == _elAttributes._length;
                }

                _elAttributes.offsetInvariant();
            }

            for (int i = 0; i < getChildCount(); i++)
            {
                DOMSourceElement elChild = getChildElement(i);

                if (i > 0)
                {
                    DOMSourceElement prevChild = this.getChildElement(i - 1);

                    if (this._node instanceof DOMAttributeList)
                    {
                        // whitespace need not be exactly conserved in start tag, since attribute
                        // order may change

                        assert prevChild.getRange().getStart() + prevChild._length <= elChild
                                .getRange().getStart()
                                + elChild._offset;
                    }
                    else
                    {
                        assert prevChild.getRange().getStart() + prevChild._length == elChild
                                .getRange().getStart()
                                + elChild._offset;
                    }
                }

                getChildElement(i).offsetInvariant();
            }
        }
        catch (Throwable t)
        {
            MessageSvc.get().logException(t);
        }

        return true;
    }

    /**
     * Finds the innermost element covering ich, where prevOffset is the point this element's
     * offset counts from. bias decides boundaries: at the start position only a positive bias can
     * claim the element, and at the end a negative bias does, or zero bias when the node is not
     * terminated. Children are searched first, then the attribute list, then this element.
     */
    private DOMSourceElement getElementFromOffset(int prevOffset, int ich, int bias)
    {
        assert (bias == 0) || (bias == 1) || (bias == -1);

        int ichStart = prevOffset + _offset;
        int ichEnd = ichStart + _length;

        if ((ichStart <= ich) && (ichEnd >= ich))
        {
            if (bias <= 0 && ichStart == ich)
            {
                return null;
            }

            if ((bias == 0) && (ichEnd == ich)
                    && _node.isTerminated())
            {
                return null;
            }

            if (bias > 0 && ichEnd == ich)
            {
                return null;
            }

            int cChildren = this.getChildCount();
            int offsetCur = prevOffset + _offset;  // offsetCur is offset to first child

            for (int i = 0; i < cChildren; i++)
            {
                DOMSourceElement child = getChildElement(i);
                DOMSourceElement ret = child.getElementFromOffset(offsetCur, ich, bias);

                if (ret != null)
                {
                    return ret;
                }

                offsetCur += child._offset + child._length;
            }

            if (_elAttributes != null)
            {
                DOMSourceElement ret = _elAttributes
                        .getElementFromOffset(ichStart, ich, bias);

                if (ret != null)
                {
                    return ret;
                }
            }

            return this;
        }

        return null;
    }

    /**
     * Roots count from 0; other elements recover their reference point as range start minus
     * offset, which is the parent start for a first child or the previous sibling's end otherwise.
     */
    public DOMSourceElement getElementFromOffset(int ich, int bias)
    {
        return getElementFromOffset(_parent == null ? 0 : getRange().getStart() - _offset, ich,
                bias);
    }

    /**
     * Recursively checks that each element, its attribute list and its children share their
     * parent's status; returns true for use in assert.
     */
    public boolean assertStatusCorrect()
    {
        if ((getParent() != null) &&
            ((DOMSourceElement) getParent()).getStatus() != getStatus())
        {
            assert false;
        }

        if (_elAttributes != null)
        {
            _elAttributes.assertStatusCorrect();
        }

        Iterator it = getChildren().iterator();

        while (it.hasNext())
        {
            ((DOMSourceElement) it.next()).assertStatusCorrect();
        }

        return true;
    }
}
