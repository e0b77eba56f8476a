/*
 * Builds nodes for control container source. Field, method and class codes become ControlVariable,
 * ControlMethod and ControlClass elements. Any other code goes to JavaBuilder.createNode, and
 * setProperty and addChild are inherited unchanged from JavaBuilder.
 */
package workshop9.sourceeditor.compiler;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import workshop9.lang.control.element.ControlClass;
import workshop9.lang.control.element.ControlMethod;
import workshop9.lang.control.element.ControlVariable;
import workshop9.sourceeditor.compiler.structure.IStructureNode;

public class ControlContainerBuilder extends JavaBuilder
{

  public IStructureNode createNode (StructureCode typeCode, Object structureCookie)
  {
    if (typeCode == JavaConstants.FIELD)
      return new ControlVariable(structureCookie);

    if (typeCode == JavaConstants.METHOD)
      return new ControlMethod(structureCookie);

    if (typeCode == JavaConstants.CLASS)
      return new ControlClass(structureCookie);

    return super.createNode (typeCode, structureCookie);
  }
}
