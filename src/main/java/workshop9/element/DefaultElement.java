/*
 * Implements element properties by reflection: getProperty and setProperty find the JavaBeans
 * descriptor with the requested name and invoke its read or write method on this object. The base
 * descriptor list is empty, so without an override reads return null and writes do nothing.
 * Reflection failures are shown through MessageSvc.displayError.
 */
package workshop9.element;

import com.bea.workshop.common.util.ResourceLoader;

import java.beans.PropertyDescriptor;

import workshop9.upgrade.transitional.MessageSvc;

public class DefaultElement implements IElement
{
    private static ResourceLoader _resourceLoader = new ResourceLoader(DefaultElement.class);

    public DefaultElement()
    {
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return new PropertyDescriptor[0];
    }
    
    public Object getProperty(String sProperty)
    {
        PropertyDescriptor[] vpd = getPropertyDescriptors();
        if(vpd == null) return null;
        
        for(int i = 0; i < vpd.length; i++)
        {
            if(vpd[i].getName().equals(sProperty))
            {
                try
                {
                    // When invoking fails, the loop keeps scanning, so a later descriptor with the
                    // same name can still answer; if none does, null is returned.
                    return vpd[i].getReadMethod().invoke(this, (Object[])null);
                }
                catch(Exception e)
                {
                    // This is a serious implementation failure.  There isn't anything to do but throw up an error.
                    MessageSvc.displayError(_resourceLoader.resource("readImplementationError",
                        new Object[] {sProperty, vpd[i].getPropertyType(), e.toString()}));
                }
            }
        }

        return null;
    }

    public void setProperty(String sProperty, Object oValue)
    {
        PropertyDescriptor[] vpd = getPropertyDescriptors();
        if(vpd == null) return;
        
        for(int i = 0; i < vpd.length; i++)
        {
            if(vpd[i].getName().equals(sProperty))
            {
                try
                {
                    // Returns after the first successful write; a failed write falls through to
                    // any later descriptor with the same name, and an unmatched name is silently
                    // ignored.
                    vpd[i].getWriteMethod().invoke(this, oValue);
                    return;
                }
                catch(Exception e)
                {
                    // This is a serious implementation failure.  There isn't anything to do but throw up an error.
                    MessageSvc.displayError(_resourceLoader.resource("writeImplementationError",
                        new Object[] {sProperty, vpd[i].getPropertyType(), oValue,
                        oValue != null ? oValue.getClass().getName() : null, e.toString()}));
                }
            }
        }
    }
}
