/*
 * Builds nodes for control source. Method and class codes become ControlMethod and ControlClass
 * elements, and every other code, along with property setting and child linking, falls through to
 * JavaBuilder.
 */
package workshop9.sourceeditor.compiler;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import workshop9.lang.control.element.ControlClass;
import workshop9.lang.control.element.ControlMethod;
import workshop9.sourceeditor.compiler.structure.IStructureNode;

public class ControlBuilder extends JavaBuilder

{
  public IStructureNode createNode (StructureCode typeCode, Object structureCookie)
  {
    if (typeCode == JavaConstants.METHOD)
      return new ControlMethod (structureCookie);
    
    if (typeCode == JavaConstants.CLASS)
      return new ControlClass (structureCookie);
    
    return super.createNode (typeCode, structureCookie);
  }
}
