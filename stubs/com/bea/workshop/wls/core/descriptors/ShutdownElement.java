/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <shutdown> element of weblogic-application.xml, keyed by its shutdown-class.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class ShutdownElement extends DescriptorElement {

    public static final String TAG = "shutdown";

    public ShutdownElement(Element element) {
        super(element);
    }

    public String getShutdownClass() {
        return getChildText("shutdown-class");
    }

    String getKey() {
        return getShutdownClass();
    }
}
