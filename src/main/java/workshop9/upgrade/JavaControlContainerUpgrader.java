/*
 * Upgrades Java members by converting their javadoc tags into annotations. It uses the superclass
 * conversion unless a control-specific upgrader is available, and checks for a control only on
 * variables.
 */
package workshop9.upgrade;

import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaVariable;

public class JavaControlContainerUpgrader
  extends SimpleJavaUpgrader
{
  public JavaControlContainerUpgrader(String id)
  {
    super(id);
  }

  public JavaAnnotationInstance[] getAnnotationsForTags(IUpgrader.IUpgradeContext context, JavaMember jmSrc, JavaDocTag[] javadoc)
  {
    IControlUpgrader iControlUpgrader = null;
    // isControl is evaluated only for JavaVariable members, because the instanceof test
    // short-circuits.
    if(jmSrc instanceof JavaVariable && isControl(javadoc))
    {
      // no control upgrader is looked up yet
    }

    if(iControlUpgrader != null)
      return iControlUpgrader.getAnnotationsForTags(context, jmSrc, javadoc);
    else
      return super.getAnnotationsForTags(context, jmSrc, javadoc);
  }

  /**
   * Returns true as soon as any tag name ends in ":control"; an empty tag array yields false.
   */
  private boolean isControl(JavaDocTag[] javadoc)
  {
    for(int i = 0; i < javadoc.length; i++)
    {
      if(javadoc[i].getName().endsWith(":control"))
        return true;
    }

    return false;
  }
}
