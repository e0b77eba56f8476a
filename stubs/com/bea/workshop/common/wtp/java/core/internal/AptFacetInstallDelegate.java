/* Stand-in for the vendor's common WTP Java plug-in (not served by any registry): the install
   delegate of the java.apt facet (annotation processing on a Java project). */
package com.bea.workshop.common.wtp.java.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Turns on JDT's annotation processing option for the project (a project setting, saved in its
 * .settings). A project without the Java nature is left alone.
 */
public final class AptFacetInstallDelegate implements IDelegate
{
    /** JDT core's option key (its CompilerOptions.OPTION_Process_Annotations). */
    private static final String PROCESS_ANNOTATIONS = "org.eclipse.jdt.core.compiler.processAnnotations";

    public void execute( IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor )
        throws CoreException
    {
        if( !project.hasNature( JavaCore.NATURE_ID ) )
        {
            return;
        }
        IJavaProject javaProject = JavaCore.create( project );
        javaProject.setOption( PROCESS_ANNOTATIONS, JavaCore.ENABLED );
    }
}
