/*
 * Applies the ordinary call visitor's matching to super.name(...) calls, and only ever inspects
 * the enclosing class, never a receiver. Each process call clears the match list and the inherited
 * variable map before walking. JavaDocument creates one visitor per search and takes both its
 * matches and its variable map.
 */
package com.bea.workshop.upgrade81.java;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Implements a special visitor that can restrict node visiting to super-method invocations of 
 * a specified class/method. Resolved bindings are used when available; otherwise the enclosing
 * type's superclass is checked. Visits are initiated by calling the {@link #process(CompilationUnit)} method.
 */
class SuperMethodInvocationVisitor extends VariableDeclarationVisitor {

    private String methodName;
    private String declaringClass;

    private List<SuperMethodInvocation> methodInvocationList = new ArrayList<SuperMethodInvocation>();

    public SuperMethodInvocationVisitor() {
    }

    public SuperMethodInvocationVisitor(String methodName, String declaringClass) {
        this.methodName = methodName;
        this.declaringClass = declaringClass;
    }

    @Override
    public boolean visit(SuperMethodInvocation method) {
        String name = method.getName().getFullyQualifiedName();
        // A different name still returns true, so calls nested in the arguments are visited.
        if (!methodName.equals(name)) {
            return true;
        }

        IMethodBinding binding = method.resolveMethodBinding();
        if (binding != null) {
            // With a binding, the declaring class of the resolved method decides, so super.foo()
            // inherited from a grandparent matches the grandparent's name, not the direct
            // superclass.
            if (binding.getDeclaringClass().getQualifiedName().equals(declaringClass)) {
                methodInvocationList.add(method);
            }

            return true;
        }
        
        // Without a binding, the nearest named class or interface decides; it matches when its
        // declared superclass is the class, by qualified name or by an imported simple name.
        TypeDeclaration declaringType = JavaHelper.getParentType(method);
        if (declaringType == null) {
            // A call outside any type declaration is not matched, but its children are still
            // visited.
            return true;
        }
        
        if (JavaHelper.typeExtendsClass(declaringType, declaringClass)) {
            methodInvocationList.add(method);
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

    public List<SuperMethodInvocation> getMethodInvocations() {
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
