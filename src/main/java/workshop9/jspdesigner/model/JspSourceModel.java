/*
 * Keeps a JSP document's text source model and its parsed DOM tree in step, using separate version
 * counters for the source, the tree and an attached output model. Tree edits are bracketed by
 * beginEdit/endEdit. When the outermost endEdit runs, the tree is serialized and pushed into the
 * text through updateModel, a minimal prefix/suffix diff. During that write
 * _fSettingSourceFromTree is set, so onchange advances the tree version together with the source
 * version. A single text-node change takes a faster path that patches only the affected characters
 * and fixes element offsets. The remaining methods map between source offsets, ranges and DOM
 * nodes.
 */
package workshop9.jspdesigner.model;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import workshop9.document.DocumentSvc;
import workshop9.jspdesigner.JspDocument;
import workshop9.jspdesigner.JspUtil;
import workshop9.jspdesigner.browserinterface.IOutputModel;
import workshop9.jspdesigner.lang.DOMAttributeList;
import workshop9.jspdesigner.lang.DOMDocument;
import workshop9.jspdesigner.lang.DOMNode;
import workshop9.jspdesigner.lang.DOMSourceElement;
import workshop9.jspdesigner.lang.HTMLElement;
import workshop9.jspdesigner.lang.JspAction;
import workshop9.lang.jsp.IDOMAttribute;
import workshop9.lang.jsp.IDOMDocument;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;

public class JspSourceModel
{
    /**
     * The document's text model. getSource and setSource lock on it, while the version state is
     * guarded by this object's monitor.
     */
    protected ISourceModel _model;
    protected JspDocument _doc;
    /**
     * Cached nodes that onchange clears whenever the source changes by any route other than the
     * tree.
     */
    IDOMNode _selectedNode;
    IDOMNode _leafNode;
    boolean _fWritingDocument;
    /**
     * Nesting depth of beginEdit/endEdit. The tree counts as up to date only while this is zero.
     */
    int _cEdit;
    IOutputModel _om;

    /**
     * Source starts at 1 and tree at 0, so the tree is out of date until setRoot or a tree write
     * aligns the two counters.
     */
    protected int _iVersionSource = 1;
    protected int _iVersionTree;
    protected int _iVersionNotify;
    /**
     * Tree version recorded right after the last fast text-node edit.
     */
    protected int _iVersionLastSimpleEdit;

    /**
     * While true, onchange treats a source change as coming from the tree and bumps _iVersionTree
     * as well.
     */
    protected boolean _fSettingSourceFromTree;
    /**
     * Thread between beginMerge and endMerge; only assertions read it.
     */
    private Thread _threadMerging;

    /**
     * When true, onchange re-stamps the output model with the new source version instead of
     * detaching it.
     */
    protected boolean _fOutputModelUpToDate;
    protected List _listeners = new LinkedList();

    /**
     * Set by beginSimpleEditsOnly; beginEdit asserts that it is false.
     */
    protected boolean _fSimpleEditsOnly;

    public JspSourceModel( JspDocument doc )
    {
        _doc = doc;
        _model = _doc.getSourceModel();
    }

    public void dispose()
    {
    }

    /**
     * Every call bumps the source version. For a tree-originated change the tree version is bumped
     * too, so the two stay equal; otherwise cached nodes are dropped, since their offsets may no
     * longer match the text.
     */
    protected synchronized void onchange()
    {
        if (_fSettingSourceFromTree)
        {
            _iVersionTree++;
        }
        else
        {
            _leafNode = null;
            _selectedNode = null;
        }
        _iVersionSource++;

        // When setting source from the tree, the versions must stay in sync.
        assert !_fSettingSourceFromTree || _iVersionSource == _iVersionTree;


        // An output model that already reflects the change just takes the new version number; any
        // other output model is detached.
        if (_fOutputModelUpToDate)
        {
            _om.setVersion( _iVersionSource );
        }
        else
        {
            setOutputModel( null );
        }

        if( !_fSettingSourceFromTree )
        {
        }
    }

