/* Stand-in for the vendor compiler framework's Java structure (not served by any registry):
   turns a JDT compilation unit into the structure tree the IDE layer expects. */
package javelin.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.JavaDocConstants;
import com.bea.wlw.lang.StructureCode;

/**
 * The structure of one parse, built once and shared by every helper over that parse.
 * <pre>
 * UNIT -> PACKAGE?, IMPORT*, (CLASS | ENUM_CLASS | ANNOTATION)*
 * each declaration -> JAVA_DOC_COMMENT?, ANNOTATION_INSTANCE*, then PARAM* (methods) or the
 *                     members in source order (types; one FIELD per declarator)
 * ANNOTATION_INSTANCE -> EXPRESSION | ANNOTATION_ARRAY_MEMBER_VALUE | ANNOTATION_INSTANCE
 * JAVA_DOC_COMMENT -> JAVA_DOC_TEXT | JAVA_DOC_TAG (-> JAVA_DOC_TEXT) | JAVA_DOC_INLINE_TAG
 * </pre>
 * Property values: names are simple names, except imports (qualified, with ".*" when on
 * demand, ONDEMAND set) and packages; types are their source text; INTERTYPES, THROWS and
 * TYPE_PARAMETER are String[]; ACCESS is "public", "protected", "private" or ""; the other
 * modifiers are Booleans. Node ranges are the JDT ranges (a declaration's range includes its
 * javadoc); BODY includes the braces; the javadoc range includes the comment delimiters.
 */
final class JavaTree {

    final JavaParse _parse;
    final String _text;
    final JavaCookie _root;
    private final Map<String, JavaCookie> _byKey = new HashMap<String, JavaCookie>();
    private final IScanner _scanner;

    private JavaTree(JavaParse parse) {
        _parse = parse;
        _text = parse.getText();
        _scanner = ToolFactory.createScanner(true, false, false, "1.8");
        _scanner.setSource(_text.toCharArray());
        _root = unit(parse.getUnit());
    }

    static JavaTree build(JavaParse parse) {
        return new JavaTree(parse);
    }

    JavaCookie find(String key) {
        return _byKey.get(key);
    }

    // ------------------------------------------------------------------ building

    private JavaCookie cookie(StructureCode kind, ASTNode node, int start, int end,
                              JavaCookie parent, String keyPart) {
        JavaCookie c = new JavaCookie(kind, _parse, node, start, end);
        String key = parent == null ? keyPart : parent._key + "/" + keyPart;
        if (_byKey.containsKey(key)) {
            int n = 2;
            while (_byKey.containsKey(key + "#" + n)) {
                n++;
            }
            key = key + "#" + n;
        }
        c._key = key;
        _byKey.put(key, c);
        if (parent != null) {
            parent.add(c);
        }
        return c;
    }

    private JavaCookie cookie(StructureCode kind, ASTNode node, JavaCookie parent, String keyPart) {
        return cookie(kind, node, node.getStartPosition(), end(node), parent, keyPart);
    }

    static int end(ASTNode node) {
        return node.getStartPosition() + node.getLength();
    }

    String text(ASTNode node) {
        return _text.substring(node.getStartPosition(), end(node));
    }

    private JavaCookie unit(CompilationUnit cu) {
        JavaCookie root = cookie(JavaConstants.UNIT, cu, 0, _text.length(), null, "unit");
        PackageDeclaration pkg = cu.getPackage();
        if (pkg != null) {
            JavaCookie c = cookie(JavaConstants.PACKAGE, pkg, root, "package");
            c.set(JavaConstants.NAME, pkg.getName().getFullyQualifiedName());
            c.range(JavaConstants.NAME, pkg.getName());
            docAndAnnotations(c, pkg.getJavadoc(), pkg.annotations());
        }
        for (Object o : cu.imports()) {
            ImportDeclaration imp = (ImportDeclaration) o;
            String name = imp.getName().getFullyQualifiedName();
            int nameEnd = end(imp.getName());
            if (imp.isOnDemand()) {
                name = name + ".*";
                int star = tokenEnd(nameEnd, end(imp), ITerminalSymbols.TokenNameMULTIPLY);
                if (star > 0) {
                    nameEnd = star;
                }
            }
            JavaCookie c = cookie(JavaConstants.IMPORT, imp, root, "import:" + name);
            c.set(JavaConstants.NAME, name);
            c.set(JavaConstants.ONDEMAND, Boolean.valueOf(imp.isOnDemand()));
            c.set(JavaConstants.STATIC, Boolean.valueOf(imp.isStatic()));
            c.range(JavaConstants.NAME, imp.getName().getStartPosition(), nameEnd);
        }
        for (Object o : cu.types()) {
            type((AbstractTypeDeclaration) o, root);
        }
        return root;
    }

