/* Stand-in for the vendor compiler framework's structure node (not served by any registry): a
   node of the language-neutral structure tree built through IStructureBuilder. */
package com.bea.compiler.client;

import com.bea.wlw.lang.StructureCode;

public interface IStructureNode {

    StructureCode getTypeCode();

    /** @return the object the language passed to IStructureBuilder.createNode */
    Object getCookie();
}