    /**
     * Returns the whole text, or null if the model reports a bad location.
     */
    public String getSource()
    {
        synchronized( _model )
        {
            try
            {
                return _model.getText( 0, _model.getLength() );
            }
            catch( BadLocationException e )
            {
                return null;
            }
        }
    }

    /**
     * Returns true only when the text differed and the model was edited. Identical text or a
     * location error gives false.
     */
    public boolean setSource( String str )
    {
        synchronized( _model )
        {
            try
            {
                return updateModel( str, _model );
            }
            catch( BadLocationException e )
            {
                return false;
            }
        }
    }

    /**
     * Unlinks the old output model before linking the new one back to this object. Passing null
     * only detaches.
     */
    private synchronized void setOutputModel( IOutputModel om )
    {
        if( _om != null )
        {
            _om.setSourceModel( null );
        }
        _om = om;
        if( _om != null )
        {
            _om.setSourceModel( this );
        }
    }

    /**
     * Accepts a rendered output model only if it was built from the current source. For example,
     * source version 5 with om version 4 is ignored.
     */
    public synchronized void setHTML( IOutputModel om )
    {
        if( om.getVersion() != _iVersionSource )
        {
            // view must catch up with source
            return;
        }

        // A different or absent current model is simply replaced. When om carries the same version
        // as the model already attached, both counters advance by one and the new model is stamped
        // with the bumped source version.
        if( _om == null || _om.getVersion() != om.getVersion() )
        {
            setOutputModel( om );
        }
        else
        {
            // Same version as the current output model: advance both
            // versions instead of reparsing the source
            _iVersionTree++;
            _iVersionSource++;
            setOutputModel( om );
            _om.setVersion( _iVersionSource );
        }

    }

    public synchronized int getSourceVersion()
    {
        return _iVersionSource;
    }

    public synchronized int getTreeVersion()
    {
        return _iVersionTree;
    }

    public synchronized int getLastSimpleEditVersion()
    {
        return _iVersionLastSimpleEdit;
    }

    /**
     * Runs when the outermost edit ends. It serializes the tree, writes the text back only if it
     * differs, then recomputes ranges and refreshes the undo state.
     */
    private void onDocumentModified()
    {
        synchronized( this )
        {
            // A tree older than the source, or an edit still open, is not written back, because
            // that would overwrite newer text with stale tree output.
            if( !isTreeUpToDate() )
            {
                return;
            }

            _fWritingDocument = true;
            Writer writer = new StringWriter();
            try
            {
                if( getRootElement() == null )
                {
                    return;
                }
                getRootElement().writeSource( writer );
            }
            catch( IOException e )
            {
                MessageSvc.get().logException( e );
                return;
            }
            _fWritingDocument = false;

            String strSource = writer.toString();
            // Unchanged output still calls onchange directly, so the versions advance even though
            // no text is edited.
            boolean fChanged = !strSource.equals( getSource() );

            // Set around both branches so the version bump is counted as a tree change.
            _fSettingSourceFromTree = true;
            if( fChanged )
            {
                setSource( strSource );
            }
            else
            {
                onchange();
            }
            _fSettingSourceFromTree = false;

            // Offsets are rebuilt from 0 only after the text matches the tree.
            getRootElement().fixupRanges( 0 );

            DocumentSvc.get().refreshUndoState();

            assert getRootElement().offsetInvariant();
        }
    }

    public IDOMDocument getRootNode()
    {
        DOMSourceElement elRoot = getRootElement();
        if (elRoot == null)
        {
            return null;
        }
        return (IDOMDocument)elRoot.getDOMNode();
    }

    /**
     * Merges may not nest. The check is an assertion, so misuse is caught only with assertions
     * enabled.
     */
    public void beginMerge()
    {
        assert _threadMerging == null;
        _threadMerging = Thread.currentThread();
    }

    public void endMerge()
    {
        assert _threadMerging == Thread.currentThread();
        _threadMerging = null;
    }

    /**
     * Requires no open edit, an existing root and equal tree and source versions.
     */
    public boolean isTreeUpToDate()
    {
        return _cEdit == 0 && getRootElement() != null && _iVersionTree == _iVersionSource;
    }

    private boolean isSourceUpToDate( String strSource )
    {
        return true;
    }

