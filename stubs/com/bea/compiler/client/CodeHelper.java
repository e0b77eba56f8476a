/* Stand-in for the vendor compiler framework's code helper (not served by any registry): maps
   structure nodes of a checked file to mirror declarations. */
package com.bea.compiler.client;

import com.sun.mirror.declaration.Declaration;

public abstract class CodeHelper {

    /** @return the declaration the node declares, or null when unknown */
    public abstract Declaration getMirrorEntity(IStructureNode node);
}
