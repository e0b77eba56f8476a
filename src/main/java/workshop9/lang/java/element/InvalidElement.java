package workshop9.lang.java.element;

import com.bea.wlw.lang.StructureCode;

import workshop9.sourceeditor.element.DefaultSourceElement;

/**
 * Stands in for an element whose structure code has no builder support. It exposes no properties,
 * and any attempt to set one is rejected.
 */
public class InvalidElement extends DefaultSourceElement {

    // A constant, empty PD list, created lazily on first request.
    CompilerPropertyDescriptor[] _emptyPd = null;

    // The compiler StructureCode describing the type of the element that's been classified as
    // invalid.
    StructureCode _structureCode;

    public InvalidElement(Object cookie, StructureCode element) {
        super(cookie);
        _structureCode = element;
    }

    public StructureCode getTypeCode() {
        return null;  // an invalid one doesn't declare a typecode because it's not meant to be used in any real source doc.
    }

    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        // No properties are defined because no properties should get set.
        if (_emptyPd == null) {
            _emptyPd = new CompilerPropertyDescriptor[0];
        }
        return _emptyPd;
    }
    
    public void setProperty(String sProp, Object value) {
        // This only fires with assertions enabled; otherwise the call returns and the value is
        // dropped.
        assert(false): "Properties may not be set on invalid elements. To create a valid element, provide builder support for elements of type " + _structureCode;
    }
}
