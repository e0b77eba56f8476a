/* Stand-in for WTP's server core (org.eclipse.wst.server.core, not served by any registry): a
   server runtime, an installed server the workspace knows by name and home directory. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IPath;

public interface IRuntime
{
    /** The unique id. */
    String getId();

    /** The unique name shown to users. */
    String getName();

    /** The server's home directory. */
    IPath getLocation();

    /** The id of the runtime type (WTP's getRuntimeType().getId()), or null when none was given. */
    String getRuntimeTypeId();
}
