/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <startup> element of weblogic-application.xml, keyed by its startup-class.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class StartupElement extends DescriptorElement {

    public static final String TAG = "startup";

    public StartupElement(Element element) {
        super(element);
    }

    public String getStartupClass() {
        return getChildText("startup-class");
    }

    String getKey() {
        return getStartupClass();
    }
}
