package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

/**
 * JavaAnnotation is a specialized, runtime java class.
 */
public class JavaAnnotation extends JavaClass {
    public JavaAnnotation(Object structureCookie) {
        super(structureCookie);
    }

    /**
     * Return the structure type for this element.  Although this is a
     * specialization of a class, it returns the annotation structure code.
     */
    public StructureCode getTypeCode() {
        // Only the structure code differs from a class; the properties and visit dispatch are
        // inherited from JavaClass.
        return JavaConstants.ANNOTATION;
    }

}
