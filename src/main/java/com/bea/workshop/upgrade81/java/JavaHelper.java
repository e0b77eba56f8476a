/*
 * Static helpers that decide whether a type reference names a given qualified class, plus the
 * parser that builds the trees the visitors walk. Each check prefers a resolved binding. When
 * bindings are missing, it falls back to source names: an exact match with the qualified name, or
 * a match with its simple name when the unit imports that exact class.
 */
package com.bea.workshop.upgrade81.java;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class JavaHelper {

    private static final String DOT = ".";

    public static boolean importsClass(ASTNode node, String className) {
        CompilationUnit cu = null;
        // Any other node is traced to its root; a node not inside a compilation unit counts as
        // importing nothing.
        if (node.getNodeType() == ASTNode.COMPILATION_UNIT) {
            cu = (CompilationUnit) node;
        } else {
            ASTNode root = node.getRoot();
            if (root.getNodeType() != ASTNode.COMPILATION_UNIT) {
                return false;
            }

            cu = (CompilationUnit) root;
        }
        List<ImportDeclaration> imports = cu.imports();
        for (ImportDeclaration imp : imports) {
            // Only single-type imports can match; an on-demand import such as java.util.* has the
            // name "java.util", which never equals a class name.
            if (imp.getName().getFullyQualifiedName().equals(className)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCastToClass(CastExpression cast, String className) {
        // For a cast, the resolved type is the cast's target type; once a binding exists, only its
        // qualified name decides.
        ITypeBinding binding = cast.resolveTypeBinding();

        if (binding != null) {
            return binding.getQualifiedName().equals(className);
        }

        Type type = cast.getType();
        if (type == null) {
            return false;
        }
        // Qualified-by-package-in-other-form, array, parameterized and primitive targets are not
        // compared by name, so without a binding they never match.
        if (type.getNodeType() != ASTNode.SIMPLE_TYPE) {
            return false;
        }

        String name = ((SimpleType) type).getName().getFullyQualifiedName();
        if (name.equals(className)) {
            return true;
        }

        // For "a.b.Foo" the last dot gives the simple name "Foo"; with no dot the index is -1 and
        // the whole name is kept.
        String simpleName = className.substring(className.lastIndexOf(DOT) + 1);
        if (name.equals(simpleName) && importsClass(cast, className)) {
            return true;
        }

        return false;
    }

    public static TypeDeclaration getParentType(ASTNode node) {
        ASTNode parent = node.getParent();
        // Walks upward to the nearest class or interface declaration, passing over enum,
        // annotation and anonymous class bodies; null comes back if none encloses the node.
        while (parent != null && parent.getNodeType() != ASTNode.TYPE_DECLARATION) {
            parent = parent.getParent();
        }

        return parent == null ? null : (TypeDeclaration) parent;
    }

    public static boolean typeExtendsClass(TypeDeclaration type, String superClass) {
        if ((type == null) || (superClass == null) || (superClass.length() == 0)) {
            return false;
        }

        // Only the direct superclass is examined, not further ancestors or interfaces.
        Type superType = type.getSuperclassType();
        if (superType == null) {
            return false;
        }

        ITypeBinding typeBinding = superType.resolveBinding();
        if ((typeBinding != null) && typeBinding.getQualifiedName().equals(superClass)) {
            return true;
        }

        if (superType.getNodeType() != ASTNode.SIMPLE_TYPE) {
            return false;
        }

        String superTypeName = ((SimpleType) superType).getName().getFullyQualifiedName();
        if (superTypeName.equals(superClass)) {
            return true;
        }

        String className = superClass.substring(superClass.lastIndexOf(DOT) + 1);
        if (className.equals(superTypeName) && importsClass(type, superClass)) {
            return true;
        }

        return false;
    }

    public static CompilationUnit parse(ICompilationUnit lwUnit) {
        // Binding resolution uses the project context of the ICompilationUnit source, and
        // statement recovery keeps malformed statements in the tree instead of dropping them.
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(lwUnit);
        parser.setResolveBindings(true);
        parser.setStatementsRecovery(true);
        return (CompilationUnit) parser.createAST(null);
    }

}
