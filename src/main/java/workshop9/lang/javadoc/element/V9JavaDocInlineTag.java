/*
 * Represents an inline tag within a javadoc comment as five named properties: value, tag name,
 * target, description and section. Each typed setter and getter wraps setProperty or getProperty
 * with the same key its descriptor declares, and the base class caches this descriptor array on
 * first use.
 */
package workshop9.lang.javadoc.element;

import com.bea.wlw.lang.JavaDocConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.sourceeditor.element.DefaultSourceElement;

/**
 * An inline tag inside a javadoc comment.
 */
public class V9JavaDocInlineTag extends V9JavaDocElement {
    public V9JavaDocInlineTag(Object compilerCookie) {
        super(compilerCookie);
    }

    public V9JavaDocInlineTag() {
        super(null);
    }

    @Override
    public StructureCode getTypeCode() {
        return JavaDocConstants.JAVA_DOC_INLINE_TAG;
    }

    @Override
    protected DefaultSourceElement.CompilerPropertyDescriptor[] createPropertyDescriptors() throws IntrospectionException {
        // There is one descriptor per property key. The description passes null as its third
        // argument where the others pass an empty string. The key "value" is a literal rather than
        // a base-class constant, so setValue and getValue must spell it the same way.
        return new DefaultSourceElement.CompilerPropertyDescriptor[] {
                new DefaultSourceElement.CompilerPropertyDescriptor ("value", getClass(), new String(), JavaDocConstants.VALUE, true),
                new DefaultSourceElement.CompilerPropertyDescriptor (PROP_TAG_NAME, getClass(), new String(), JavaDocConstants.TAG_NAME, true),
                new DefaultSourceElement.CompilerPropertyDescriptor(PROP_TAG_TARGET, getClass(), new String(), JavaDocConstants.TAG_TARGET, true),
                new DefaultSourceElement.CompilerPropertyDescriptor(PROP_TAG_DESCRIPTION, getClass(), null, JavaDocConstants.TAG_DESCRIPTION, true),
                new DefaultSourceElement.CompilerPropertyDescriptor(PROP_SECTION, getClass(), new String(), JavaDocConstants.SECTION, true),
            };
    }

    public void setValue(String value) {
        setProperty("value", value);
    }

    public String getValue() {
        // The stored property is cast to String, so anything else stored under this key would
        // throw ClassCastException here.
        return (String)getProperty("value");
    }

    public void setTagName(String value) {
        setProperty(PROP_TAG_NAME, value);
    }

    public String getTagName() {
        return (String)getProperty(PROP_TAG_NAME);
    }

    public void setTagTarget(String value) {
        setProperty(PROP_TAG_TARGET, value);
    }

    public String getTagTarget() {
        return (String)getProperty(PROP_TAG_TARGET);
    }

    public void setTagDescription(String value) {  
        setProperty(PROP_TAG_DESCRIPTION, value);
    }

    public String getTagDescription() {
        return (String)getProperty(PROP_TAG_DESCRIPTION);
    }

    public void setTagSection(String name) {
        setProperty(PROP_SECTION, name);
    }

    public String getTagSection() {
        return (String) getProperty(PROP_SECTION);
    }
}
