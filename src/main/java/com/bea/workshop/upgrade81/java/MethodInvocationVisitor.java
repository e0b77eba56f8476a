/*
 * Collects calls with a given method name whose declaring class matches a given qualified class
 * name, while the inherited visitor records variable types during the same walk. A resolved
 * binding decides when available. Otherwise the receiver is examined: calls without a receiver or
 * on this match when the enclosing class directly extends the class, and calls on a simple name
 * match through the variable's recorded type or by treating the name itself as a class. process
 * resets and walks, and does nothing unless both criteria are set.
 */
package com.bea.workshop.upgrade81.java;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

class MethodInvocationVisitor extends VariableDeclarationVisitor {

    private String methodName;
    private String declaringClass;

    private List<MethodInvocation> methodInvocationList = new ArrayList<MethodInvocation>();

    public MethodInvocationVisitor() {
    }

    public MethodInvocationVisitor(String methodName, String declaringClass) {
        this.methodName = methodName;
        this.declaringClass = declaringClass;
    }

    @Override
    public boolean visit(MethodInvocation method) {
        String name = method.getName().getFullyQualifiedName();
        // A different name still returns true, so calls nested in arguments, as in foo(bar()), are
        // visited.
        if (!methodName.equals(name)) {
            return true;
        }

        IMethodBinding binding = method.resolveMethodBinding();
        if (binding != null) {
            // The binding names the class that declares the method, so an inherited call matches
            // its declaring superclass, and a method overridden in a subclass matches that
            // subclass instead.
            if (binding.getDeclaringClass().getQualifiedName().equals(declaringClass)) {
                methodInvocationList.add(method);
            }

            return true;
        }
        
        Expression invokedObject = method.getExpression();
        // With no receiver or an explicit this, the call targets the enclosing class, so that
        // class's direct superclass decides.
        if ((invokedObject == null) || (invokedObject.getNodeType() == ASTNode.THIS_EXPRESSION)) {        
            TypeDeclaration declaringType = JavaHelper.getParentType(method);
            if (declaringType == null) {
                // Returning false skips this call's children, so invocations inside its arguments
                // are not examined.
                return false;
            }
        
            if (JavaHelper.typeExtendsClass(declaringType, declaringClass)) {
                methodInvocationList.add(method);
            }
            return true;
        }
        
        // Receivers of any other form, such as field accesses or other calls, never match without
        // a binding.
        if (invokedObject.getNodeType() == ASTNode.SIMPLE_NAME) {
            String invokedObjectName = ((SimpleName) invokedObject).getFullyQualifiedName();
            // Types come from declarations visited earlier in the walk, keyed only by name; a name
            // with no entry is taken as a class name, as in a static call Foo.bar().
            String type = getVariables().get(invokedObjectName);
            if (type == null) {
                type = invokedObjectName;
            }

            if (type != null) {
                if (type.equals(declaringClass)) {
                    methodInvocationList.add(method);
                    return true;
                } 
                
                // For "a.b.Foo" this gives "Foo", which must equal the type while the unit imports
                // a.b.Foo exactly.
                String className = declaringClass.substring(declaringClass.lastIndexOf('.') + 1);
                if (className.equals(type) && JavaHelper.importsClass(method, declaringClass)) {
                    methodInvocationList.add(method);
                }
            }
        }

                
        return true;
    }

    @Override
    public void process(CompilationUnit unit) {
        if ((methodName == null) || (declaringClass == null)) {
            return;
        }

        reset();
        unit.accept(this);
    }

    public String getDeclaringClass() {
        return declaringClass;
    }

    public void setDeclaringClass(String declaringClass) {
        this.declaringClass = declaringClass;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public List<MethodInvocation> getMethodInvocations() {
        // Returns the live list, so the next process or reset call empties a list handed out
        // earlier.
        return methodInvocationList;
    }

    @Override
    public void reset() {
        super.reset();
        methodInvocationList.clear();
    }

}
