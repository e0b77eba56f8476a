/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <security> element of weblogic-application.xml.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class SecurityElement extends DescriptorElement {

    public static final String TAG = "security";

    public SecurityElement(Element element) {
        super(element);
    }
}