    /**
     * A missing root, or a root not backed by a DOMDocument, is handled as an ordinary source
     * change.
     */
    public void setRoot()
    {
        DOMSourceElement el = getRootElement();
        if( el == null || !( el.getDOMNode() instanceof DOMDocument ) )
        {
            onchange();
        }
        else
        {
            // The root is write-locked while its offsets are recomputed from its own source text.
            el.setWriteLock( true );
            String strText = el._srcText;

            boolean fUpToDate = isSourceUpToDate( strText );

            el.fixupOffsets( fUpToDate ? strText : null, 0 );

            if( fUpToDate )
            {
                // Source advances and the tree is set equal to it. An output model exactly one
                // version behind was current before this bump and is carried forward: source 7
                // with om 7 becomes source 8 with om stamped 8.
                _iVersionSource++;
                _iVersionTree = _iVersionSource;
                if( _om != null && _om.getVersion() == _iVersionSource - 1 )
                {
                    _om.setVersion( _iVersionSource );
                }
                ((DOMDocument)getRootElement().getDOMNode()).invalidateCaches();

                assert getRootElement().offsetInvariant();
            }
            else
            {
                // Setting the tree one behind the source makes isTreeUpToDate false until the next
                // rebuild.
                _iVersionTree = _iVersionSource - 1;
                setOutputModel( null );
            }

            // Any output model still not on the current source version is detached.
            if( _om != null && _om.getVersion() != getSourceVersion() )
            {
                setOutputModel( null );
            }

            el.setWriteLock( false );
        }
    }

    public synchronized boolean isWritingDocument()
    {
        return _fWritingDocument;
    }

    /**
     * Only the outermost beginEdit marks the output model stale; nested calls just deepen the
     * count. Each call must be paired with endEdit.
     */
    public void beginEdit()
    {
        assert !_fSimpleEditsOnly;
        if( _cEdit == 0 )
        {
            _fOutputModelUpToDate = false;
        }
        _cEdit++;
    } 

    public boolean canOptimizeTextNodeEdit()
    {
        return isTreeUpToDate();
    }

    /**
     * An empty old value with start 0 and length 0 makes afterTextNodeChanged insert the whole new
     * value.
     */
    public void afterInsertTextNode( IDOMTextNode node )
    {
        afterTextNodeChanged( node, true, 0, 0, "" );
    }

    public void afterReplaceTextInTextNode( IDOMTextNode node, int ichStart, int length, String strOld )
    {
        afterTextNodeChanged( node, false, ichStart, length, strOld );
    }