    private void type(AbstractTypeDeclaration td, JavaCookie parent) {
        StructureCode kind = td instanceof EnumDeclaration ? JavaConstants.ENUM_CLASS
            : td instanceof AnnotationTypeDeclaration ? JavaConstants.ANNOTATION
            : JavaConstants.CLASS;
        String name = td.getName().getIdentifier();
        JavaCookie c = cookie(kind, td, parent, "type:" + name);
        c.set(JavaConstants.NAME, name);
        c.range(JavaConstants.NAME, td.getName());
        modifiers(c, td.modifiers(), td.getModifiers());
        c.set(JavaConstants.ISANONYMOUS, Boolean.FALSE);
        if (td instanceof TypeDeclaration) {
            TypeDeclaration t = (TypeDeclaration) td;
            c.set(JavaConstants.ISINTERFACE, Boolean.valueOf(t.isInterface()));
            if (t.getSuperclassType() != null) {
                c.set(JavaConstants.SUPERTYPE, text(t.getSuperclassType()));
                c.range(JavaConstants.SUPERTYPE, t.getSuperclassType());
            }
            c.set(JavaConstants.INTERTYPES, texts(t.superInterfaceTypes()));
            c.ranges(JavaConstants.INTERTYPES, nodes(t.superInterfaceTypes()));
            c.set(JavaConstants.TYPE_PARAMETER, texts(t.typeParameters()));
            c.ranges(JavaConstants.TYPE_PARAMETER, nodes(t.typeParameters()));
        } else if (td instanceof EnumDeclaration) {
            EnumDeclaration e = (EnumDeclaration) td;
            c.set(JavaConstants.INTERTYPES, texts(e.superInterfaceTypes()));
            c.ranges(JavaConstants.INTERTYPES, nodes(e.superInterfaceTypes()));
        }
        docAndAnnotations(c, td.getJavadoc(), td.modifiers());
        if (td instanceof EnumDeclaration) {
            for (Object o : ((EnumDeclaration) td).enumConstants()) {
                EnumConstantDeclaration ec = (EnumConstantDeclaration) o;
                JavaCookie m = cookie(JavaConstants.ENUM_MEMBER, ec, c,
                                      "enum:" + ec.getName().getIdentifier());
                m.set(JavaConstants.NAME, ec.getName().getIdentifier());
                m.range(JavaConstants.NAME, ec.getName());
            }
        }
        for (Object o : td.bodyDeclarations()) {
            BodyDeclaration bd = (BodyDeclaration) o;
            if (bd instanceof AbstractTypeDeclaration) {
                type((AbstractTypeDeclaration) bd, c);
            } else if (bd instanceof MethodDeclaration) {
                method((MethodDeclaration) bd, c);
            } else if (bd instanceof FieldDeclaration) {
                fields((FieldDeclaration) bd, c);
            } else if (bd instanceof AnnotationTypeMemberDeclaration) {
                annotationMember((AnnotationTypeMemberDeclaration) bd, c);
            }
        }
    }

