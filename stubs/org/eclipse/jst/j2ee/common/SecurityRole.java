/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.common.SecurityRole (not served by any registry): a
 * security-role of a deployment descriptor (role name and optional description).
 */
package org.eclipse.jst.j2ee.common;

public class SecurityRole {

    private String _roleName;

    private String _description;

    public String getRoleName() {
        return _roleName;
    }

    public void setRoleName(String roleName) {
        _roleName = roleName;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}
