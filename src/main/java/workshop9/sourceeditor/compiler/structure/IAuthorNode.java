/*
 * Read-only view of an authored structure node: type code, source and compiler property maps,
 * children and cookie.
 */
package workshop9.sourceeditor.compiler.structure;

import com.bea.wlw.lang.StructureCode;

import java.util.HashMap;
import java.util.List;

public interface IAuthorNode
{
    public static final Integer INDEX = new Integer(-1);
    StructureCode getTypeCode();
    HashMap getPropertySourceValues();
    HashMap getPropertyCompilerValues();
    List getChildren();
    Object getCookie();
}