    /**
     * Patches the source text for a single text-node change without rewriting the tree. _cEdit is
     * held at 1 during the patch so the tree reads as busy.
     */
    private synchronized void afterTextNodeChanged( IDOMTextNode node, boolean fNewNode, int ichStart, int length, String strValueOld )
    {
        assert isTreeUpToDate();
        assert _cEdit == 0;
        _cEdit = 1;

        Range rNode;
        // A new node has no range yet, so it gets an empty range at the start of its next sibling,
        // or failing that at the end of its previous sibling.
        if( fNewNode )
        {
            assert node.getParentNode().getChildCount() > 1; // node should have at least one sibling
            IDOMNode nodeNext = node.nextSibling();
            if( nodeNext != null )
            {
                Range rNodeNext = getRange( nodeNext );
                rNode = new Range( rNodeNext.getStart(), rNodeNext.getStart() );
            }
            else
            {
                IDOMNode nodePrev = node.previousSibling();
                Range rNodePrev = getRange( nodePrev );
                rNode = new Range( rNodePrev.getEnd(), rNodePrev.getEnd() );
            }
        }
        else
        {
            rNode = getRange( node );

            // If the output model accepts the new non-empty value in place, the model can be
            // re-stamped rather than detached.
            if( _om != null && !"".equals( node.getNodeValue() ) && _om.onNodeValueChanged( node ) )
            {
                // The output model took the new value in place
                _fOutputModelUpToDate = true;
            }
        }


        _fSettingSourceFromTree = true;

        try
        {
            // If we are replacing an existing node rather than inserting a new one,
            // remove the old text
            if( !fNewNode )
            {
                // Removes only the replaced characters, measured from the node's old start.
                _model.remove( rNode.getStart() + ichStart, length );
            }

            String strValueNew = node.getNodeValue();
            // Inserted length is new length minus old length plus removed length. Old "hello" with
            // 3 chars removed at 1 and new value "hXo" gives 3 - 5 + 3 = 1, so "X" is inserted at
            // start + 1. For a new node this is the whole value.
            int cchInsert = strValueNew.length() - strValueOld.length() + length;
            String strInsert = strValueNew.substring( ichStart, ichStart + cchInsert );

            _model.insertString( rNode.getStart() + ichStart, strInsert, null );

            int ichNewStart = rNode.getStart();
            int ichNewEnd = rNode.getStart() + strValueNew.length();

            DOMSourceElement el = (DOMSourceElement)((DOMNode)node).getSourceElement();

            if( fNewNode )
            {
                assert node.nextSibling() == null || getRange( node.nextSibling() ).getStart() == ichNewEnd;
                assert node.previousSibling() == null || getRange( node.previousSibling() ).getEnd() == ichNewStart;
                assert node.nextSibling() != null || node.previousSibling() != null; // node should have at least one sibling
                assert el._srcText == null; // empty source element should not have source text
                // When the new node becomes the first child, it takes over the _offset held by the
                // element now at index 1, and that element's _offset is reset to 0.
                if( node == node.getParentNode().getChildNode( 0 ) )
                {
                    DOMSourceElement elNext = ((DOMSourceElement)el.getParent()).
                                                getChildElement( 1 );
                    el._offset = elNext._offset;
                    elNext._offset = 0;
                }
            }

            // Records the node's new start and full value length on its source element.
            el.updateOffsetAndLength( _model, rNode.getStart(), strValueNew.length() );
        }
        catch( BadLocationException e )
        {
            e.printStackTrace();
        }

        // The edit count drops back to 0 before onchange, while _fSettingSourceFromTree is still
        // set, so source and tree advance together.
        _cEdit--;

        onchange();

        _iVersionLastSimpleEdit = _iVersionTree;

        // onchange() reported the output model as current, but it was not
        // actually refreshed from the tree
        _fOutputModelUpToDate = false;

        _fSettingSourceFromTree = false;

        assert getRootElement().offsetInvariant();
    }

    /**
     * Runs only on an up-to-date tree; otherwise returns false. The root's write lock is released
     * in finally.
     */
    public boolean normalizeTextNodes()
    {
        if( canOptimizeTextNodeEdit() )
        {
            getRootElement().setWriteLock( true );
            try
            {
                boolean fRet = getRootElement().normalizeTextNodes();
                assert getRootElement().offsetInvariant();
                return fRet;
            }
            finally
            {
                getRootElement().setWriteLock( false );
            }
        }
        return false;
    }

    /**
     * The outermost endEdit writes the edited tree back to the source.
     */
    public synchronized void endEdit()
    {
        if( --_cEdit == 0 )
        {
            onDocumentModified();
        }
    }

    public IDOMNode getNodeFromOffset( IDOMNode nodeStart, int ich, int bias )
    {
        return getNodeFromOffset( nodeStart, ich, bias, true );
    }

    /**
     * Finds the source element at ich with the given bias, then maps it to a DOM node. validText
     * controls whether text nodes under parents that cannot hold text are replaced by their
     * ancestor.
     */
    private IDOMNode getNodeFromOffset( IDOMNode nodeStart, int ich, int bias, boolean validText )
    {
        if( nodeStart == null )
        {
            return null;
        }
        DOMSourceElement el = (DOMSourceElement)((DOMNode)nodeStart ).
            getSourceElement();
        DOMSourceElement elRet = el.getElementFromOffset( ich, bias );
        if( elRet == null )
        {
            return null;
        }

        IDOMNode nodeRet = elRet.getDOMNode();

        // Climb past text nodes that are not valid.
        IDOMNode nodeSave = nodeRet;
        while( nodeRet instanceof IDOMTextNode && !this.
                isValidTextNode( (IDOMTextNode)nodeRet ) )
        {
            nodeRet = nodeRet.getParentNode();
        }

        // Ignore attribute and attribute list nodes. Always point to the owning node.
        boolean fAttribute = false;
        while( nodeRet instanceof IDOMAttribute ||
               nodeRet instanceof DOMAttributeList )
        {
            nodeRet = nodeRet.getParentNode();
            fAttribute = true;
        }
        // Attribute hits always resolve to the owning node. Otherwise, with validText false, the
        // raw node found at the offset is returned.
        if( validText || fAttribute )
        {
            return nodeRet;
        }
        else
        {
            return nodeSave;
        }
    }

