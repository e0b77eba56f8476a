/*
 * Stand-in for WTP's org.eclipse.wst.common.componentcore.resources.IVirtualReference (not served
 * by any registry): a reference from a module component to another one, with its archive name.
 */
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualReference {

    IVirtualComponent getEnclosingComponent();

    IVirtualComponent getReferencedComponent();

    String getArchiveName();

    void setArchiveName(String archiveName);
}