    private void method(MethodDeclaration md, JavaCookie parent) {
        StringBuilder sig = new StringBuilder();
        for (Object o : md.parameters()) {
            if (sig.length() > 0) {
                sig.append(',');
            }
            sig.append(paramType((SingleVariableDeclaration) o));
        }
        String name = md.getName().getIdentifier();
        JavaCookie c = cookie(md.isConstructor() ? JavaConstants.CONSTRUCTOR : JavaConstants.METHOD,
                              md, parent, "method:" + name + "(" + sig + ")");
        c.set(JavaConstants.NAME, name);
        c.range(JavaConstants.NAME, md.getName());
        modifiers(c, md.modifiers(), md.getModifiers());
        if (!md.isConstructor() && md.getReturnType2() != null) {
            c.set(JavaConstants.TYPE, text(md.getReturnType2()) + dims(md.getExtraDimensions()));
            c.range(JavaConstants.TYPE, md.getReturnType2());
        }
        c.set(JavaConstants.THROWS, texts(md.thrownExceptionTypes()));
        c.ranges(JavaConstants.THROWS, nodes(md.thrownExceptionTypes()));
        c.set(JavaConstants.TYPE_PARAMETER, texts(md.typeParameters()));
        c.ranges(JavaConstants.TYPE_PARAMETER, nodes(md.typeParameters()));
        c.set(JavaConstants.HAS_DEFAULT, Boolean.FALSE);
        if (md.getBody() != null) {
            c.range(JavaConstants.BODY, md.getBody());
        }
        docAndAnnotations(c, md.getJavadoc(), md.modifiers());
        int i = 0;
        for (Object o : md.parameters()) {
            SingleVariableDeclaration p = (SingleVariableDeclaration) o;
            JavaCookie pc = cookie(JavaConstants.PARAM, p, c, "param:" + i++);
            pc.set(JavaConstants.NAME, p.getName().getIdentifier());
            pc.range(JavaConstants.NAME, p.getName());
            pc.set(JavaConstants.TYPE, paramType(p));
            pc.range(JavaConstants.TYPE, p.getType());
            pc.set(JavaConstants.FINAL, Boolean.valueOf(Modifier.isFinal(p.getModifiers())));
            docAndAnnotations(pc, null, p.modifiers());
        }
    }

    private String paramType(SingleVariableDeclaration p) {
        return text(p.getType()) + (p.isVarargs() ? "..." : "") + dims(p.getExtraDimensions());
    }

    private void annotationMember(AnnotationTypeMemberDeclaration am, JavaCookie parent) {
        String name = am.getName().getIdentifier();
        JavaCookie c = cookie(JavaConstants.METHOD, am, parent, "method:" + name + "()");
        c.set(JavaConstants.NAME, name);
        c.range(JavaConstants.NAME, am.getName());
        modifiers(c, am.modifiers(), am.getModifiers());
        c.set(JavaConstants.TYPE, text(am.getType()));
        c.range(JavaConstants.TYPE, am.getType());
        c.set(JavaConstants.THROWS, new String[0]);
        c.set(JavaConstants.TYPE_PARAMETER, new String[0]);
        c.set(JavaConstants.HAS_DEFAULT, Boolean.valueOf(am.getDefault() != null));
        if (am.getDefault() != null) {
            c.range(JavaConstants.VALUE, am.getDefault());
        }
        docAndAnnotations(c, am.getJavadoc(), am.modifiers());
    }

    private void fields(FieldDeclaration fd, JavaCookie parent) {
        List<?> frags = fd.fragments();
        for (int i = 0; i < frags.size(); i++) {
            VariableDeclarationFragment f = (VariableDeclarationFragment) frags.get(i);
            int start = i == 0 ? fd.getStartPosition() : f.getStartPosition();
            int end = i == frags.size() - 1 ? end(fd) : end(f);
            String name = f.getName().getIdentifier();
            JavaCookie c = cookie(JavaConstants.FIELD, fd, start, end, parent, "field:" + name);
            c.set(JavaConstants.NAME, name);
            c.range(JavaConstants.NAME, f.getName());
            c.set(JavaConstants.TYPE, text(fd.getType()) + dims(f.getExtraDimensions()));
            c.range(JavaConstants.TYPE, fd.getType());
            modifiers(c, fd.modifiers(), fd.getModifiers());
            if (f.getInitializer() != null) {
                c.range(JavaConstants.VALUE, f.getInitializer());
            }
            if (i == 0) {
                docAndAnnotations(c, fd.getJavadoc(), fd.modifiers());
            }
        }
    }

