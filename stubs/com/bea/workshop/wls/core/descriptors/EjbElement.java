/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <ejb> element of weblogic-application.xml.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class EjbElement extends DescriptorElement {

    public static final String TAG = "ejb";

    public EjbElement(Element element) {
        super(element);
    }
}
