/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <listener> element of weblogic-application.xml, keyed by its listener-class.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class ListenerElement extends DescriptorElement {

    public static final String TAG = "listener";

    public ListenerElement(Element element) {
        super(element);
    }

    public String getListenerClass() {
        return getChildText("listener-class");
    }

    String getKey() {
        return getListenerClass();
    }
}
