package workshop9.lang.java;

import com.bea.compiler.client.MirrorUtils;
import com.bea.workshop.common.util.ResourceLoader;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import workshop9.element.IElement;
import workshop9.lang.java.element.ITypedElement;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaComment;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaElement;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaPackage;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.element.InvalidElementException;

public class JavaElementUtil {
    
    private static ResourceLoader _resourceLoader 
        = new ResourceLoader(JavaElementUtil.class);
    
    /**
     * Convenience method for creating a simple annotation instance.  
     * @param annotationType the annotation type's full name
     */
    public static JavaAnnotationInstance createSimpleAnnotationInstance(String annotationType) {
        return createSimpleAnnotationInstance(annotationType, null, null);
    }
    
    /**
     * Convenience method for creating a simple annotation instance.
     * @param annotationType the annotation type's full name
     * @param argValue the value of the annotation instance's expression
     */
    public static JavaAnnotationInstance createSimpleAnnotationInstance(String annotationType, String argValue) {
        return createSimpleAnnotationInstance(annotationType, null, argValue);
    }
    
    /**
     * Convenience method for creating a simple annotation instance.
     * @param annotationType the annotation type's full name
     * @param argName the name of the annotation instance's expression
     * @param argValue the value of the annotation instance's expression
     */
    public static JavaAnnotationInstance createSimpleAnnotationInstance
        (String annotationType, String argName, String argValue) {
        JavaAnnotationInstance jai = new JavaAnnotationInstance(null);
        jai.setIsArgument(false);
        jai.setIsDefault(false);
        jai.setType(annotationType);
        if (argValue != null) {
            // A null argValue adds no expression child, whatever argName is. Annotation arguments
            // use the "EXPRESSION" type rather than String.
            JavaExpression exp = createSimpleJavaExpression(argName, argValue, "EXPRESSION");
            jai.addChild(exp);
        }
        
        return jai;
    }
    
    /**
     * Convenience method for creating an expression
     */
    public static JavaExpression createSimpleJavaExpression(String expressionName, String expressionVal) {
        return createSimpleJavaExpression(expressionName, expressionVal, JavaConstants.TYPE_STRING);
    }
    
    /**
     * Convenience method for creating an expression
     */
    public static JavaExpression createSimpleJavaExpression(String expressionName, String expressionVal, String expressionType) {
        // A null type falls back to java.lang.String, the same default as the two-argument form.
        if (expressionType == null) {
            expressionType = JavaConstants.TYPE_STRING;
        }
        JavaExpression exp = new JavaExpression(null);
        exp.setIsArgument(true);
        exp.setIsDefault(false);
        exp.setExpressionType(expressionType);
        if (expressionName != null) {
            exp.setName(expressionName);
        }
        exp.setValue(expressionVal);
        
        return exp;
    }

    /**
     * Finds a JavaDocTag in the given JavaElement's JavaComment element.
     * 
     * @param element - a JavaElement possessing a JavaComment element
     * @param tagPrefixedName - a string name or a string 'qualifier:name'
     * @return JavaDocTag or null if not found (or no comment)
     */
    public static JavaDocTag findTag(JavaElement element, String tagPrefixedName) {
        // With limit 2 the split happens only at the first colon: "a:b:c" gives prefix "a" and
        // name "b:c". A name without a colon searches with a null prefix.
        String[] tagParts = tagPrefixedName.split(":", 2);
        if (tagParts.length == 2) {
            return findTag(element, tagParts[0], tagParts[1]);
        } else {
            return findTag(element, null, tagPrefixedName);
        }
    }
    

