/* Stand-in for the vendor compiler framework's mirror utilities (not served by any registry):
   small queries over com.sun.mirror declarations. */
package com.bea.compiler.client;

import java.util.Map;

import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.TypeMirror;

public final class MirrorUtils {

    private MirrorUtils() {
    }

    public static final class Type {

        private Type() {
        }

        /** @return the superclass of a class, or the first superinterface of an interface */
        public static DeclaredType getSuperType(TypeDeclaration type) {
            if (type instanceof ClassDeclaration) {
                DeclaredType sup = ((ClassDeclaration) type).getSuperclass();
                if (sup != null) {
                    return sup;
                }
            }
            if (type.getSuperinterfaces() != null && !type.getSuperinterfaces().isEmpty()) {
                return type.getSuperinterfaces().iterator().next();
            }
            return null;
        }

        /** @return the outermost declaring type (the type itself when top level) */
        public static TypeDeclaration getTopType(TypeDeclaration type) {
            TypeDeclaration top = type;
            while (top.getDeclaringType() != null) {
                top = top.getDeclaringType();
            }
            return top;
        }

        public static String getFullyQualifiedDisplayName(TypeMirror type) {
            if (type instanceof DeclaredType) {
                DeclaredType dt = (DeclaredType) type;
                if (dt.getDeclaration() != null) {
                    return dt.getDeclaration().getQualifiedName();
                }
            }
            return type.toString();
        }
    }

    public static final class Annotation {

        private Annotation() {
        }

        /** @return the value of the named member, explicit or default, or null */
        public static AnnotationValue getAnnotationValue(AnnotationMirror anno, String memberName) {
            Map<AnnotationTypeElementDeclaration, AnnotationValue> values = anno.getElementValues();
            for (Map.Entry<AnnotationTypeElementDeclaration, AnnotationValue> e : values.entrySet()) {
                if (e.getKey().getSimpleName().equals(memberName)) {
                    return e.getValue();
                }
            }
            if (anno.getAnnotationType() != null && anno.getAnnotationType().getDeclaration() != null) {
                for (AnnotationTypeElementDeclaration m
                        : anno.getAnnotationType().getDeclaration().getMethods()) {
                    if (m.getSimpleName().equals(memberName) && m.getDefaultValue() != null) {
                        return m.getDefaultValue();
                    }
                }
            }
            return null;
        }
    }
}
