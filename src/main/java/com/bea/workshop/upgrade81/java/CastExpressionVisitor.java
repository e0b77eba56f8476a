/*
 * Collects each cast expression in a compilation unit whose target type matches one qualified
 * class name, while the inherited visitor records variable types during the same walk. Each
 * process call clears the cast list and the variable map before traversal. With no class name set,
 * process does nothing and the earlier results stay in place.
 */
package com.bea.workshop.upgrade81.java;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CompilationUnit;

class CastExpressionVisitor extends VariableDeclarationVisitor {

    private String className;

    private List<CastExpression> castExpressions = new ArrayList<CastExpression>();

    public CastExpressionVisitor() {
    }

    public CastExpressionVisitor(String className) {
        this.className = className;
    }

    @Override
    public boolean visit(CastExpression cast) {
        if (JavaHelper.isCastToClass(cast, className)) {
            castExpressions.add(cast);
        }

        // Returning true keeps the walk going into the operand, so nested casts such as (A) (B) x
        // are examined too.
        return true;
    }

    @Override
    public void process(CompilationUnit unit) {

        if (className == null) {
            return;
        }

        reset();
        unit.accept(this);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<CastExpression> getCastExpressions() {
        return castExpressions;
    }

    @Override
    public void reset() {
        super.reset();
        castExpressions.clear();
    }

}
