/* Stand-in for the vendor compiler framework's application (not served by any registry): a set
   of CPLs (compilation path lists) sharing one compiler. */
package com.bea.compiler;

public interface IApplication {

    ICPL createCPL(String name);

    /**
     * @param name a dotted class name
     * @return the interned form of the name that getResolvedClass accepts
     */
    String toName(String name);

    IJavelin getJavelin();

    String getName();
}