    public IDOMNode getNodeFromOffset( int ich, int bias )
    {
        return getNodeFromOffset( ich, bias, true );
    }

    /**
     * Falls back to the root node, so the result is null only when there is no root.
     */
    public IDOMNode getNodeFromOffset( int ich, int bias, boolean validText )
    {
        IDOMNode ret = getNodeFromOffset( getRootNode(), ich, bias, validText );
        if( ret == null )
            {
                return getRootNode();
            }
        else
            {
                return ret;
            }
    }

    public int getOffsetFromNode( IDOMNode node )
    {
        return ( (DOMNode)node ).getSourceElement().getRange().getStart();
    }

    public DOMSourceElement getRootElement()
    {
        return (DOMSourceElement)_doc.getRootElement();
    }

    /**
     * Applies strNew to model as one removal plus one insertion, keeping the longest common prefix
     * and suffix. Returns false when the text is identical.
     */
    public static boolean updateModel( String strNew, ISourceModel model ) throws BadLocationException
    {
        String strOld = model.getText( 0, model.getLength() );

        int cchOld = strOld.length();
        int cchNew = strNew.length();

        int cchMin = Math.min( cchOld, cchNew );

        int cchPrefix = 0;

        while( cchPrefix < cchMin &&
               strOld.charAt( cchPrefix ) == strNew.charAt( cchPrefix ))
        {
            cchPrefix++;
        }

        if( cchPrefix == strOld.length() && cchPrefix == strNew.length() )
        {
            return false;
        }

        int cchSuffix = 0;

        // The suffix is bounded by what the prefix leaves of the shorter string, so the two never
        // overlap.
        while( cchSuffix < cchMin - cchPrefix &&
               strOld.charAt( cchOld - cchSuffix - 1 ) == 
               strNew.charAt( cchNew - cchSuffix - 1 ) )
        {
            cchSuffix++;
        }

        assert strNew.regionMatches( 0, strOld, 0, cchPrefix );
        assert strNew.regionMatches( cchNew - cchSuffix, strOld, cchOld - cchSuffix, cchSuffix );

        assert cchMin >= cchPrefix + cchSuffix;

        /**
         * Check for moves.
         * Check relevant part of old against new and new against old.
         *
         * Old:
         *     |<------------cchOld------------>|
         *
         *            |<--cchMiddle-->|
         *[ cchPrefix ][ cchRemove   ][cchSuffix]
         *
         *New:
         *     |<------------cchNew------------>|
         *            |<--cchMiddle-->|
         *[ cchPrefix ][ cchInsert   ][cchSuffix]
         */

        boolean fMiddleStartOfNew = true;
        int cchMiddle = cchMin - cchPrefix - cchSuffix;

        // Looks for the longest block that moved within the changed middle, so it can be kept
        // rather than deleted and reinserted. Old "aPQXYb" to new "aXYRSb" has prefix 1 and suffix
        // 1; the search ends at cchMiddle 2 with "XY". That removes "PQ" at 1 and inserts "RS" at
        // 3.
        while( cchMiddle > 0)
        {
            // The new middle begins with the tail of the old middle, so removal happens before the
            // kept block and insertion after it.
            if( strNew.regionMatches( cchPrefix, strOld, cchOld - cchSuffix - cchMiddle, cchMiddle ) )
            {
                fMiddleStartOfNew = true;
                break;
            }
            else if( strNew.regionMatches( cchNew - cchSuffix - cchMiddle, strOld, cchPrefix, cchMiddle ) )
            {
                fMiddleStartOfNew = false;
                break;
            }
            cchMiddle--;
        }


        // If no block matched, cchMiddle is 0 and this is a plain replacement of the whole middle.
        int cchRemove = cchOld - cchSuffix - cchPrefix - cchMiddle;
        int cchInsert = cchNew - cchSuffix - cchPrefix - cchMiddle;

        assert cchRemove >= 0 && cchInsert >= 0;

        // The write lock covers both edits and is released even if an edit throws.
        model.setWriteLock( true );
        try
        {
            if( cchRemove > 0 )
            {
                if( fMiddleStartOfNew )
                {
                    model.remove( cchPrefix, cchRemove );
                }
                else
                {
                    model.remove( cchPrefix + cchMiddle, cchRemove );
                }
            }
            if( cchInsert > 0 )
            {
                if( fMiddleStartOfNew )
                {
                    model.insertString( cchPrefix + cchMiddle, strNew.substring( cchPrefix + cchMiddle, cchNew - cchSuffix ), null );
                }
                else
                {
                    model.insertString( cchPrefix, strNew.substring( cchPrefix, cchPrefix + cchInsert ), null );
                }
            }
        }
        finally
        {
            model.setWriteLock( false );
        }

        if( !model.getText( 0, model.getLength() ).equals( strNew ) )
        {
            String strModel = model.getText( 0, model.getLength() );

            int ichDiff = 0;

            while( ichDiff < strNew.length() && 
                   ichDiff < strModel.length() && 
                   strNew.charAt( ichDiff ) == strModel.charAt( ichDiff ) )
            {
                ichDiff++;
            }
        }

        return true;
    }

