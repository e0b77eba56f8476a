/* Stand-in for the vendor compiler framework's structure code type (not served by any registry):
   one singleton per constant, compared by identity, with a stable unique toString(). */
package com.bea.wlw.lang;

/**
 * Names a kind of structure node or a node property. Every constant is a single instance, so
 * codes compare with == and the inherited identity equals/hashCode.
 */
public final class StructureCode {

    private final String _name;

    /**
     * @param name a unique, stable name, such as "java.CLASS"; it is what toString returns
     */
    public StructureCode(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public String toString() {
        return _name;
    }
}
