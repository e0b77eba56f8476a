/*
 * Builds a structure tree by creating typed nodes with cookies, then attaching properties and
 * children to parents.
 */
package workshop9.sourceeditor.compiler.structure;

import com.bea.wlw.lang.StructureCode;

public interface IStructureBuilder
{
    IStructureNode createNode(StructureCode typeCode, Object cookie);
    void setProperty (IStructureNode parent, StructureCode name, Object value);
    void addChild(IStructureNode parent, IStructureNode child);
}
