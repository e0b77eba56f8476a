/*
 * Stand-in for WTP's org.eclipse.wst.common.componentcore.resources.IVirtualComponent (not served
 * by any registry): a project's module component and its references to other modules.
 */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {

    String getName();

    IProject getProject();

    /** True when the project is open and has a component file. */
    boolean exists();

    IVirtualReference[] getReferences();

    /** Replaces the component's references (and creates its component file if need be). */
    void setReferences(IVirtualReference[] references);
}
