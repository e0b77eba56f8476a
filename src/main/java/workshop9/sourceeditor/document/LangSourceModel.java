package workshop9.sourceeditor.document;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import workshop9.sourceeditor.model.ISourceModelEvent;
import workshop9.sourceeditor.model.ISourceModelListener;
import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.Range;

public class LangSourceModel extends DefaultSourceModel 
{
    protected boolean _isComposedText = false;
    
    public LangSourceModel() {
        addSourceModelListener(new ChangeListener());
    }
    
    /**
     * Denotes that a full reload of the file is in process.
     */
    public void setInReload(boolean inReload){ _inFullReload = inReload;}
    private boolean _inFullReload = false;

    private class ChangeListener implements ISourceModelListener {
        // No action needed
        public void changedUpdate(ISourceModelEvent e) {}

        public void insertUpdate(ISourceModelEvent e) {
            if (e.getType() == ISourceModelEvent.EventType.REMOVE) {
                Element root = getDefaultRootElement();
                // Look up the line following the last line of the change.
                int lastInsertionLine =
                    root.getElementIndex(e.getOffset() + e.getLength() - 1);
                if (lastInsertionLine < root.getElementCount() - 1) {
                    LineElement pushed = (LineElement) root.getElement(lastInsertionLine + 1);
                }
            }
        }

        public void removeUpdate(ISourceModelEvent e) {}
    }
    
    public void insertString(int offs, String str, AttributeSet attr) throws
        BadLocationException {
        // remember whether this insert is composed (input method) text
        _isComposedText = isComposedText(attr);
        super.insertString(offs, str, attr);
    }

    protected void insertUpdate(DefaultDocumentEvent changes,
                                      AttributeSet attr) 
    {
        assert holdsWriteLock(Thread.currentThread());
        ArrayList removed   = new ArrayList();
        ArrayList added     = new ArrayList();
        ArrayList removedLines = new ArrayList();
        BranchElement      lines   = (BranchElement)getDefaultRootElement();

        int offset = changes.getOffset();
        int length = changes.getLength();

        int index = lines.getElementIndex(offset);
        Element rmCandidate = lines.getElement(index);
        if (offset > 0 && !(rmCandidate instanceof LineElement)) {
            // Not a line element: start at the previous line instead.
            offset--;
            length++;
            index = lines.getElementIndex(offset);
            rmCandidate = lines.getElement(index);
        }

        int rmOffs0   = rmCandidate.getStartOffset();
        int rmOffs1   = rmCandidate.getEndOffset();
        int lastOffset = Math.min(rmOffs0, offset);
        try {
            String str = getText(offset, length);
            char[] txt = str.toCharArray();
            length = txt.length;

            boolean hasBreaks = false;
            for (int i = 0; i < length; i++) {
                char c = txt[i];
                if (c == '\n') {
                    int breakOffset = offset+i+1;
                    added.add(createLeafElement(lines, null,
                                                lastOffset, breakOffset));
                    lastOffset = breakOffset;
                    hasBreaks = true;
                }
            }
            // layout change trigger
            if (hasBreaks) {
                removed.add(rmCandidate);
                removedLines.add(new Integer(index));
                // Account for insertion at the end of the line:
                // the following line is merged into the change as well.
                if ((offset + length == rmOffs1) &&
                    (lastOffset != rmOffs1) &&
                    (index + 1 < lines.getElementCount())) {
                    Element e = lines.getElement(index + 1);
                    removed.add(e);
                    removedLines.add(new Integer(index + 1));
                    rmOffs1 = e.getEndOffset();
                }
                if (lastOffset < rmOffs1) {
                    // added from offset->last break
                    added.add(createLeafElement(lines, null,
                                                lastOffset, rmOffs1));
                }
            } else {
                // No line breaks: the line replaces itself so the change
                // is still reported for it.
                removed.add(rmCandidate);
                removedLines.add(new Integer(index));
                added.add(rmCandidate);
            }
            // fire the change
            applyChanges(changes, index, added, removed);
            // some lines were split, possibly some lines were merged.
            if (removed.size() > 0) {
                // remove async attr's to all removed except first and last
                if (removed.size() > 1) {
                    removeAsyncAttributes(removed, removedLines, 1, removed.size() - 2);
                }
                if (added.size() > 0) {
                    if ((removed.size() == 1) && (added.size() == 2)) {
                        splitAttributes(added,
                                        (LineElement) removed.get(0),
                                        index,
                                        offset,
                                        length);
                    } else {
                        mergeAttributes((LineElement) added.get(0),
                                        (LineElement) removed.get(0),
                                        index,
                                        new Range(offset, offset + length));
                    }
                }
            }
        } catch (BadLocationException e) {
        }

        callInsertUpdate(changes, attr);
        assert invariant();
        
    }

