/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <xml> element of weblogic-application.xml.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class XmlElement extends DescriptorElement {

    public static final String TAG = "xml";

    public XmlElement(Element element) {
        super(element);
    }
}
