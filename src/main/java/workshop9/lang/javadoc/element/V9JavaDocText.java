/*
 * Represents a run of plain text inside a javadoc comment, held as a value property and a section
 * property. The typed accessors use the same keys as the descriptors that the base class caches.
 */
package workshop9.lang.javadoc.element;

import com.bea.wlw.lang.JavaDocConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.sourceeditor.element.DefaultSourceElement;

/**
 * A piece of text inside a javadoc comment.
 */
public class V9JavaDocText extends V9JavaDocElement {
    public V9JavaDocText(Object compilerCookie) {
        super(compilerCookie);
    }

    public V9JavaDocText() {
        super(null);
    }

    @Override
    public StructureCode getTypeCode() {
        return JavaDocConstants.JAVA_DOC_TEXT;
    }

    @Override
    protected DefaultSourceElement.CompilerPropertyDescriptor[] createPropertyDescriptors() throws IntrospectionException {
        // The section key is the same constant the inline tag uses, so both element types expose
        // it under one property name; the value key is a literal.
        return new DefaultSourceElement.CompilerPropertyDescriptor[] {
                new DefaultSourceElement.CompilerPropertyDescriptor("value", getClass(), new String(), JavaDocConstants.VALUE, true),
                new DefaultSourceElement.CompilerPropertyDescriptor(PROP_SECTION, getClass(), new String(), JavaDocConstants.SECTION, true),
            };
    }

    public void setValue(String value) {
        setProperty("value", value);
    }

    public String getValue() {
        return (String)getProperty("value");
    }

    public void setTagSection(String name) {
        setProperty(PROP_SECTION, name);
    }

    public String getTagSection() {
        return (String) getProperty(PROP_SECTION);
    }
}
