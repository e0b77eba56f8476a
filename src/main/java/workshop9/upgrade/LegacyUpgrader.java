package workshop9.upgrade;

import com.bea.workshop.common.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import workshop9.control.ControlConstants;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationArrayMember;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;

/**
 * Upgrader for Controls that doesn't attempt to produce rich JCD annotations
 * but simply adds the raw JavaDoc into the control for posterity.
 * 
 */
public class LegacyUpgrader extends SimpleJavaUpgrader
{
	/** instance of this upgrader */
	public static LegacyUpgrader instance = new LegacyUpgrader();
	
	/**
	 * Constructor.
	 */
	public LegacyUpgrader()
	{
		super("Legacy Upgrader");
	}
	
	/*
	 * Builds the legacy annotations for the given JavaDoc tags.
	 */
	public JavaAnnotationInstance[] getAnnotationsForTags(JavaMember member, JavaDocTag[] tags) 
	{

		// if there aren't any JavaDoc tags, return no annotations
		if (tags.length == 0) {
			return new JavaAnnotationInstance[0];
		}

		// this holds the @Control annotation if we have a ":control" tag 
		JavaAnnotationInstance controlMarker = null;
		
		// create empty annotation
		JavaAnnotationInstance instance = 
			JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.LEGACY_ANNO, null);
		
		// walk the tags, building the array of legacy annotations for each one
		JavaAnnotationArrayMember ary = new JavaAnnotationArrayMember(null);
		ary.setIsArgument(true);
		ary.setName("tags");
		for (int i = 0; i < tags.length; i++) {
			// A tag ending in ":control" becomes only the @Control marker and is left out of the
			// legacy array. Several such tags still give one marker.
			if (tags[i].getName().endsWith(":control")) {
				controlMarker = JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.CONTROL_ANNO, null);
			}
			else {
				ary.addChild(getTag(tags[i]));
			}			 
		}

		// if there are no legacy annotations, don't include any member
		if (ary.getChildrenByClass(JavaAnnotationInstance.class).size() == 0) {
			if (controlMarker == null) {
				return new JavaAnnotationInstance[0];
			}

			return new JavaAnnotationInstance[] {controlMarker};
		}

		// attach the array to the new annotation 
		instance.addChild(ary);
		
		if (controlMarker == null) {
			return new JavaAnnotationInstance[] {instance};
		}
		// The @Control marker always comes before the legacy annotation.
		return new JavaAnnotationInstance[] {controlMarker, instance};
	}
	
	private JavaAnnotationInstance getTag(JavaDocTag tag) {

		// create annotations for the name/attrs
		JavaAnnotationInstance i = JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.LEGACY_TAG, null);
		i.setIsArgument(true);

		// add the name to the new annotation
		i.addChild(JavaElementUtil.createSimpleJavaExpression("name", tag.getName(), "java.lang.String"));

		// add the attributes
		List attrs = tag.getChildrenByClass(JavaDocAttribute.class);
		// The attributes member is added only when the tag has attributes. A tag without any
		// carries just its name.
		if (attrs.size() != 0) {
			JavaAnnotationArrayMember ary = new JavaAnnotationArrayMember(null);
			ary.setIsArgument(true);
			ary.setName("attributes");
			i.addChild(ary);
			
			for (Iterator attrIt = attrs.iterator(); attrIt.hasNext(); ) {
				ary.addChild(getAttribute((JavaDocAttribute)attrIt.next()));
			}
		}		
		return i;
	}

	private JavaAnnotationInstance getAttribute(JavaDocAttribute attr) {

		// create a new legacy attribute
		JavaAnnotationInstance i = JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.LEGACY_ATTR, null);
		i.setIsArgument(true);

		// add the name
		i.addChild(JavaElementUtil.createSimpleJavaExpression("name", attr.getName(), "java.lang.String"));
		
		// add the value
		i.addChild(JavaElementUtil.createSimpleJavaExpression("value", StringUtil.escapeJava(attr.getValue()), "java.lang.String"));
		return i;
	}
}
