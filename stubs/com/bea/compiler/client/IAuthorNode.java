/* Stand-in for the vendor compiler framework's author node (not served by any registry): a
   description of a node to write into the source (two-way edit). */
package com.bea.compiler.client;

import java.util.List;
import java.util.Map;

import com.bea.wlw.lang.StructureCode;

public interface IAuthorNode {

    /**
     * Key in getPropertySourceValues whose Integer value is the child index to insert at
     * (-1 or absent: append).
     */
    StructureCode INDEX = new StructureCode("author.INDEX");

    StructureCode getTypeCode();

    /** @return property code to value, as authored */
    Map getPropertySourceValues();

    /** @return the child author nodes, in order */
    List getChildren();

    /** @return the cookie of the existing structure node this describes, or null if new */
    Object getCookie();
}
