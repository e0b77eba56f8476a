/*
 * Represents the top-level node of a properties-file structure tree; it wraps the compiler's
 * structure cookie, reports the PROPERTIES type code and supplies no default descriptor array.
 */
package workshop9.lang.properties.element;

import com.bea.language.properties.IPropertiesStructure;
import com.bea.wlw.lang.StructureCode;

import workshop9.sourceeditor.element.DefaultSourceElement;

public class PropertiesElement extends DefaultSourceElement
{
    public PropertiesElement(Object structureNodeCookie) {
        super(structureNodeCookie);
    }

    public StructureCode getTypeCode() {
        return IPropertiesStructure.PROPERTIES;
    }

    @Override
    protected CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        return null;
    }
}
