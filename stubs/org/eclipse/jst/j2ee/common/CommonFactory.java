/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.common.CommonFactory (not served by any registry): creates
 * the common descriptor objects.
 */
package org.eclipse.jst.j2ee.common;

public class CommonFactory {

    public static final CommonFactory eINSTANCE = new CommonFactory();

    public SecurityRole createSecurityRole() {
        return new SecurityRole();
    }
}
