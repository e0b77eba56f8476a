/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): an element
 * of weblogic-application.xml, held as the DOM element of the descriptor it was read from.
 */
package com.bea.workshop.wls.core.descriptors;

import org.eclipse.wst.common.componentcore.internal.DomIO;
import org.w3c.dom.Element;

public abstract class DescriptorElement {

    private final Element _element;

    protected DescriptorElement(Element element) {
        _element = element;
    }

    public Element getElement() {
        return _element;
    }

    /** The trimmed text of the first child element with that local name, or null. */
    protected String getChildText(String name) {
        return DomIO.text(_element, name);
    }

    /** What identifies the element among its siblings of the same kind; null for single elements. */
    String getKey() {
        return null;
    }
}
