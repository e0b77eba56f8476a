/*
 * Interface for turning a member's javadoc tags into annotation instances during an upgrade, using
 * the supplied upgrade context.
 */
package workshop9.upgrade;

import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;

public interface IControlUpgrader {
	
	public JavaAnnotationInstance[] getAnnotationsForTags(IUpgrader.IUpgradeContext context, JavaMember jm, JavaDocTag[] javadoc);	

}
