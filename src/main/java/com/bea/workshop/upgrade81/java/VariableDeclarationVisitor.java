/*
 * Builds a map from variable name to the declared type name while walking a tree; subclasses run
 * this walk alongside their own visits and consult the map as they go. Parameters and catch
 * variables come from single declarations, locals from declaration statements. Field declarations
 * and for-loop initializers are not visited, so those variables are absent, and a later
 * declaration with the same name replaces an earlier entry.
 */
package com.bea.workshop.upgrade81.java;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Implements a general AST visitor class that maps variables to their types. During visits, all variables are mapped
 * to their types <b>by name only</b>. Users of the class must deal with the problem of local/fully-qualified name
 * disambiguation.
 */
class VariableDeclarationVisitor extends ASTVisitor {

    /**
     * Keys are unqualified variable names for the whole unit regardless of scope; values are type
     * names as written, e.g. "List" or "java.util.List".
     */
    private Map<String, String> variables = new HashMap<String, String>();

    protected static final String DOT = ".";

    public VariableDeclarationVisitor() {
    }

    @Override
    public boolean visit(SingleVariableDeclaration node) {
        String varName = node.getName().getFullyQualifiedName();
        Type type = node.getType();
        // Primitive, array and parameterized types are skipped, so int i or String[] a add no
        // entry.
        if (type.isSimpleType()) {
            String typeName = ((SimpleType) type).getName().getFullyQualifiedName();
            variables.put(varName, typeName);
        }

        return true;
    }

    @Override
    public boolean visit(VariableDeclarationStatement node) {
        Type type = node.getType();
        if (type.isSimpleType()) {
            String typeName = ((SimpleType) type).getName().getFullyQualifiedName();
            Iterator i = node.fragments().iterator();
            while (i.hasNext()) {
                // In "Foo a, b;" each fragment gets the shared type, so both a and b map to "Foo".
                VariableDeclarationFragment fragment = (VariableDeclarationFragment) i.next();
                String varName = fragment.getName().getFullyQualifiedName();
                variables.put(varName, typeName);
            }
        }
        
        return true;
    }

    public void process(CompilationUnit unit) {
        // Clearing first keeps names from an earlier unit out of this walk's map.
        reset();
        unit.accept(this);
    }

    public void reset() {
        variables.clear();
    }

    public Map<String, String> getVariables() {
        // Returns the live map, not a copy, so a later reset or process call changes what callers
        // hold.
        return variables;
    }

}
