/* Stand-in for the vendor's common WTP plug-in (not served by any registry): from a server
   runtime to the facet runtime the runtime bridge made of it. */
package com.bea.workshop.common.wtp.core;

import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;

public final class RuntimeBridgeUtil
{
    private RuntimeBridgeUtil()
    {
    }

    /**
     * The facet runtime of a server runtime (the bridge names it as the server runtime), or null
     * for a null runtime or one the facet framework does not know.
     */
    public static IRuntime bridge( org.eclipse.wst.server.core.IRuntime runtime )
    {
        if( runtime == null || !RuntimeManager.isRuntimeDefined( runtime.getName() ) )
        {
            return null;
        }
        return RuntimeManager.getRuntime( runtime.getName() );
    }
}