    public synchronized IOutputModel getOutputModel()
    {
        return _om;
    }

    /**
     * A null node gives an empty range at offset 0.
     */
    public Range getRange( IDOMNode node )
    {
        if( node == null )
        {
            return new Range( 0, 0 );
        }

        return ((DOMNode)node).getSourceElement().getRange();
    }

    /**
     * For a node with children, spans the first child's start to the last child's end. A childless
     * HTML element or JSP action gets an empty range right after its attribute list. Empty tags,
     * actions without an end tag and other node types return null.
     */
    public Range getChildRange( IDOMNode node )
    {
        if( node.getChildCount() > 0 )
        {
            return new Range( getRange( node.getFirstChild() ).getStart(),
                              getRange( node.getLastChild() ).getEnd() );
        }

        if( node instanceof HTMLElement )
        {
            HTMLElement el = (HTMLElement)node;
            if( JspUtil.isEmptyTag( el.getTagName() ) )
            {
                    return null;
            }

            DOMAttributeList attrs = el.getAttributeList();
            return new Range( getRange( attrs ).getEnd(),
                            getRange( attrs ).getEnd() );
        }
        else if( node instanceof JspAction )
        {
            JspAction action = (JspAction)node;
            if( action.hasNoEndTag() )
                return null;

            DOMAttributeList attrs = action.getAttributeList();
            return new Range( getRange( attrs ).getEnd(),
                            getRange( attrs ).getEnd() );
        }
        
        return null;
    }

    /**
     * A collapsed range uses the node at that offset. Otherwise the start is looked up with bias 1
     * and the end with bias -1, and their common ancestor is returned.
     */
    public IDOMNode getParentElement( Range r )
    {
        if( r.getStart() == r.getEnd() )
        {
            return getNodeFromOffset( r.getStart(), 0 );
        }
        else
        {
            IDOMNode nodeStart = getNodeFromOffset( r.getStart(), 1 );
            IDOMNode nodeEnd = getNodeFromOffset( r.getEnd(), -1 );
            return JspUtil.getCommonAncestor( nodeStart, nodeEnd );
        }
    }

    /**
     * Collects the outermost nodes lying wholly inside r. The document node itself is never added;
     * partly overlapping nodes are descended into, and non-overlapping ones are skipped.
     */
    private void getNodesInRange( Range r, IDOMNode node, ArrayList ret )
    {
        Range rNode = getRange( node );
        if( node instanceof IDOMDocument || !r.rangeInRange( rNode ) )
        {
            if( r.overlaps( rNode ) )
            {
                for( int i = 0; i < node.getChildCount(); i++ )
                {
                    getNodesInRange( r, node.getChildNode( i ), ret );
                }
            }
        }
        else
        {
            ret.add( node );
        }
    }

