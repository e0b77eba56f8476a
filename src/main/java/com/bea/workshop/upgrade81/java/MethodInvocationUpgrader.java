/*
 * Renames calls to listed methods. For each UpgradeMethod supplied by the subclass, it finds
 * ordinary and super calls of the old name on the old declaring class and queues a rename to the
 * new name; JavaUpgrader saves the queued edits afterwards. Only the method name changes;
 * newDeclaringClass is stored but not read here.
 */
package com.bea.workshop.upgrade81.java;

import com.bea.workshop.upgrade81.IUpgrader;

import java.util.List;

import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

public abstract class MethodInvocationUpgrader extends JavaUpgrader {

    /**
     * One rename rule: the old name and declaring class select calls, and newMethodName replaces
     * the name.
     */
    public static class UpgradeMethod {
        public String oldMethodName;
        public String oldDeclaringClass;
        public String newMethodName;
        public String newDeclaringClass;

        public UpgradeMethod(String oldMethodName, String oldDeclaringClass, String newMethodName, String newDeclaringClass) {
            this.oldMethodName = oldMethodName;
            this.oldDeclaringClass = oldDeclaringClass;
            this.newMethodName = newMethodName;
            this.newDeclaringClass = newDeclaringClass;
        }
        
        public UpgradeMethod(String oldMethodName, String oldDeclaringClass, String newMethodName) {
        	// The three-argument form keeps the declaring class, so ("getX", "a.B", "fetchX") gets
        	// newDeclaringClass "a.B".
        	this(oldMethodName, oldDeclaringClass, newMethodName, oldDeclaringClass);
        }
    }

    public abstract List<UpgradeMethod> getUpgradeMethods();

    @Override
    public void upgrade(IUpgrader.IUpgradeContext context, JavaDocument doc) {
        for (UpgradeMethod method : getUpgradeMethods()) {
            // Searches run on the unchanged tree because rewrites are only recorded, so a rule
            // renaming a to b does not make those calls visible to a later rule for b.
            List<MethodInvocation> methodInvocations = doc.findMethodInvocations(method.oldMethodName, method.oldDeclaringClass);
            if (!methodInvocations.isEmpty()) {
                doc.changeMethodInvocationName(method.newMethodName, methodInvocations);
            }
            
            List<SuperMethodInvocation> superMethodInvocations = doc.findSuperMethodInvocations(method.oldMethodName, method.oldDeclaringClass);
            if (!superMethodInvocations.isEmpty()) {
                doc.changeSuperMethodInvocationName(method.newMethodName, superMethodInvocations);
            }
        }
    }

    @Override
    public String getName() {
        // Reports this base class's name, so every subclass shares it unless it overrides getName.
        return MethodInvocationUpgrader.class.getName();
    }

}
