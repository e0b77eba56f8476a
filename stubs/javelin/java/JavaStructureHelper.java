/* Stand-in for the vendor compiler framework's Java structure helper (not served by any
   registry): structure, ranges and two-way edits of one parse of a Java file. */
package javelin.java;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;

import com.bea.compiler.client.IAuthorNode;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

/**
 * Builds the structure of its parse (see {@link JavaTree}), reads ranges from the node cookies
 * and turns two-way edit requests into text edits against the text of its parse. A cookie from
 * an older parse is found again in this parse by its structural key.
 * <ul>
 * <li>addChild: IMPORT under the UNIT (after the last import, or after the package, or before
 * the first type); ANNOTATION_INSTANCE under a declaration (after its annotations, or before
 * its first modifier; INDEX picks an existing annotation to insert before).</li>
 * <li>removeChild: whole lines for declarations, imports and annotations on their own line;
 * list elements with their comma.</li>
 * <li>replaceProperty: NAME, TYPE, SUPERTYPE, INTERTYPES, THROWS, VALUE; a clause is inserted
 * or deleted when it is absent or emptied.</li>
 * </ul>
 */
public class JavaStructureHelper extends StructureHelper {

    private final JavaParse _parse;
    private final String _text;

    public JavaStructureHelper(JavaParse parse) {
        _parse = parse;
        _text = parse.getText();
    }

    // ------------------------------------------------------------------ structure and ranges

    public IStructureNode createStructure(IStructureBuilder builder) {
        return build(_parse.getTree()._root, builder);
    }