    protected void removeUpdate(DefaultDocumentEvent changes) {
        assert holdsWriteLock(Thread.currentThread());
        ArrayList added = new ArrayList();
        ArrayList removed = new ArrayList();
        ArrayList removedLines = new ArrayList();
        BranchElement lines = (BranchElement)getDefaultRootElement();
        int offset = changes.getOffset();
        int length = changes.getLength();
        int line0 = lines.getElementIndex(offset);
        int line1 = lines.getElementIndex(offset + length);
        if (line0 != line1) {
            if ((lines.getElement(line0).getStartOffset() == offset) &&
                (lines.getElement(line1).getStartOffset() ==
                 offset + length)) {
                line1 -= 1;
            }
            assert (line0 <= line1) : "You can't remove a negative number of lines!";
            for (int i = line0; i <= line1; i++) {
                removed.add(lines.getElement(i));
                removedLines.add(new Integer(i));
            }
            int p0 = lines.getElement(line0).getStartOffset();
            int p1 = lines.getElement(line1).getEndOffset();
            if ((p0 != offset) || (p1 != offset + length)) {
                added.add(createLeafElement(lines, null, p0, p1));
            }
            // some lines were merged.
            if ((added.size() > 0) && (removed.size() > 0)) {
                // remove async attr's to all removed except first and last
                removeAsyncAttributes(removed, removedLines, 1, removed.size() - 2);
                Range range = new Range(offset, offset + length);
                if (removed.size() == 1) {
                    mergeAttributes((LineElement)added.get(0),
                                    (LineElement) removed.get(0),
                                    line0, range);
                } else {
                    mergeAttributes((LineElement)added.get(0),
                                    (LineElement) removed.get(0), line0,
                                    (LineElement) removed.get(removed.size() - 1),
                                    line1,
                                    range);
                }
            } else {
                // remove async attr's to all removed
                removeAsyncAttributes(removed, removedLines, 0, removed.size() - 1);
            }
            applyChanges(changes, line0, added, removed);
        }
        callRemoveUpdate(changes);        
    }

    private LineModifiedUndoableEditEvent _lastUndoLine = null;
    protected void postRemoveUpdate(DefaultDocumentEvent chng) {
        super.postRemoveUpdate(chng);
        try { 
            assert invariant();
        } catch (AssertionError ae) {
             MessageSvc.get().debugLog("invariant failed.  DefaultDocumentEvent was " + chng);
             MessageSvc.get().debugLog("Last LineModifiedUndoableEditEvent was " + _lastUndoLine);
            throw ae;
        }
    }

    
    protected void removeAsyncAttributes(ArrayList lines,
                                          ArrayList lineNumbers,
                                          int iFirst,
                                          int iLast) {
        assert ((iFirst >= 0) && (iLast < lines.size()));
    }

    protected void splitAttributes(ArrayList added, LineElement removed,
        int firstSourceLine, int offset, int length) {
        // Nothing to split if the removed line is still the first or last line.
        LineElement first = (LineElement) added.get(0);
        LineElement last = (LineElement) added.get(added.size() - 1);
        if (first == removed || last == removed) {
            return;
        }
        int lastSourceLine = firstSourceLine + added.size() - 1;
        Range range = new Range(offset, offset + length);

        AttributeSet attrs = removed.getAttributes();
        Enumeration enumKeys = attrs.getAttributeNames();
        while (enumKeys.hasMoreElements()) {
            Object key = enumKeys.nextElement();
        }
    }

