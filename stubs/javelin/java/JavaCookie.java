/* Stand-in for the vendor compiler framework's Java structure cookie (not served by any
   registry): what a structure node of a Java file remembers about its source. */
package javelin.java;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.compiler.client.StructureHelper.Range;
import com.bea.wlw.lang.StructureCode;

/**
 * One node of the structure tree of one parse: its kind, its range and the ranges of its
 * properties (offsets of the parsed text), its property values, a key naming it structurally
 * (stable across parses as long as the declaration keeps its name and place) and the JDT node.
 * Ranges are read from here, so they stay those of the parse the node was built from.
 */
public final class JavaCookie {

    final StructureCode _kind;
    final JavaParse _parse;
    final ASTNode _node;
    JavaCookie _parent;
    String _key;
    int _start;
    int _end;
    final Map<StructureCode, Object> _values = new LinkedHashMap<StructureCode, Object>();
    final Map<StructureCode, Range[]> _propRanges = new LinkedHashMap<StructureCode, Range[]>();
    final List<JavaCookie> _children = new ArrayList<JavaCookie>();

    JavaCookie(StructureCode kind, JavaParse parse, ASTNode node, int start, int end) {
        _kind = kind;
        _parse = parse;
        _node = node;
        _start = start;
        _end = end;
    }

    public StructureCode getKind() {
        return _kind;
    }

    public String getKey() {
        return _key;
    }

    public int getStart() {
        return _start;
    }

    public int getEnd() {
        return _end;
    }

    public Object getValue(StructureCode prop) {
        return _values.get(prop);
    }

    public List<JavaCookie> getChildren() {
        return _children;
    }

    public JavaCookie getParent() {
        return _parent;
    }

    public JavaParse getParse() {
        return _parse;
    }

    void set(StructureCode prop, Object value) {
        _values.put(prop, value);
    }

    void range(StructureCode prop, int start, int end) {
        _propRanges.put(prop, new Range[] { new Range(start, end) });
    }

    void range(StructureCode prop, ASTNode node) {
        range(prop, node.getStartPosition(), node.getStartPosition() + node.getLength());
    }

    void ranges(StructureCode prop, List<? extends ASTNode> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        Range[] r = new Range[nodes.size()];
        for (int i = 0; i < r.length; i++) {
            ASTNode n = nodes.get(i);
            r[i] = new Range(n.getStartPosition(), n.getStartPosition() + n.getLength());
        }
        _propRanges.put(prop, r);
    }

    Range[] getPropertyRanges(StructureCode prop) {
        Range[] r = _propRanges.get(prop);
        if (r == null) {
            return null;
        }
        Range[] copy = new Range[r.length];
        for (int i = 0; i < r.length; i++) {
            copy[i] = new Range(r[i].start, r[i].end);
        }
        return copy;
    }

    void add(JavaCookie child) {
        child._parent = this;
        _children.add(child);
    }

    public String toString() {
        return _kind + "[" + _start + "," + _end + ")" + _key;
    }
}
