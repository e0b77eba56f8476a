/*
 * Models a text node whose raw text lives in _strValue, is written to the source unchanged and can
 * never have children. Every change to the text goes through replace, which builds the new string
 * and then either stores it directly and tells the source model which range changed, or falls back
 * on the base class's setNodeValue. The element's write lock is held for the whole edit.
 */
package workshop9.jspdesigner.lang;

import java.io.IOException;
import java.io.Writer;

import workshop9.jspdesigner.model.JspSourceModel;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMTextNode;

/**
 * TextNode represents a text node in the XML DOM tree.
 */
public class DOMTextNode extends DOMNode implements IDOMTextNode {

    public DOMTextNode() {
        // Starting at the empty string rather than null lets replace call length and regionMatches
        // on the first edit.
        _strValue = "";
    }

    @Override
    public String getNodeName() {
        return "#text";
    }

    @Override
    public void _writeSource(Writer writer) throws IOException {
        writer.write(_strValue);
    }

    @Override
    public boolean canHaveParent(IDOMNode nodeParent) {
        return true;
    }

    @Override
    public boolean canHaveChild(IDOMNode nodeChild) {
        return false;
    }

    @Override
    public IDOMNode insertBefore(IDOMNode newChild, IDOMNode refChild) {
        throw new UnsupportedOperationException("Text nodes cannot have children");
    }

    @Override
    public void setNodeValue(String strValue) {
        // Replaces the whole current text, so for "abc" and "xy" this is replace(0, 3, "xy").
        replace(0, _strValue.length(), strValue);
    }

    private boolean canOptimizeTextEdit() {
        if (!_el.mustNotifySourceModel()) {
            return false;
        }
        if (!_el.getSourceModel().canOptimizeTextNodeEdit()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces length characters at start with insert; for "hello", replace(1, 3, "ipp") gives "h"
     * + "ipp" + "o" = "hippo". An insert equal to the text it covers returns before taking the
     * lock.
     */
    public void replace(int start, int length, String insert) {
        String strValueOld = _strValue;

        if (insert.length() == length && strValueOld.regionMatches(start, insert, 0, length)) {
            return;  // This change has no impact.
        }
        _el.setWriteLock(true);
        try {
            String strValueNew;  // The new _strValue
            if (strValueOld.length() == 0) {
                assert start == 0;
                strValueNew = insert;
            } else {
                strValueNew = strValueOld.substring(0, start) + insert + strValueOld.substring(start + length);
            }

            if (!canOptimizeTextEdit()) {
                super.setNodeValue(strValueNew);
                return;
            }

            JspSourceModel model = _el.getSourceModel();
            // The new text is stored before the model is told, and the model gets the old text
            // plus start and length to find the changed range.
            _strValue = strValueNew;
            model.afterReplaceTextInTextNode(this, start, length, strValueOld);
        } finally {
            _el.setWriteLock(false);
        }
    }

    public String getTypeLabel() {
        return getNodeName(); // do not localize
    }
}
