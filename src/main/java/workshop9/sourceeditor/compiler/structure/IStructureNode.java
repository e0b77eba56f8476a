/*
 * Minimal structure-tree node exposing a type code and an opaque cookie.
 */
package workshop9.sourceeditor.compiler.structure;

import com.bea.wlw.lang.StructureCode;

public interface IStructureNode
{
    StructureCode getTypeCode();

    Object getCookie();
}
