package workshop9.element;

import java.beans.PropertyDescriptor;

/**
 * Represents the top of the element hierarchy.
 *
 */
public interface IElement
{
	/* Provides the property descriptors for your object.
	 */
	public PropertyDescriptor[] getPropertyDescriptors();

	/* Returns the value of the given property
	 */
	public Object getProperty(String sProperty);

	/* Sets the property of the given name.
	 */
	public void setProperty(String sProperty, Object oValue);	
}