    private void modifiers(JavaCookie c, List<?> mods, int flags) {
        String access = Modifier.isPublic(flags) ? "public"
            : Modifier.isProtected(flags) ? "protected"
            : Modifier.isPrivate(flags) ? "private" : "";
        c.set(JavaConstants.ACCESS, access);
        c.set(JavaConstants.ABSTRACT, Boolean.valueOf(Modifier.isAbstract(flags)));
        c.set(JavaConstants.FINAL, Boolean.valueOf(Modifier.isFinal(flags)));
        c.set(JavaConstants.STATIC, Boolean.valueOf(Modifier.isStatic(flags)));
        c.set(JavaConstants.NATIVE, Boolean.valueOf(Modifier.isNative(flags)));
        c.set(JavaConstants.SYNCHRONIZED, Boolean.valueOf(Modifier.isSynchronized(flags)));
        c.set(JavaConstants.TRANSIENT, Boolean.valueOf(Modifier.isTransient(flags)));
        c.set(JavaConstants.VOLATILE, Boolean.valueOf(Modifier.isVolatile(flags)));
        c.set(JavaConstants.STRICTFP, Boolean.valueOf(Modifier.isStrictfp(flags)));
        for (Object o : mods) {
            if (o instanceof Modifier) {
                Modifier m = (Modifier) o;
                StructureCode code = m.isPublic() || m.isProtected() || m.isPrivate() ? JavaConstants.ACCESS
                    : m.isAbstract() ? JavaConstants.ABSTRACT
                    : m.isFinal() ? JavaConstants.FINAL
                    : m.isStatic() ? JavaConstants.STATIC
                    : m.isNative() ? JavaConstants.NATIVE
                    : m.isSynchronized() ? JavaConstants.SYNCHRONIZED
                    : m.isTransient() ? JavaConstants.TRANSIENT
                    : m.isVolatile() ? JavaConstants.VOLATILE
                    : m.isStrictfp() ? JavaConstants.STRICTFP : null;
                if (code != null) {
                    c.range(code, m);
                }
            }
        }
    }

    private void docAndAnnotations(JavaCookie c, Javadoc doc, List<?> mods) {
        if (doc != null) {
            javadoc(c, doc);
        }
        for (Object o : mods) {
            if (o instanceof Annotation) {
                annotation(c, (Annotation) o, false, null, (ASTNode) o);
            }
        }
    }

    private void annotation(JavaCookie parent, Annotation a, boolean isArgument, String name,
                            ASTNode rangeNode) {
        String type = a.getTypeName().getFullyQualifiedName();
        JavaCookie c = cookie(JavaConstants.ANNOTATION_INSTANCE, a, rangeNode.getStartPosition(),
                              end(rangeNode), parent, "@" + type);
        c.set(JavaConstants.TYPE, type);
        c.range(JavaConstants.TYPE, a.getTypeName());
        if (name != null) {
            c.set(JavaConstants.NAME, name);
        }
        c.set(JavaConstants.IS_ARGUMENT, Boolean.valueOf(isArgument));
        c.set(JavaConstants.IS_DEFAULT, Boolean.FALSE);
        if (a instanceof NormalAnnotation) {
            for (Object o : ((NormalAnnotation) a).values()) {
                MemberValuePair p = (MemberValuePair) o;
                value(c, p.getName().getIdentifier(), p.getValue(), false, p);
            }
        } else if (a instanceof SingleMemberAnnotation) {
            Expression v = ((SingleMemberAnnotation) a).getValue();
            value(c, "value", v, true, v);
        }
    }

    private void value(JavaCookie parent, String name, Expression v, boolean isDefault,
                       ASTNode rangeNode) {
        if (v instanceof ArrayInitializer) {
            JavaCookie arr = cookie(JavaConstants.ANNOTATION_ARRAY_MEMBER_VALUE, v,
                                    rangeNode.getStartPosition(), end(rangeNode), parent,
                                    "array:" + name);
            arr.set(JavaConstants.NAME, name);
            arr.set(JavaConstants.IS_DEFAULT, Boolean.valueOf(isDefault));
            arr.set(JavaConstants.IS_ARGUMENT, Boolean.TRUE);
            arr.range(JavaConstants.VALUE, v);
            for (Object o : ((ArrayInitializer) v).expressions()) {
                Expression e = (Expression) o;
                if (e instanceof Annotation) {
                    annotation(arr, (Annotation) e, true, null, e);
                } else {
                    expression(arr, null, e, false, e);
                }
            }
        } else if (v instanceof Annotation) {
            annotation(parent, (Annotation) v, true, name, rangeNode);
        } else {
            expression(parent, name, v, isDefault, rangeNode);
        }
    }

