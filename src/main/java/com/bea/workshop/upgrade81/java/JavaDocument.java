/*
 * Pairs one parsed compilation unit with an ASTRewrite that records edits without changing the
 * tree. Callers use the find methods to locate nodes, queue renames, replacements or imports
 * through the change methods, and finally call saveChanges, which turns the queued edits into text
 * and commits them to the file buffer. The cached variable-to-type map is shared state: each find
 * call replaces it, and getVariables computes it only when no find has run yet.
 */
package com.bea.workshop.upgrade81.java;

import com.bea.workshop.upgrade81.UpgradePlugin;

import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

public class JavaDocument {

    private static final String DOT = ".";

    private CompilationUnit unit;
    private ASTRewrite rewrite;
    private Map<String, String> variables;
    
    public void addImport(String importName) {
        // Null, empty or dot-free names, such as a bare class name, are ignored and no import is
        // queued.
        if ((importName == null) || (importName.length() == 0) || (importName.indexOf(DOT) == -1)) {
            return;
        }

        List<ImportDeclaration> imports = unit.imports();
        boolean found = false;
        // Only imports already in the parsed tree are checked; an import queued earlier through
        // the rewrite is not in this list, so adding the same name twice queues it twice.
        for (ImportDeclaration imp : imports) {
            if (imp.getName().getFullyQualifiedName().equals(importName)) {
                found = true;
                break;
            }
        }

        if (!found) {
            AST ast = unit.getAST();
            ImportDeclaration importDeclaration = ast.newImportDeclaration();
            // The dot is escaped because split takes a regular expression; "java.util.List"
            // becomes ["java", "util", "List"] for newName.
            String[] components = importName.split("\\" + DOT);
            importDeclaration.setName(ast.newName(components));

            ListRewrite listRewrite = rewrite.getListRewrite(unit, CompilationUnit.IMPORTS_PROPERTY);
            // The new import goes after the existing ones and stays queued until saveChanges.
            listRewrite.insertLast(importDeclaration, null);
        }
    }

    public void changeMethodInvocationName(String newName, List<MethodInvocation> methodInvocations) {
        for (MethodInvocation method : methodInvocations) {
            // Only the name node is replaced, so the receiver and arguments of each call are kept.
            rewrite.set(method, MethodInvocation.NAME_PROPERTY, method.getAST().newName(newName), null);
        }
    }
    
    public void changeSuperMethodInvocationName(String newName, List<SuperMethodInvocation> methodInvocations) {
        for (SuperMethodInvocation method : methodInvocations) {
            rewrite.set(method, SuperMethodInvocation.NAME_PROPERTY, method.getAST().newName(newName), null);
        }
    }

    public void changeMethodInvocationName(String newName, MethodInvocation method) {
        rewrite.set(method, MethodInvocation.NAME_PROPERTY, method.getAST().newName(newName), null);
    }

    public void changeMethodInvocationExpression(String objectName, MethodInvocation method) {
        // Sets the receiver to a name built from objectName, so with "helper" a call foo() becomes
        // helper.foo() and x.foo() becomes helper.foo().
        rewrite.set(method, MethodInvocation.EXPRESSION_PROPERTY, method.getAST().newName(objectName), null);
    }

    public void replaceNode(ASTNode oldNode, ASTNode newNode) {
        rewrite.replace(oldNode, newNode, null);
    }

    /**
     * Applies every recorded edit to the file's text buffer and commits it. Errors are thrown
     * as CoreException, and the buffer is disconnected in every case.
     */
    public void saveChanges() throws CoreException {
        ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
        IPath path = unit.getJavaElement().getPath();
        try {
            // Connecting obtains the shared buffer for the path; the disconnect in finally
            // releases it even when rewriting or committing fails.
            bufferManager.connect(path, null);
            ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path);
            IDocument document = textFileBuffer.getDocument();
            // The text edits for all queued changes are computed against the buffer's current
            // content.
            TextEdit edit = rewrite.rewriteAST(document, null);
            edit.apply(document);
            // Passing false means the commit does not force an overwrite of a file that is out of
            // sync with the buffer.
            textFileBuffer.commit(null, false);
        } catch (CoreException e) {
            // A CoreException is rethrown unchanged so its status is kept; any other throwable is
            // wrapped in an error status below.
            throw e;
        } catch (Throwable t) {
            throw new CoreException(new Status(IStatus.ERROR, UpgradePlugin.PLUGIN_ID, t.getMessage(), t));
        } finally {
            bufferManager.disconnect(path, null);
        }
    }

    public List<MethodInvocation> findMethodInvocations(String methodName, String declaringClass) {
        MethodInvocationVisitor visitor = new MethodInvocationVisitor(methodName, declaringClass);
        // Each find runs a fresh visitor, and its variable map replaces the cached one, so
        // getVariables afterwards reflects this walk.
        visitor.process(unit);
        variables = visitor.getVariables();
        return visitor.getMethodInvocations();
    }

    public List<SuperMethodInvocation> findSuperMethodInvocations(String methodName, String declaringClass) {
        SuperMethodInvocationVisitor visitor = new SuperMethodInvocationVisitor(methodName, declaringClass);
        visitor.process(unit);
        variables = visitor.getVariables();
        return visitor.getMethodInvocations();
    }

    public Map<String, String> getVariables() {
        // A map cached by an earlier find or getVariables call is returned as is; otherwise one
        // plain variable walk fills the cache.
        if (variables != null) {
            return variables;
        }

        VariableDeclarationVisitor visitor = new VariableDeclarationVisitor();
        visitor.process(unit);
        return variables = visitor.getVariables();
    }

    public boolean importsClass(String className) {
        return JavaHelper.importsClass(unit, className);
    }

    public JavaDocument(ICompilationUnit unit) {
        // The unit is parsed with bindings so the visitors can compare qualified names when
        // resolution succeeds.
        CompilationUnit cu = JavaHelper.parse(unit);
        this.unit = cu;
        // The rewrite is created from the same AST the visitors search, since it only accepts
        // nodes belonging to that AST.
        rewrite = ASTRewrite.create(cu.getAST());
    }

    public JavaDocument(CompilationUnit unit) {
        this.unit = unit;
        rewrite = ASTRewrite.create(unit.getAST());
    }

}
