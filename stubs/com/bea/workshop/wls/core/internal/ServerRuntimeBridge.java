/* Stand-in for the vendor's server core plug-in (not served by any registry): makes each server
   runtime of ServerCore a facet runtime (declared at the facet framework's runtimeBridges point),
   named as the server runtime, with one server component of its version. */
package com.bea.workshop.wls.core.internal;

import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeBridge;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class ServerRuntimeBridge implements IRuntimeBridge
{
    public Set<String> getExportedRuntimeNames() throws CoreException
    {
        Set<String> names = new LinkedHashSet<String>();
        for( IRuntime r : ServerCore.getRuntimes() )
        {
            names.add( r.getName() );
        }
        return names;
    }

    public IStub bridge( String name ) throws CoreException
    {
        for( final IRuntime r : ServerCore.getRuntimes() )
        {
            if( r.getName().equals( name ) )
            {
                return new Stub( r );
            }
        }
        throw new CoreException( new Status( IStatus.ERROR, "com.bea.workshop.wls.core",
                                             "No server runtime named " + name ) );
    }

    private static final class Stub extends IRuntimeBridge.Stub
    {
        private final IRuntime _runtime;

        Stub( IRuntime runtime )
        {
            _runtime = runtime;
        }

        public List<IRuntimeComponent> getRuntimeComponents()
        {
            IRuntimeComponentType type =
                RuntimeManager.getRuntimeComponentType( WlsRuntimeUtil.RUNTIME_COMPONENT_TYPE );
            Map<String, String> props = new HashMap<String, String>();
            props.put( WlsRuntimeUtil.PROP_LOCATION, _runtime.getLocation().toOSString() );
            return Collections.singletonList(
                RuntimeManager.createRuntimeComponent( type.getVersion( WlsRuntimeUtil.getVersion( _runtime ) ), props ) );
        }

        public Map<String, String> getProperties()
        {
            Map<String, String> props = new HashMap<String, String>();
            props.put( "id", _runtime.getId() );
            props.put( "localized-name", _runtime.getName() );
            props.put( WlsRuntimeUtil.PROP_LOCATION, _runtime.getLocation().toOSString() );
            return props;
        }
    }
}