    private void expression(JavaCookie parent, String name, Expression v, boolean isDefault,
                            ASTNode rangeNode) {
        JavaCookie c = cookie(JavaConstants.EXPRESSION, v, rangeNode.getStartPosition(),
                              end(rangeNode), parent, "expr:" + (name != null ? name : "_"));
        if (name != null) {
            c.set(JavaConstants.NAME, name);
        }
        if (v instanceof StringLiteral) {
            String lit = ((StringLiteral) v).getEscapedValue();
            c.set(JavaConstants.VALUE, lit.substring(1, lit.length() - 1));
            c.set(JavaConstants.EXPRESSION_TYPE, "String");
        } else {
            c.set(JavaConstants.VALUE, text(v));
            c.set(JavaConstants.EXPRESSION_TYPE, "EXPRESSION");
        }
        c.range(JavaConstants.VALUE, v);
        c.set(JavaConstants.IS_ARGUMENT, Boolean.TRUE);
        c.set(JavaConstants.IS_DEFAULT, Boolean.valueOf(isDefault));
    }

    // ------------------------------------------------------------------ javadoc

    /** A line of a doc comment: its content without the leading blanks and stars. */
    private static final class DocLine {
        final int start;
        final int end;

        DocLine(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    private void javadoc(JavaCookie parent, Javadoc doc) {
        int start = doc.getStartPosition();
        int end = end(doc);
        JavaCookie c = cookie(JavaDocConstants.JAVA_DOC_COMMENT, doc, parent, "javadoc");
        int cs = Math.min(start + 3, end);
        int ce = _text.startsWith("*/", end - 2) && end - 2 >= cs ? end - 2 : end;
        // Split into lines and strip the decoration.
        List<DocLine> lines = new ArrayList<DocLine>();
        int p = cs;
        while (p <= ce) {
            int nl = p;
            while (nl < ce && _text.charAt(nl) != '\n' && _text.charAt(nl) != '\r') {
                nl++;
            }
            int s = p;
            while (s < nl && isBlank(_text.charAt(s))) {
                s++;
            }
            while (s < nl && _text.charAt(s) == '*') {
                s++;
            }
            while (s < nl && isBlank(_text.charAt(s))) {
                s++;
            }
            int e = nl;
            while (e > s && (isBlank(_text.charAt(e - 1)) || (nl == ce && _text.charAt(e - 1) == '*'))) {
                e--;
            }
            if (e > s) {
                lines.add(new DocLine(s, e));
            }
            if (nl >= ce) {
                break;
            }
            p = nl + 1;
            if (_text.charAt(nl) == '\r' && p < ce && _text.charAt(p) == '\n') {
                p++;
            }
        }
        // Group the lines into the description and the block tags.
        int i = 0;
        List<DocLine> block = new ArrayList<DocLine>();
        while (i < lines.size() && _text.charAt(lines.get(i).start) != '@') {
            block.add(lines.get(i++));
        }
        if (!block.isEmpty()) {
            docText(c, block, block.get(0).start, "");
        }
        while (i < lines.size()) {
            block = new ArrayList<DocLine>();
            block.add(lines.get(i++));
            while (i < lines.size() && _text.charAt(lines.get(i).start) != '@') {
                block.add(lines.get(i++));
            }
            DocLine head = block.get(0);
            int ne = head.start + 1;
            while (ne < head.end && !isBlank(_text.charAt(ne))) {
                ne++;
            }
            String tagName = _text.substring(head.start + 1, ne);
            JavaCookie tag = cookie(JavaDocConstants.JAVA_DOC_TAG, doc, head.start,
                                    block.get(block.size() - 1).end, c, "tag:" + tagName);
            tag.set(JavaDocConstants.NAME, tagName);
            tag.set(JavaDocConstants.TAG_NAME, tagName);
            tag.range(JavaDocConstants.TAG_NAME, head.start, ne);
            int ts = ne;
            while (ts < head.end && isBlank(_text.charAt(ts))) {
                ts++;
            }
            if (ts < head.end) {
                block.set(0, new DocLine(ts, head.end));
            } else {
                block.remove(0);
            }
            if (!block.isEmpty()) {
                docText(tag, block, block.get(0).start, tagName);
            }
        }
    }

    private void docText(JavaCookie parent, List<DocLine> lines, int start, String section) {
        StringBuilder value = new StringBuilder();
        for (DocLine l : lines) {
            if (value.length() > 0) {
                value.append('\n');
            }
            value.append(_text, l.start, l.end);
        }
        int end = lines.get(lines.size() - 1).end;
        JavaCookie t = cookie(JavaDocConstants.JAVA_DOC_TEXT, parent._node, start, end, parent, "text");
        t.set(JavaDocConstants.VALUE, value.toString());
        t.set(JavaDocConstants.SECTION, section);
        t.range(JavaDocConstants.VALUE, start, end);
        // Inline tags: {@name target description}
        for (DocLine l : lines) {
            int p = _text.indexOf("{@", l.start);
            while (p >= 0 && p < l.end) {
                int close = _text.indexOf('}', p);
                if (close < 0 || close >= l.end) {
                    break;
                }
                String body = _text.substring(p + 2, close);
                String[] parts = body.trim().split("\\s+", 3);
                JavaCookie in = cookie(JavaDocConstants.JAVA_DOC_INLINE_TAG, parent._node, p,
                                       close + 1, parent, "inline:" + parts[0]);
                in.set(JavaDocConstants.TAG_NAME, parts[0]);
                in.set(JavaDocConstants.TAG_TARGET, parts.length > 1 ? parts[1] : "");
                if (parts.length > 2) {
                    in.set(JavaDocConstants.TAG_DESCRIPTION, parts[2]);
                }
                in.set(JavaDocConstants.VALUE, body);
                in.set(JavaDocConstants.SECTION, section);
                p = _text.indexOf("{@", close);
            }
        }
    }

    private static boolean isBlank(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\f';
    }

    // ------------------------------------------------------------------ helpers

    private String[] texts(List<?> nodes) {
        String[] r = new String[nodes.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = text((ASTNode) nodes.get(i));
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<ASTNode> nodes(List<?> list) {
        return (List<ASTNode>) list;
    }

    private static String dims(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append("[]");
        }
        return b.toString();
    }

    /**
     * @return the end offset of the first token of the given kind in [from, limit), or -1
     */
    int tokenEnd(int from, int limit, int tokenType) {
        int s = tokenStart(from, limit, tokenType);
        return s < 0 ? -1 : _scanner.getCurrentTokenEndPosition() + 1;
    }

    /**
     * @return the start offset of the first token of the given kind in [from, limit), or -1
     */
    synchronized int tokenStart(int from, int limit, int tokenType) {
        if (from >= limit) {
            return -1;
        }
        _scanner.resetTo(from, limit - 1);
        try {
            int t;
            while ((t = _scanner.getNextToken()) != ITerminalSymbols.TokenNameEOF) {
                if (t == tokenType) {
                    return _scanner.getCurrentTokenStartPosition();
                }
            }
        } catch (InvalidInputException e) {
            return -1;
        }
        return -1;
    }

    /**
     * @return the start of the first token (not whitespace or comment) in [from, limit), or
     *         limit when there is none
     */
    synchronized int nextTokenStart(int from, int limit) {
        if (from >= limit) {
            return limit;
        }
        _scanner.resetTo(from, limit - 1);
        try {
            int t;
            while ((t = _scanner.getNextToken()) != ITerminalSymbols.TokenNameEOF) {
                if (t != ITerminalSymbols.TokenNameWHITESPACE
                        && t != ITerminalSymbols.TokenNameCOMMENT_LINE
                        && t != ITerminalSymbols.TokenNameCOMMENT_BLOCK
                        && t != ITerminalSymbols.TokenNameCOMMENT_JAVADOC) {
                    return _scanner.getCurrentTokenStartPosition();
                }
            }
        } catch (InvalidInputException e) {
            return limit;
        }
        return limit;
    }

    /** Typing aid for callers: the type of a node's TYPE property. */
    static Type typeOf(ASTNode node) {
        if (node instanceof FieldDeclaration) {
            return ((FieldDeclaration) node).getType();
        }
        if (node instanceof MethodDeclaration) {
            return ((MethodDeclaration) node).getReturnType2();
        }
        if (node instanceof SingleVariableDeclaration) {
            return ((SingleVariableDeclaration) node).getType();
        }
        if (node instanceof AnnotationTypeMemberDeclaration) {
            return ((AnnotationTypeMemberDeclaration) node).getType();
        }
        return null;
    }

    static List<?> modifiersOf(ASTNode node) {
        if (node instanceof BodyDeclaration) {
            return ((BodyDeclaration) node).modifiers();
        }
        if (node instanceof SingleVariableDeclaration) {
            return ((SingleVariableDeclaration) node).modifiers();
        }
        return null;
    }

    static boolean isTypeParameterList(List<?> l) {
        return !l.isEmpty() && l.get(0) instanceof TypeParameter;
    }

    static boolean isModifier(Object o) {
        return o instanceof IExtendedModifier;
    }
}
