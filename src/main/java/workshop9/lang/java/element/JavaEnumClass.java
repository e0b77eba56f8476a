/*
 * Subclass of JavaClass that changes only the reported type code, to JavaConstants.ENUM_CLASS;
 * everything else is inherited.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

public class JavaEnumClass extends JavaClass {

	public JavaEnumClass(Object structureCookie) {
		super(structureCookie);
	}

	public StructureCode getTypeCode() {
		return JavaConstants.ENUM_CLASS;
	}

}
