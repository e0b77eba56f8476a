/*
 * Represents a block tag within a javadoc comment through two named properties, a name and a tag
 * name, each reached by a typed setter and getter that uses the key its descriptor declares.
 */
package workshop9.lang.javadoc.element;

import com.bea.wlw.lang.JavaDocConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.sourceeditor.element.DefaultSourceElement;

/**
 * A block tag inside a javadoc comment.
 */
public class V9JavaDocTag extends V9JavaDocElement {
    public V9JavaDocTag(Object compilerCookie) {
        super(compilerCookie);
    }

    public V9JavaDocTag() {
        super(null);
    }

    @Override
    public StructureCode getTypeCode() {
        return JavaDocConstants.JAVA_DOC_TAG;
    }

    @Override
    protected DefaultSourceElement.CompilerPropertyDescriptor[] createPropertyDescriptors() throws IntrospectionException {
        // The keys here must match those used by the accessors below. "name" is a literal, while
        // the tag name uses the base-class constant that it shares with the inline tag.
        return new DefaultSourceElement.CompilerPropertyDescriptor[] {
                new DefaultSourceElement.CompilerPropertyDescriptor("name", getClass(), new String(), JavaDocConstants.NAME, true),
                new DefaultSourceElement.CompilerPropertyDescriptor(PROP_TAG_NAME, getClass(), new String(), JavaDocConstants.TAG_NAME, true),
            };
    }

    public void setName(String value) {
        setProperty("name", value);
    }

    public String getName() {
        return (String)getProperty("name");
    }

    public void setTagName(String value) {
        setProperty(PROP_TAG_NAME, value);
    }

    public String getTagName() {
        return (String)getProperty(PROP_TAG_NAME);
    }
}