    private IStructureNode build(JavaCookie c, IStructureBuilder builder) {
        IStructureNode node = builder.createNode(c._kind, c);
        for (Map.Entry<StructureCode, Object> e : c._values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String[]) {
                v = ((String[]) v).clone();
            }
            builder.setProperty(node, e.getKey(), v);
        }
        for (JavaCookie child : c._children) {
            builder.addChild(node, build(child, builder));
        }
        return node;
    }

    public Range[] getRangeInSource(IStructureNode node) {
        Object cookie = node == null ? null : node.getCookie();
        if (!(cookie instanceof JavaCookie)) {
            return null;
        }
        JavaCookie c = (JavaCookie) cookie;
        return new Range[] { new Range(c._start, c._end) };
    }

    public Range[] getRangeInSource(IStructureNode node, StructureCode propertyCode) {
        if (propertyCode == null) {
            return getRangeInSource(node);
        }
        Object cookie = node == null ? null : node.getCookie();
        if (!(cookie instanceof JavaCookie)) {
            return null;
        }
        return ((JavaCookie) cookie).getPropertyRanges(propertyCode);
    }

    /** @return the node of this parse the cookie stands for, or null */
    private JavaCookie resolve(Object cookie) {
        if (!(cookie instanceof JavaCookie)) {
            return null;
        }
        JavaCookie c = (JavaCookie) cookie;
        if (c._parse == _parse) {
            return c;
        }
        return _parse.getTree().find(c._key);
    }

    // ------------------------------------------------------------------ addChild

    public EditInfo addChild(IStructureNode targetNode, IAuthorNode newNode, int indentLevel,
                             String indentation) {
        JavaCookie target = resolve(targetNode == null ? null : targetNode.getCookie());
        if (target == null || newNode == null) {
            return null;
        }
        StructureCode kind = newNode.getTypeCode();
        if (kind == JavaConstants.IMPORT) {
            return addImport(newNode);
        }
        if (kind == JavaConstants.ANNOTATION_INSTANCE) {
            return addAnnotation(target, newNode);
        }
        return null;
    }

    private EditInfo addImport(IAuthorNode node) {
        Map<?, ?> values = node.getPropertySourceValues();
        Object name = values.get(JavaConstants.NAME);
        if (!(name instanceof String) || ((String) name).length() == 0) {
            return null;
        }
        String n = (String) name;
        if (Boolean.TRUE.equals(values.get(JavaConstants.ONDEMAND)) && !n.endsWith(".*")) {
            n = n + ".*";
        }
        String stmt = "import " + n + ";";
        String nl = newline();
        CompilationUnit cu = _parse.getUnit();
        if (!cu.imports().isEmpty()) {
            ImportDeclaration last = (ImportDeclaration) cu.imports().get(cu.imports().size() - 1);
            return new EditInfo(JavaTree.end(last), 0, nl + stmt);
        }
        if (cu.getPackage() != null) {
            return new EditInfo(JavaTree.end(cu.getPackage()), 0, nl + nl + stmt);
        }
        if (!cu.types().isEmpty()) {
            return new EditInfo(((ASTNode) cu.types().get(0)).getStartPosition(), 0, stmt + nl + nl);
        }
        return new EditInfo(0, 0, stmt + nl);
    }

    private EditInfo addAnnotation(JavaCookie target, IAuthorNode node) {
        String anno = annotationText(node);
        if (anno == null) {
            return null;
        }
        ASTNode decl = target._node;
        boolean inline = decl instanceof SingleVariableDeclaration;
        List<JavaCookie> annos = new ArrayList<JavaCookie>();
        for (JavaCookie ch : target._children) {
            if (ch._kind == JavaConstants.ANNOTATION_INSTANCE) {
                annos.add(ch);
            }
        }
        int index = index(node);
        if (index >= 0 && index < target._children.size()
                && target._children.get(index)._kind == JavaConstants.ANNOTATION_INSTANCE) {
            int off = target._children.get(index)._start;
            return new EditInfo(off, 0, anno + (inline ? " " : newline() + indentOf(off)));
        }
        if (!annos.isEmpty()) {
            JavaCookie last = annos.get(annos.size() - 1);
            return new EditInfo(last._end, 0, (inline ? " " : newline() + indentOf(last._start)) + anno);
        }
        int off = declarationStart(decl);
        if (off < 0) {
            return null;
        }
        return new EditInfo(off, 0, anno + (inline ? " " : newline() + indentOf(off)));
    }

    /** @return the start of the first modifier, or of the declaration after its javadoc */
    private int declarationStart(ASTNode decl) {
        List<?> mods = JavaTree.modifiersOf(decl);
        if (mods != null && !mods.isEmpty()) {
            return ((ASTNode) mods.get(0)).getStartPosition();
        }
        int from = decl.getStartPosition();
        if (decl instanceof BodyDeclaration) {
            Javadoc doc = ((BodyDeclaration) decl).getJavadoc();
            if (doc != null) {
                from = JavaTree.end(doc);
            }
        } else if (!(decl instanceof SingleVariableDeclaration)) {
            return -1;
        }
        return _parse.getTree().nextTokenStart(from, JavaTree.end(decl));
    }

    private static int index(IAuthorNode node) {
        Map<?, ?> values = node.getPropertySourceValues();
        Object idx = values.get(IAuthorNode.INDEX);
        if (idx == null) {
            // Tolerate a map that still carries the IDE's own (Integer) index key.
            for (Map.Entry<?, ?> e : values.entrySet()) {
                if (e.getKey() instanceof Integer && e.getValue() instanceof Integer) {
                    idx = e.getValue();
                }
            }
        }
        return idx instanceof Integer ? ((Integer) idx).intValue() : -1;
    }

    /**
     * @return the source of an authored annotation instance, such as
     *         {@code @WebMethod(name="x", roles={"a", "b"})}, or null when it has no type
     */
    static String annotationText(IAuthorNode node) {
        Map<?, ?> values = node.getPropertySourceValues();
        Object type = values.get(JavaConstants.TYPE);
        if (!(type instanceof String) || ((String) type).length() == 0) {
            return null;
        }
        String t = (String) type;
        if (t.startsWith("@")) {
            t = t.substring(1);
        }
        List<String> args = new ArrayList<String>();
        for (Object o : children(node)) {
            String arg = argumentText((IAuthorNode) o);
            if (arg != null) {
                args.add(arg);
            }
        }
        StringBuilder b = new StringBuilder("@").append(t);
        if (!args.isEmpty()) {
            b.append('(');
            join(b, args);
            b.append(')');
        }
        return b.toString();
    }

    private static String argumentText(IAuthorNode arg) {
        Map<?, ?> values = arg.getPropertySourceValues();
        Object name = values.get(JavaConstants.NAME);
        String prefix = name instanceof String && ((String) name).length() > 0
            && !Boolean.TRUE.equals(values.get(JavaConstants.IS_DEFAULT)) ? name + "=" : "";
        StructureCode kind = arg.getTypeCode();
        if (kind == JavaConstants.EXPRESSION) {
            String v = expressionText(arg);
            return v == null ? null : prefix + v;
        }
        if (kind == JavaConstants.ANNOTATION_INSTANCE) {
            String v = annotationText(arg);
            return v == null ? null : prefix + v;
        }
        if (kind == JavaConstants.ANNOTATION_ARRAY_MEMBER_VALUE) {
            List<String> elems = new ArrayList<String>();
            for (Object o : children(arg)) {
                IAuthorNode e = (IAuthorNode) o;
                String v = e.getTypeCode() == JavaConstants.ANNOTATION_INSTANCE ? annotationText(e)
                    : e.getTypeCode() == JavaConstants.EXPRESSION ? expressionText(e) : null;
                if (v != null) {
                    elems.add(v);
                }
            }
            StringBuilder b = new StringBuilder(prefix).append('{');
            join(b, elems);
            return b.append('}').toString();
        }
        return null;
    }

    /** Strings are quoted (their value comes escaped); other expressions are written as is. */
    static String expressionText(IAuthorNode expr) {
        Map<?, ?> values = expr.getPropertySourceValues();
        Object v = values.get(JavaConstants.VALUE);
        if (v == null) {
            return null;
        }
        Object type = values.get(JavaConstants.EXPRESSION_TYPE);
        if ("String".equals(type) || "java.lang.String".equals(type)) {
            return "\"" + v + "\"";
        }
        return v.toString();
    }

    private static List<?> children(IAuthorNode node) {
        List<?> l = node.getChildren();
        return l == null ? new ArrayList<Object>() : l;
    }

    private static void join(StringBuilder b, List<String> parts) {
        for (Iterator<String> it = parts.iterator(); it.hasNext();) {
            b.append(it.next());
            if (it.hasNext()) {
                b.append(", ");
            }
        }
    }

    // ------------------------------------------------------------------ removeChild

    public EditInfo removeChild(IAuthorNode childNode) {
        JavaCookie c = resolve(childNode == null ? null : childNode.getCookie());
        if (c == null || c._parent == null) {
            return null;
        }
        JavaCookie parent = c._parent;
        boolean listElement = c._kind == JavaConstants.EXPRESSION
            || c._kind == JavaConstants.ANNOTATION_ARRAY_MEMBER_VALUE
            || c._kind == JavaConstants.PARAM
            || c._kind == JavaConstants.ENUM_MEMBER
            || (c._kind == JavaConstants.ANNOTATION_INSTANCE
                && Boolean.TRUE.equals(c._values.get(JavaConstants.IS_ARGUMENT)));
        if (listElement) {
            // The elements of the same list: parameters, enum constants, or the arguments of
            // an annotation (every child of an annotation or array value is one).
            boolean args = parent._kind == JavaConstants.ANNOTATION_INSTANCE
                || parent._kind == JavaConstants.ANNOTATION_ARRAY_MEMBER_VALUE;
            List<JavaCookie> sibs = new ArrayList<JavaCookie>();
            for (JavaCookie s : parent._children) {
                if (args || s._kind == c._kind) {
                    sibs.add(s);
                }
            }
            int i = sibs.indexOf(c);
            if (i + 1 < sibs.size()) {
                return delete(c._start, sibs.get(i + 1)._start);
            }
            if (i > 0) {
                return delete(sibs.get(i - 1)._end, c._end);
            }
            return delete(c._start, c._end);
        }
        return deleteLines(c._start, c._end);
    }

    private EditInfo delete(int start, int end) {
        return new EditInfo(start, end - start, null);
    }

    /** Deletes the range, with its whole lines when nothing else is on them. */
    private EditInfo deleteLines(int start, int end) {
        int ls = start;
        while (ls > 0 && isBlank(_text.charAt(ls - 1))) {
            ls--;
        }
        int le = end;
        while (le < _text.length() && isBlank(_text.charAt(le))) {
            le++;
        }
        boolean ownStart = ls == 0 || _text.charAt(ls - 1) == '\n' || _text.charAt(ls - 1) == '\r';
        boolean ownEnd = le == _text.length() || _text.charAt(le) == '\n' || _text.charAt(le) == '\r';
        if (ownStart && ownEnd) {
            if (le < _text.length() && _text.charAt(le) == '\r') {
                le++;
            }
            if (le < _text.length() && _text.charAt(le) == '\n') {
                le++;
            }
            return delete(ls, le);
        }
        // Shares its line: take the blanks that follow (or, at a line end, those before).
        if (!ownEnd) {
            return delete(start, le);
        }
        return delete(ls, end);
    }

    // ------------------------------------------------------------------ replaceProperty

    public EditInfo replaceProperty(IAuthorNode oldNode, StructureCode prop, Object value) {
        JavaCookie c = resolve(oldNode == null ? null : oldNode.getCookie());
        if (c == null || prop == null) {
            return null;
        }
        if (prop == JavaConstants.NAME || prop == JavaConstants.TYPE) {
            Range[] r = c.getPropertyRanges(prop);
            if (r == null || !(value instanceof String) || ((String) value).length() == 0) {
                return null;
            }
            return replace(r[0].start, r[0].end, (String) value);
        }
        if (prop == JavaConstants.VALUE && c._kind == JavaConstants.EXPRESSION) {
            Range[] r = c.getPropertyRanges(prop);
            if (r == null || value == null) {
                return null;
            }
            Object type = oldNode.getPropertySourceValues().get(JavaConstants.EXPRESSION_TYPE);
            String v = "String".equals(type) || "java.lang.String".equals(type)
                ? "\"" + value + "\"" : value.toString();
            return replace(r[0].start, r[0].end, v);
        }
        if (prop == JavaConstants.SUPERTYPE && c._node instanceof TypeDeclaration) {
            return replaceSuperclass((TypeDeclaration) c._node, (String) value);
        }
        if (prop == JavaConstants.INTERTYPES && c._node instanceof AbstractTypeDeclaration) {
            AbstractTypeDeclaration td = (AbstractTypeDeclaration) c._node;
            boolean isInterface = td instanceof TypeDeclaration && ((TypeDeclaration) td).isInterface();
            List<?> current = td instanceof TypeDeclaration ? ((TypeDeclaration) td).superInterfaceTypes()
                : ((org.eclipse.jdt.core.dom.EnumDeclaration) td).superInterfaceTypes();
            int anchor = typeHeaderEnd(td);
            return replaceList(current, strings(value), anchor,
                               isInterface ? "extends" : "implements",
                               isInterface ? ITerminalSymbols.TokenNameextends
                                           : ITerminalSymbols.TokenNameimplements);
        }
        if (prop == JavaConstants.THROWS && c._node instanceof MethodDeclaration) {
            MethodDeclaration md = (MethodDeclaration) c._node;
            int from = md.parameters().isEmpty() ? JavaTree.end(md.getName())
                : JavaTree.end((ASTNode) md.parameters().get(md.parameters().size() - 1));
            int limit = md.getBody() != null ? md.getBody().getStartPosition() : JavaTree.end(md);
            int anchor = _parse.getTree().tokenEnd(from, limit, ITerminalSymbols.TokenNameRPAREN);
            if (anchor < 0) {
                return null;
            }
            return replaceList(md.thrownExceptionTypes(), strings(value), anchor, "throws",
                               ITerminalSymbols.TokenNamethrows);
        }
        return null;
    }

    private EditInfo replaceSuperclass(TypeDeclaration td, String value) {
        Type current = td.getSuperclassType();
        boolean empty = value == null || value.trim().length() == 0;
        if (current == null) {
            if (empty) {
                return null;
            }
            return new EditInfo(nameOrTypeParamsEnd(td), 0, " extends " + value.trim());
        }
        if (!empty) {
            return replace(current.getStartPosition(), JavaTree.end(current), value.trim());
        }
        int kw = _parse.getTree().tokenStart(nameOrTypeParamsEnd(td), current.getStartPosition(),
                                             ITerminalSymbols.TokenNameextends);
        if (kw < 0) {
            return null;
        }
        return delete(trimBack(kw), JavaTree.end(current));
    }

    private EditInfo replaceList(List<?> current, String[] values, int anchor, String keyword,
                                 int keywordToken) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                b.append(", ");
            }
            b.append(values[i].trim());
        }
        if (current.isEmpty()) {
            if (values.length == 0) {
                return null;
            }
            return new EditInfo(anchor, 0, " " + keyword + " " + b);
        }
        int first = ((ASTNode) current.get(0)).getStartPosition();
        int last = JavaTree.end((ASTNode) current.get(current.size() - 1));
        if (values.length > 0) {
            return replace(first, last, b.toString());
        }
        int kw = _parse.getTree().tokenStart(anchor, first, keywordToken);
        if (kw < 0) {
            return null;
        }
        return delete(trimBack(kw), last);
    }

    /** @return the end of the type's name, or of its type parameter list */
    private int nameOrTypeParamsEnd(TypeDeclaration td) {
        int end = JavaTree.end(td.getName());
        List<?> tps = td.typeParameters();
        if (!tps.isEmpty()) {
            int from = JavaTree.end((TypeParameter) tps.get(tps.size() - 1));
            int limit = JavaTree.end(td);
            JavaTree tree = _parse.getTree();
            int g = tree.tokenEnd(from, limit, ITerminalSymbols.TokenNameGREATER);
            end = g > 0 ? g : end;
        }
        return end;
    }

    /** @return where an implements clause goes: after the superclass, or the name */
    private int typeHeaderEnd(AbstractTypeDeclaration td) {
        if (td instanceof TypeDeclaration) {
            TypeDeclaration t = (TypeDeclaration) td;
            if (t.getSuperclassType() != null) {
                return JavaTree.end(t.getSuperclassType());
            }
            return nameOrTypeParamsEnd(t);
        }
        return JavaTree.end(td.getName());
    }

    private static String[] strings(Object value) {
        if (value instanceof String[]) {
            return (String[]) value;
        }
        if (value instanceof List) {
            List<?> l = (List<?>) value;
            String[] r = new String[l.size()];
            for (int i = 0; i < r.length; i++) {
                r[i] = String.valueOf(l.get(i));
            }
            return r;
        }
        if (value instanceof String && ((String) value).trim().length() > 0) {
            return ((String) value).trim().split("\\s*,\\s*");
        }
        return new String[0];
    }

    private EditInfo replace(int start, int end, String text) {
        return new EditInfo(start, end - start, text);
    }

    public EditInfo replaceNode(IStructureNode oldNode, IAuthorNode newNode) {
        return null;
    }

    /** @return the current source text of the property, or null */
    public Object getSourceValue(IStructureNode node, StructureCode propCode) {
        Range[] r = getRangeInSource(node, propCode);
        if (r == null || r.length == 0 || r[0].end > _text.length()) {
            return null;
        }
        return _text.substring(r[0].start, r[0].end);
    }

    // ------------------------------------------------------------------ text helpers

    private int trimBack(int pos) {
        while (pos > 0 && Character.isWhitespace(_text.charAt(pos - 1))) {
            pos--;
        }
        return pos;
    }

    private String indentOf(int offset) {
        int ls = offset;
        while (ls > 0 && _text.charAt(ls - 1) != '\n' && _text.charAt(ls - 1) != '\r') {
            ls--;
        }
        int e = ls;
        while (e < offset && isBlank(_text.charAt(e))) {
            e++;
        }
        return _text.substring(ls, e);
    }

    private String newline() {
        int i = _text.indexOf('\n');
        return i > 0 && _text.charAt(i - 1) == '\r' ? "\r\n" : "\n";
    }

    private static boolean isBlank(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\f';
    }

    static boolean isModifier(Object o) {
        return o instanceof IExtendedModifier;
    }
}