    protected void copyAttributes(LineElement dest, LineElement src) {
        if (dest == src) {
            return;
        }
        AttributeSet destAttrs = dest.getAttributes();
        assert (!destAttrs.getAttributeNames().hasMoreElements());
        dest.addAttributes(src.getAttributes());
    }
    
    protected void mergeAttributes(LineElement dest, LineElement src1,
        int index1, LineElement src2, int index2, Range removed) {
        if (dest == src1) {
            return;
        }
        assert src1 != src2 && dest != src2;
    }
    
    protected void mergeAttributes(LineElement dest, LineElement src1, int index1, Range removed) {
        mergeAttributes(dest, src1, index1, null, -1, removed);
    }

    protected void callInsertUpdate(DefaultDocumentEvent c, AttributeSet a) {
        super.insertUpdate(c, a);
    }

    protected void callRemoveUpdate(DefaultDocumentEvent c) {
        super.removeUpdate(c);
    }

    public void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (_isComposedText)
            return;
        super.fireUndoableEditUpdate(e);
    }

    protected void applyChanges(DefaultDocumentEvent change,
                              int index,
                              ArrayList added,
                              ArrayList removed) {
        Element[] addedElems = new Element[added.size()];
        Element[] removedElems = new Element[removed.size()];
        for (int i = 0; i < added.size(); i++) {
            addedElems[i] = (Element)added.get(i);
        }
        for (int i = 0; i < removed.size(); i++) {
            removedElems[i] = (Element)removed.get(i);
        }
        ElementEdit ee = new AbstractDocument.ElementEdit(_root, index,
                                                          removedElems,
                                                          addedElems);
        change.addEdit(ee);
        _root.replace(index, removedElems.length, addedElems);
    }

    private class LineModifiedUndoableEdit extends AbstractUndoableEdit {
        AbstractElement _line;
        Object _value;
        
        public LineModifiedUndoableEdit(AbstractElement line, Object value) {
            _line = line;
            _value = value;
        }

        public void redo() throws CannotRedoException {
            super.redo();
            try {
                setWriteLock(true);
            } finally {
                setWriteLock(false);
            }
        }
        
        public void undo() throws CannotUndoException {
            super.undo();
            try {
                setWriteLock(true);
            } finally {
                setWriteLock(false);
            }
        }
    }
    
    private class LineModifiedUndoableEditEvent extends UndoableEditEvent 
    {

        public LineModifiedUndoableEditEvent(AbstractElement line, Object value) {
            super(LangSourceModel.this, new LineModifiedUndoableEdit(line, value));
        }

    }

    protected boolean isComposedText(AttributeSet attr) {
        if (attr != null &&
            attr.isDefined(StyleConstants.ComposedTextAttribute)) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks that every line is non-empty, contains no carriage return and
     * ends in a newline (except the last line).  Useful for asserting against.
     */
    private boolean invariant() { 
        try {
            char ch = '\u0000';
            Element root = getDefaultRootElement();
            if(root.getElementCount() > 300) {
                // can be very expensive for a large document, set a max element count that we'll check at
                return true;
            }
            for(int i = 0; i < root.getElementCount(); i++){
                Element line = root.getElement(i);
                String str = getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
                assert(str.length() > 0):"Line " + i + " is completely empty";
                for(int x = 0; x < str.length(); x++) {   
                    ch = str.charAt(x);
                    switch (ch) {
                        case '\r' :
                            assert(false):"hardcoded carriage return found in line " + i + " : " + str;
                            break;
                        case '\n' :
                            assert(x == str.length() - 1):"newline found in the middle of line " + i + " : " + str;
                            break;
                    }
                }
                assert(ch == '\n' || (i == root.getElementCount() - 1)): "Line " + i + " does not end in a newline : " + str;
            }
        }
        catch(javax.swing.text.BadLocationException ble){
            MessageSvc.get().logException(ble);
            return false;
        }
        return true;
    }
}
