/* Stand-in for the vendor compiler framework's structure builder (not served by any registry):
   receives the structure tree of a parsed file from StructureHelper.createStructure. */
package com.bea.compiler.client;

import com.bea.wlw.lang.StructureCode;

public interface IStructureBuilder {

    IStructureNode createNode(StructureCode typeCode, Object cookie);

    void setProperty(IStructureNode node, StructureCode propertyCode, Object value);

    void addChild(IStructureNode parent, IStructureNode child);
}
