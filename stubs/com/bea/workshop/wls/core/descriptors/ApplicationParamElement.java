/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): the
 * <application-param> element of weblogic-application.xml, keyed by its param-name.
 */
package com.bea.workshop.wls.core.descriptors;

import org.w3c.dom.Element;

public class ApplicationParamElement extends DescriptorElement {

    public static final String TAG = "application-param";

    public ApplicationParamElement(Element element) {
        super(element);
    }

    public String getParamName() {
        return getChildText("param-name");
    }

    public String getParamValue() {
        return getChildText("param-value");
    }

    String getKey() {
        return getParamName();
    }
}