    /**
     * Only the first JavaComment child is searched. A null prefix matches tags with any prefix or
     * none. A non-null prefix matches only prefixed tags with that exact prefix.
     */
    public static JavaDocTag findTag(JavaElement element, String tagPrefix, String tagName) {
        if (element == null || tagName == null) {
            return null;
        }
        
        List comments = element.getChildrenByClass(JavaComment.class);
        if (comments.size() > 0) {
            Iterator tags = ((JavaComment) comments.get(0))
                .getChildrenByClass(JavaDocTag.class).iterator();
            while (tags.hasNext()) {
                JavaDocTag tag = (JavaDocTag) tags.next();
                String[] tagParts = tag.getName().split(":", 2);
                if (tagParts.length == 1) {
                    if (tagPrefix == null && tagParts[0].equals(tagName)) {
                        return tag;
                    }
                } else {
                    if ((tagPrefix == null || tagPrefix.equals(tagParts[0])) && 
                        tagParts[1].equals(tagName)) {
                        return tag;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Returns the "logical signature" of the given method: its name, the
     * argument types and, if present, the throws clause.  For example:
     * 
     * getServiceGroup(String, String) throws Exception
     * 
     * @param method the method
     * @return the "logical signature" as a string
     */
    public static String getLogicalSignature(JavaMethod method) {
        StringBuffer sig = new StringBuffer();
        sig.append(method.getName()).append("(");
        List args = method.getChildrenByClass(JavaArgument.class);
        for (int argCount = 0; argCount < args.size(); argCount++) {
            if (argCount > 0) {
                sig.append(", ");
            }
            // Types are appended as written in the source, not resolved, so "String" and
            // "java.lang.String" give different signatures.
            sig.append(((JavaArgument)args.get(argCount)).getType());
        }
        sig.append(")");
        String[] exceptions = method.getThrownExceptions();
        // method.getThrownExceptions() may return null
        if (exceptions != null && exceptions.length > 0) {
            sig.append(" throws ");
            for (int i = 0; i < exceptions.length; i++) {
                if (i != 0) {
                    sig.append(", ");
                }
                sig.append(exceptions[i]);
            }
        }
        return sig.toString();
    }
    
    public static JavaDocAttribute findAttribute(JavaElement element, String tagPrefixedName, String attrName) {
        String[] tagParts = tagPrefixedName.split(":", 2);
        if (tagParts.length == 2) {
            return findAttribute(element, tagParts[0], tagParts[1], attrName);
        } else {
            return findAttribute(element, null, tagPrefixedName, attrName);
        }
    }

    public static JavaDocAttribute findAttribute(JavaElement element, String tagPrefix, String tagName, String attrName) {
        JavaDocTag tag = findTag(element, tagPrefix, tagName);
        if (tag == null) {
            return null;
        }
        Iterator attributes = tag.getChildrenByClass(JavaDocAttribute.class).iterator();
        while (attributes.hasNext()) {
            JavaDocAttribute attr = (JavaDocAttribute) attributes.next();
            // The first attribute with the given name wins; later duplicates are never returned.
            if (attr.getName().equals(attrName)) {
                return attr;
            }
        }
        
        return null;
    }
        
    public static String findAttributeValue(JavaElement element, String tagPrefixedName, String attrName) {
        JavaDocAttribute attr = findAttribute(element, tagPrefixedName, attrName);
        if (attr == null) {
            return null;
        }
        
        return attr.getValue();
    }

    public static String findAttributeValue(JavaElement element, String tagPrefix, String tagName, String attrName) {
        JavaDocAttribute attr = findAttribute(element, tagPrefix, tagName, attrName);
        if (attr == null) {
            return null;
        }
        
        return attr.getValue();
    }
    
    /**
     * Determines if the given element can have the given name.  It won't be able
     * to have the given name if 1) it's an invalid Java identifier or 2) there's
     * already an element with that identifier in the parent element.
     *  
     * @param newName The new name.
     * @return An error message if the name is not valid, else null.
     */
    public static String checkName(JavaElement element, String newName) {
        // Order matters. Empty is rejected first. An unchanged name is accepted before the
        // identifier test. Clashes are checked only when the parent is a JavaClass; other parents
        // accept any valid identifier.
        if (newName == null || newName.length() == 0) {
            return _resourceLoader.resource("jeuRenameErrorEmpty", new Object[0]);
        } else if (newName.equals(element.getProperty("name"))) {
            return null;
        } else if (!JavaUtil.isIdentifier(newName)) {
            return _resourceLoader.resource("jeuRenameErrorInvalid", new Object[] {newName});
        } else if (element.getParent() != null && element.getParent() instanceof JavaClass) {
            JavaClass clazz = (JavaClass) element.getParent();
            boolean used = false;
            // The element itself is among these members but cannot match, because an unchanged
            // name has already returned. Overloads count as clashes, since only names are
            // compared.
            for (Iterator members = clazz.getChildrenByClass(JavaMember.class)
                     .iterator(); members.hasNext();) {
                JavaMember mem = (JavaMember) members.next();
                String name = (String) mem.getProperty("name");
                // methods clash only with methods, other members only with non-methods
                if (name != null &&
                    name.equals(newName) &&
                    ((mem instanceof JavaMethod && element instanceof JavaMethod) ||
                     (!(mem instanceof JavaMethod) && !(element instanceof JavaMethod)))) {
                    used = true;
                    break;
                }
            }
            if (used) {
                return _resourceLoader.resource("jeuRenameErrorUsed", new Object[] {newName});
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Returns the first child of a JavaElement of an arbitrary type.
     */
    public static JavaElement getFirstChildByType(JavaElement parent, Class childType) {
        List children = parent.getChildrenByClass(childType);
        // Returns null when the parent has no child of that class.
        return children.size() > 0 ? (JavaElement)children.get(0) : null;
    }

    /**
     * Returns the fully qualified name for a class.  What this really does is comb up the tree
     * figuring out what outer classes (if any) the JavaClass is enclosed by, and generates
     * a "." separated name using all of that information.  For example, imagine this class:
     * 
     * package com.example;
     *
     * public class FooClass {
     *     public class BarClass {
     *     }
     * }
     *
     * The full name of "BarClass" is "com.example.FooClass.BarClass", which is generated by this
     * method.
     * 
     * @param c the class to get the full class name for
     * @return the full class name
     */
    public static String getFullClassName(JavaClass c) {
        ArrayList outerClasses = new ArrayList();
        IElement parent;
        // Collects outer class names innermost first and stops at the first non-class parent.
        for (parent = c.getParent(); parent != null && parent instanceof JavaClass; parent = ((JavaClass)parent).getParent()) {
            outerClasses.add(((JavaClass)parent).getName());
        }
        if (parent != null && parent instanceof JavaUnit) {
            JavaPackage pack =
                (JavaPackage)JavaElementUtil
                    .getFirstChildByType((JavaUnit)parent, JavaPackage.class);
            StringBuffer buf = new StringBuffer();
            
            // add package, if present
            if (pack != null && pack.getName().length() != 0) {
                buf.append(pack.getName()).append(".");
            }
            
            // add all outer class names
            for (int i = outerClasses.size() - 1; i >= 0; i--) {
                buf.append(outerClasses.get(i)).append(".");
            }
            
            // add the class's own name
            buf.append(c.getName());
            
            // return the result
            return buf.toString();
        } else {
            // Without a JavaUnit at the top of the chain only the short name is returned.
            return c.getName();
        }
    }

    /**
     * Find matching Java Element model in the current document
     * 
     * Returns null if not found.
     */
    public static JavaElement findMatchingElement(JavaDocument doc, JavaElement el) {
        // The assert runs only with assertions enabled; the null check below still guards when
        // they are off.
        assert (el != null && doc != null) : "document and element are both required.";
        
        if ( el == null || doc == null ) {
            return null;
        } else if ( el.getStatus() == ISourceElement.STATUS_IN_TREE  
            && el.getDocument() == doc ) {
            // the element is already part of this document's model
            return el;
        } else {
            // walk down from the root, matching each element on the
            // original path by its properties
            JavaElement newElem = (JavaElement) doc.getRootElement();
            if ( newElem == null ) {
                return null;
            }
            JavaElement found = null;
            // The path holds el, then its ancestors up to but not including the JavaUnit. It is
            // walked from the end, so matching starts among the root's children.
            ArrayList origPath = new ArrayList();
            origPath.add(el);
            JavaElement parent = (JavaElement) el.getParent();
            while (parent != null && 
                !(parent instanceof JavaUnit)) {
                origPath.add(parent);
                parent = (JavaElement) parent.getParent();
            }
            for (int i = origPath.size() - 1; i >= 0; i--) {
                JavaElement pathElem = (JavaElement) origPath.get(i);
                // Each step searches only children of the path element's own runtime class. One
                // miss ends the search with null.
                newElem = findMatchingChildElement(newElem, pathElem);
                if ( newElem == null ) {
                    return null;
                }
            }
            return newElem;
        }
    }
    
    /**
     * Find matching Java Element model among the children of a parent
     * 
     * Returns null if not found.
     */
    public static JavaElement findMatchingChildElement(JavaElement parent, JavaElement el) {
        // Only the listed element types can match. The first matching child wins, so duplicates
        // resolve to the earliest one.
        for (Iterator children = parent.getChildrenByClass(el.getClass())
                .iterator(); children.hasNext();) {
            JavaElement child = (JavaElement) children.next();
            if (el instanceof JavaClass  && matches((JavaClass) el, child)) {
                return child;
            } else if (el instanceof JavaMethod  && matches((JavaMethod) el, child)) {
                return child;
            } else if (el instanceof JavaVariable  && matches((JavaVariable) el, child)) {
                return child;
            } else if (el instanceof JavaComment) { 
                // only a single comment per JavaElement
                return child;
            } else if (el instanceof JavaDocTag  && matches((JavaDocTag) el, child)) {
                return child;
            } else if (el instanceof JavaDocAttribute  && matches((JavaDocAttribute) el, child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the "main class" for the given element: the top-level class
     * enclosing it or, when the walk reaches the JavaUnit, the unit's first class.
     *
     * @param treeElement the element to get the main class for
     * @return the main class or null if no main class can be found
     */        
    public static JavaClass getMainClass(JavaElement treeElement) {
        // The loop ends only on a class whose parent is a JavaUnit. The null-parent test runs
        // before the JavaUnit test, so the unit's first class is taken only when the unit itself
        // has a parent.
        while (!(treeElement instanceof JavaClass) || 
            !(treeElement.getParent() instanceof JavaUnit)) {
            if (treeElement == null || 
                treeElement.getParent() == null) {
                return null;
            }
            if (treeElement instanceof JavaUnit) {
                treeElement = (JavaClass)JavaElementUtil.getFirstChildByType(treeElement, JavaClass.class);
                break;
            } else {
                treeElement = (JavaElement)treeElement.getParent();
            }
        }
        
        assert (treeElement instanceof JavaClass) : "Somehow got a non-JavaClass as main class.";
        return (JavaClass)treeElement;
    }
    
    // -- matching utilities
    public static boolean matches(JavaClass c, JavaElement compareTo) {
        if ( ! (compareTo instanceof JavaClass) ) {
            return false;
        }
        JavaClass c2 = (JavaClass) compareTo;
        // just compare short names
        return c.getName().equals(c2.getName());
    }

    public static boolean matches(JavaMethod m, JavaElement compareTo) {
        if ( ! (compareTo instanceof JavaMethod) ) {
            return false;
        }
        JavaMethod m2 = (JavaMethod) compareTo;
        if ( ! m.getName().equals(m2.getName())) {
            return false;
        }
        // The return type must match as well. Arguments are compared by position, so reordered
        // parameters do not match.
        if ( ! m.getType().equals(m2.getType())) {
            return false;
        }
        
        // compare arguments
        List m1Args = m.getChildrenByClass(JavaArgument.class);
        List m2Args = m2.getChildrenByClass(JavaArgument.class);
        if ( m1Args.size() != m2Args.size() ) {
            return false;
        }
        for (int i = 0; i < m1Args.size(); i++) {
            JavaArgument a1 = (JavaArgument) m1Args.get(i);
            JavaArgument a2 = (JavaArgument) m2Args.get(i);
            if ( ! Objects.equals(a1.getName(), a2.getName()) ) {
                return false;
            }
            if ( ! Objects.equals(a1.getType(), a2.getType()) ) {
                return false;
            }
        }
        
        return true;
    }

    public static boolean matches(JavaVariable v, JavaElement compareTo) {
        if ( ! (compareTo instanceof JavaVariable) ) {
            return false;
        }
        JavaVariable v2 = (JavaVariable) compareTo;
        if ( ! v.getName().equals(v2.getName())) {
            return false;
        }
        if ( ! v.getType().equals(v2.getType())) {
            return false;
        }
        
        return true;
    }

    public static boolean matches(JavaDocTag t, JavaElement compareTo) {
        if ( ! (compareTo instanceof JavaDocTag) ) {
            return false;
        }
        JavaDocTag t2 = (JavaDocTag) compareTo;
        if ( ! t.getName().equals(t2.getName())) {
            return false;
        }
        
        return true;
    }

    public static boolean matches(JavaDocAttribute a, JavaElement compareTo) {
        if ( ! (compareTo instanceof JavaDocAttribute) ) {
            return false;
        }
        JavaDocAttribute a2 = (JavaDocAttribute) compareTo;
        
        if ( !a.getName().equals(a2.getName())) {
            return false;
        }
        // if neither has a value, they match
        if ( a.getValue() == null && a2.getValue() == null ) {
            return true;
        }
        // If a has no value but a2 does, the result is false. A non-null value in a against a null
        // in a2 also gives false through equals.
        if ( a.getValue() != null ){
            if ( !a.getValue().equals(a2.getValue())) {
                return false;
            }
            return true;
        }
        
        return false;
    }

    /**
     * Get an instance of an annotation type on this element.
     * @param element The element.
     * @param type The annotation type to search for.  This should be a fully-qualified name.
     * @return The annotation instance, or null if it is not represented.
     */
    public static JavaAnnotationInstance findAnnotationInstance(JavaElement element, String type) {
        ISourceDocument doc = (ISourceDocument) element.getDocument();
        List list = element.getChildrenByClass(JavaAnnotationInstance.class);
        for (int i = 0; i < list.size(); i++) {
            JavaAnnotationInstance annotation = (JavaAnnotationInstance) list.get(i);
            
            if (annotation.getType().equals(type)) {
                // type name matches as written, regardless of resolution
                return annotation;
            } else if (doc != null) {
                // try to resolve
                Object signature = CompilerSvc.get().getTypeSignatures(doc, annotation);
                if (signature != null) {
                    TypeDeclaration annoClass = (TypeDeclaration)signature;
                    if (annoClass.getQualifiedName().equals(type)) {
                        return annotation;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Get an annotation mirror of an annotation type on this declaration.
     * @param de The declaration.
     * @param type The fully-qualified annotation type to search for.
     * @return The annotation mirror, or null if it is not represented.
     */
    public static AnnotationMirror findAnnotationInstance(Declaration de, String type) {
        // type must be non-null. Only qualified names are compared, and the first matching mirror
        // wins.
        for (Iterator annoIter = de.getAnnotationMirrors().iterator();
            annoIter.hasNext();) {
            AnnotationMirror anno = (AnnotationMirror) annoIter.next();
            if (type.equals(anno.getAnnotationType().getDeclaration().getQualifiedName())) {
                return anno;
            }
        }
        return null;
    }
    
    public static AnnotationValue findAnnotationValue(JavaElement element, String annotationType, String memberName) {
        Object de = CompilerSvc.get().getTypeSignatures(element);
        if (de == null) {
            return null;
        } else {
            return findAnnotationValue(de, annotationType, memberName);
        }
    }
    
    /**
     * Look for an AnnotationValue on the passed "declaration".
     */
    public static AnnotationValue findAnnotationValue(Object de, String annotationType, String memberName) { 
        // Anything that is not a Declaration yields null. Only the first annotation of the type is
        // consulted, and its member value is returned even when null.
        Collection annotations = null;
        if (de instanceof Declaration) {
            annotations = ((Declaration)de).getAnnotationMirrors();
        }
        if (annotations == null) {
            return null;
        }
        for (Iterator annos = annotations.iterator();
            annos.hasNext();) {
            AnnotationMirror anno = (AnnotationMirror) annos.next();
            if (annotationType.equals(anno.getAnnotationType().getDeclaration().getQualifiedName())) {
                return MirrorUtils.Annotation.getAnnotationValue(anno, memberName);
            }
        }
        return null;
    }
    
    /**
     * Adds a child element to a JavaElement tree, and also deals with adding
     * any required imports.
     * 
     * @param el a JavaElement or one of its children which will be used to traverse 
     *      to the Document object
     * @param newChild the child to add
     * @return a new child JavaElement yielded by the add
     */
    public static JavaElement requestAddChildAndImports(JavaElement el, JavaElement newChild)
        throws InvalidElementException {
        return requestAddChildAndImports(el, newChild, -1);
    }
    
    /**
     * Adds a child element to a JavaElement tree, and also deals with adding
     * any required imports.
     * 
     * @param el a JavaElement or one of its children which will be used to traverse 
     *      to the Document object
     * @param newChild the child to add
     * @param dontImportPackage if true, no imports are added
     * @return a new child JavaElement yielded by the add
     */
    public static JavaElement requestAddChildAndImports
        (JavaElement el, JavaElement newChild, boolean dontImportPackage) 
        throws InvalidElementException {
        return requestAddChildAndImports(el, newChild, -1, dontImportPackage);
    }
    
    /**
     * Adds a child element to a JavaElement tree, and also deals with adding
     * any required imports.
     * 
     * @param el a JavaElement or one of its children which will be used to traverse 
     *      to the Document object
     * @param newChild the child to add
     * @param position The location in the children at which the child element should 
     *      be inserted. A value of -1 indicates that the element should be inserted 
     *      at the end of the children.
     * @return a new child JavaElement yielded by the add
     */
    public static JavaElement requestAddChildAndImports(
        JavaElement el, JavaElement newChild, int position)
        throws InvalidElementException {
        return requestAddChildAndImports(el, newChild, position, false);
    }
    
    /**
     * Adds a child element to a JavaElement tree, and also deals with adding
     * any required imports.
     * 
     * @param el a JavaElement or one of its children which will be used to traverse 
     *      to the Document object
     * @param newChild the child to add
     * @param position The location in the children at which the child element should 
     *      be inserted. A value of -1 indicates that the element should be inserted 
     *      at the end of the children.
     * @param dontImportPackage if true, no imports are added
     * @return a new child JavaElement yielded by the add
     */
    public static JavaElement requestAddChildAndImports(
        JavaElement el, JavaElement newChild, int position, boolean dontImportPackage)
        throws InvalidElementException {
        // find JavaUnit containing the JavaElement
        JavaElement unit = el;
        // el must lie under a JavaUnit. Otherwise the walk reaches null and getParent throws
        // NullPointerException.
        while ( !(unit instanceof JavaUnit) ) {
            unit = (JavaElement) unit.getParent();
        }
        
        JavaElement added = null;
        try {
            ((ISourceDocument)unit.getDocument()).getSourceModel();
            if (!dontImportPackage) {
                // Imports are added before the child is inserted. The inserted child therefore
                // already carries short type names, and each shortening may add an import to the
                // unit.
                addImports((JavaUnit)unit, newChild);
            }
            added = (JavaElement) el.requestAddChild(newChild, position);
        }
        catch (Throwable e) {
            throw e;
        }
        
        return added;
    }
    
    /**
     * Add imports needed to get the element and all of its children to compile.
     */
    private static void addImports(JavaUnit unit, JavaElement elem)
        throws InvalidElementException {
        assert (unit.getDocument() != null) : "must have a document for the JavaUnit";
        // An element in the tree is skipped together with its whole subtree.
        if (elem.getStatus() == ISourceElement.STATUS_IN_TREE) {
            // No need to add imports to items that are already 
            // within the model.
            return;
        }
        // set a short type on all ITypedElements
        // compute short name
        if (elem instanceof ITypedElement) {
            ((ITypedElement)elem).setType(getShortType(unit, ((ITypedElement)elem).getType(), true));
        }
        
        // if it's an annotation instance JavaExpression (i.e. "@Control")
        // then shorten the value.
        // Hardcoding EXPRESSION property. This may not always be 
        // desirable.
        if (elem instanceof JavaExpression &&
            ((JavaExpression)elem).getExpressionType() == "EXPRESSION") {
            // remove @ sign
            String val = ((JavaExpression)elem).getValue();
            // Example: "@a.b.Control" loses the "@", "a.b.Control" is shortened, e.g. to
            // "Control", and the "@" is restored.
            boolean needsAt = val.startsWith("@");
            if (needsAt) val = val.substring(1);
            // compute the short name.
            if (looksLikeFullType(val)) {
                val = getShortType(unit, val, true);
                if (needsAt) {
                    val = '@' + val;
                }
                ((JavaExpression)elem).setValue(val);
            }
        }
        
        if (elem instanceof JavaClass) {
            // shorten any super types
            String superType = ((JavaClass)elem).getSuperType();
            if (superType != null) {
                superType = getShortType(unit, superType, true);
                ((JavaClass)elem).setSuperType(superType);
            }
            // Null super-interfaces become an empty array, so setSuperInterfaces always gets a
            // non-null array.
            String[] supers = 
                ((JavaClass)elem).getSuperInterfaces();
            if (supers == null) {
                supers = new String[0];
            }
            for (int i = 0; i < supers.length; i++) {
                supers[i] = getShortType(unit, supers[i], true);
            }
            ((JavaClass)elem).setSuperInterfaces(supers);
        }
        // Depth first: a parent is shortened before its children, and every descendant JavaElement
        // is visited.
        for (Iterator i = elem.getChildrenByClass(JavaElement.class).iterator();
            i.hasNext();) {
            addImports(unit, (JavaElement) i.next());
        }
    }

    /**
     * @return true if the string looks like it is probably a full type.
     * A full type has at least one dot, always starts with a java identifier
     * character, and has only java identifier parts (inc. dot) for every
     * other character.   
     */
    private static boolean looksLikeFullType(String s) {
        // "java.util.List" gives true. "List" gives false (no dot), "a..b" false (a dot is not an
        // identifier start), "a.b." false (ends after a dot), "" false, "a.1b" false.
        char[] chars = s.toCharArray();
        boolean foundDot = false;
        boolean afterDot = true;
        for (int i = 0; i < chars.length; i++) {
            if (afterDot) {
                afterDot = false;
                if (!Character.isJavaIdentifierStart(chars[i]))
                    return false;
            } else if (chars[i] == '.') {
                afterDot = true;
                foundDot = true;
            } else if (!Character.isJavaIdentifierPart(chars[i])) {
                return false;
            }
        }
        
        return foundDot && (!afterDot);
    }

    /**
     * Returns a shortened Java Type for this local document.  
     */    
    public static String getShortType(JavaUnit unit, String fullType, boolean addImport) 
        throws InvalidElementException { 
        // Null is rejected before any compiler call.
        if (fullType == null) {
            throw new IllegalArgumentException("Null type given.");
        }
        ISourceDocument javaDoc = (ISourceDocument) unit.getDocument();
        // When addImport is true the suggestion may carry an import, which is added to the unit
        // here. The returned type is what to write in the source.
        CompilerSvc.ITypeSuggestion suggestion = CompilerSvc.get().suggestShortType(javaDoc, fullType, addImport);
        
        // add the import, if needed
        JavaImport newImport = suggestion.getNeededImport();
        if (newImport != null) {
            unit.requestAddChild(newImport);
        }
        
        return suggestion.getType();
    }

}
