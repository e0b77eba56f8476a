/*
 * Stand-in for the vendor's server-tools DescriptorFactory (not served by any registry): opens an
 * EAR project's weblogic-application.xml, a path relative to the EAR's content folder.
 */
package com.bea.workshop.wls.core.descriptors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;

public class DescriptorFactory {

    public static final String APP_DESCRIPTOR_PATH = "META-INF/weblogic-application.xml";

    /**
     * Opens a descriptor for read.
     *
     * @param path the descriptor's path relative to the EAR content folder, e.g.
     *            "META-INF/weblogic-application.xml"
     */
    public static IWebLogicAppDescriptor getAppDescriptorForRead(IProject ear, String path) throws CoreException {
        return new AppDescriptor(file(ear, path), false);
    }

    public static IWebLogicAppDescriptor getAppDescriptorForRead(IProject ear) throws CoreException {
        return getAppDescriptorForRead(ear, APP_DESCRIPTOR_PATH);
    }

    /** Opens the EAR's weblogic-application.xml for write; a missing one is created on save. */
    public static IWebLogicAppDescriptor getAppDescriptorForWrite(IProject ear) throws CoreException {
        return new AppDescriptor(file(ear, APP_DESCRIPTOR_PATH), true);
    }

    private static IFile file(IProject ear, String path) {
        return ear.getFolder(EARArtifactEdit.getContentDir(ear)).getFile(path);
    }
}