    public IDOMNode[] getNodesInRange( Range r )
    {
        ArrayList ret = new ArrayList();
        getNodesInRange( r, getRootNode(), ret );
        return (IDOMNode[])ret.toArray( new IDOMNode[ret.size()] );
    }


    // Text nodes are valid only under parents that can contain text
    public boolean isValidTextNode( IDOMTextNode node )
    {
        if( !JspUtil.canContainText( node.getParentNode() ) )
            return false;
        
        return true;
    }

    // This guy is looking for a specific text node
    public IDOMTextNode getTextNodeFromOffset( int ich )
    {
        IDOMNode ret = getNodeFromOffset( ich, -1 );
        if( ret instanceof IDOMTextNode )
        {
            return (IDOMTextNode)ret;
        }
        ret = getNodeFromOffset( ich, 1 );
        if( ret instanceof IDOMTextNode )
        {
            return (IDOMTextNode)ret;
        }

        // An empty text node has an empty range, so the scan also matches one by its start offset
        // under a parent that can hold text.
        IDOMNode parent = getNodeFromOffset( ich, 0 );
        if( parent != null && JspUtil.canContainText( parent ) )
        {
            for( int i = 0; i < parent.getChildCount(); i++ )
            {
                IDOMNode child = parent.getChildNode( i );
                if( child instanceof IDOMTextNode &&
                    "".equals( child.getNodeValue() ) &&
                    getRange( child ).getStart() == ich )
                {
                    return (IDOMTextNode)child;
                }
            }
        }
        return null;
    }

    /** 
     * Only to be used on a tree structure that is up to date.
     */
    public void beginSimpleEditsOnly()
    {
        assert isTreeUpToDate();
        _fSimpleEditsOnly = true;
    }

    public void endSimpleEditsOnly()
    {
        _fSimpleEditsOnly = false;
    }

    /**
     * Compares against the model chunk by chunk through a partial-return Segment. A length
     * mismatch or null input fails before any text is read.
     */
    public boolean sourceMatches( String strSource )
    {
        if( strSource == null )
        {
            return false;
        }

        int cch = _model.getLength();
        int ich = 0;

        if( cch != strSource.length() )
        {
            return false;
        }

        try
        {
            Segment seg = new Segment();
            seg.setPartialReturn( true );
            while( cch > 0 )
            {
                _model.getText( ich, cch, seg );
                if( !seg.toString().regionMatches( 0, strSource, ich, seg.count ) )
                {
                    return false;
                }
                ich += seg.count;
                cch -= seg.count;
            }
        }
        catch( BadLocationException e )
        {
            return false;
        }
        return true;
    }


    public void invalidateOutputModel()
    {
        setOutputModel( null );
    }

    /**
     * Trims the range's ends where they only touch element boundaries without covering content.
     */
    public Range removeEmptyTextFromRange( Range rIn )
    {
        Range r = new Range( rIn );
        {
            while( r.getStart() < r.getEnd() )
            {
                // A start sitting at the end of a node's content is moved past that node's end.
                IDOMNode node = getNodeFromOffset( r.getStart(), 1 );
                Range rChildren = getChildRange( node );

                if( rChildren == null || r.getStart() != rChildren.getEnd() )
                {
                    break;
                }
                r.setStart( getRange( node ).getEnd() );
            }

            while( r.getEnd() > r.getStart() )
            {
                // An end sitting at the start of a node's content is moved back to that node's
                // start.
                IDOMNode node = getNodeFromOffset( r.getEnd(), -1 );
                Range rChildren = getChildRange( node );

                if( rChildren == null || r.getEnd() != rChildren.getStart() )
                {
                    break;
                }
                r.setEnd( getRange( node ).getStart() );
            }
            // If the two ends crossed, the range collapses to an empty range at its start.
            if( r.getStart() >= r.getEnd() )
            {
                r.setEnd( r.getStart() );
            }
        }
        return r;
    }
}
