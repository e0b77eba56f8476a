/* Stand-in for the vendor compiler framework's structure helper (not served by any registry):
   per parsed file, builds the structure tree, maps nodes to source ranges and turns authored
   changes into text edits. */
package com.bea.compiler.client;

import com.bea.wlw.lang.StructureCode;

public abstract class StructureHelper {

    /** A source range [start, end). */
    public static class Range {
        public int start;
        public int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public String toString() {
            return "[" + start + "," + end + ")";
        }
    }

    /** One text edit: delete _deleteSize characters at _offset, then insert _insertText there. */
    public static class EditInfo {
        public int _offset;
        public int _deleteSize;
        public String _insertText;

        public EditInfo(int offset, int deleteSize, String insertText) {
            _offset = offset;
            _deleteSize = deleteSize;
            _insertText = insertText;
        }

        public String toString() {
            return "EditInfo(" + _offset + ",-" + _deleteSize + ",+\"" + _insertText + "\")";
        }
    }

    public StructureHelper() {
    }

    public abstract IStructureNode createStructure(IStructureBuilder builder);

    public abstract Range[] getRangeInSource(IStructureNode node);

    public abstract Range[] getRangeInSource(IStructureNode node, StructureCode propertyCode);

    /* The edits below return null where a helper cannot turn the change into text. */

    public EditInfo addChild(IStructureNode targetNode, IAuthorNode newNode, int childIndex,
                             String indentation) {
        return null;
    }

    public EditInfo removeChild(IAuthorNode childNode) {
        return null;
    }

    public EditInfo replaceProperty(IAuthorNode oldNode, StructureCode propName,
                                    Object propertyValue) {
        return null;
    }

    public EditInfo replaceNode(IStructureNode oldNode, IAuthorNode newNode) {
        return null;
    }

    public abstract Object getSourceValue(IStructureNode node, StructureCode propCode);
}
