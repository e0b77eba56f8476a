/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.application.Application (not served by any registry): the
 * content of an EAR's application.xml that callers edit; EARArtifactEdit reads and saves it.
 */
package org.eclipse.jst.j2ee.application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.j2ee.common.SecurityRole;

/**
 * This is a plain class here, whereas WTP's Application is an EMF model interface that also lists
 * the EAR's modules.
 */
public class Application {

    private final List<SecurityRole> _securityRoles = new ArrayList<SecurityRole>();

    private String _displayName;

    private String _version;

    public Application(String displayName, String version) {
        _displayName = displayName;
        _version = version;
    }

    /** The live list of security roles: roles added here are written on save. */
    public List<SecurityRole> getSecurityRoles() {
        return _securityRoles;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getVersion() {
        return _version;
    }
}
