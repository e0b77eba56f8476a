/*
 * Represents one key/value entry in a properties-file structure tree. A static initializer builds
 * one static descriptor per property name, pairing "key" and "value" with the KEY and VALUE
 * structure codes. getDefaultPropertyDescriptors wraps those into compiler descriptors on its
 * first call and then hands the same array to every instance.
 */
package workshop9.lang.properties.element;

import com.bea.language.properties.IPropertiesStructure;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import workshop9.sourceeditor.element.DefaultSourceElement;

public class PropertyElement extends DefaultSourceElement
{
    /**
     * Property name that the first static descriptor binds to the KEY structure code.
     */
    public static final String KEY = "key";

    /**
     * Property name that the second static descriptor binds to the VALUE structure code.
     */
    public static final String VALUE = "value";

    /** The static property descriptors*/
    private static StaticCompilerPropertyDescriptor s_pd[] = null;

    /** Class's actual array of compiler property descriptors*/
    private static CompilerPropertyDescriptor[] c_pd = null;

    /**
     * Runs once when the class loads; if introspection fails, only a warning is printed and s_pd
     * keeps its null value.
     */
    static
    {
        try
        {
            s_pd = new StaticCompilerPropertyDescriptor[]{
                    new StaticCompilerPropertyDescriptor(KEY, PropertyElement.class, null, IPropertiesStructure.KEY, false),
                    new StaticCompilerPropertyDescriptor(VALUE, PropertyElement.class, null, IPropertiesStructure.VALUE, false)
            };

        } catch(IntrospectionException e)
        {
            System.err.println("Introspection exception in class " + PropertyElement.class.getName() + ".  Continuing, but errors may result.");
        }
    }

    public PropertyElement(Object structureNodeCookie) {
        super(structureNodeCookie);
    }

    public StructureCode getTypeCode() {
        return IPropertiesStructure.PROPERTY;
    }

    @Override
    protected CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        // The wrapped array is built once and stored in a static field, so every PropertyElement
        // shares it; it is assigned before it is filled, in the same order as s_pd.
        if(c_pd == null){
            c_pd = new CompilerPropertyDescriptor[s_pd.length];
            try
            {
                for(int i = 0; i < s_pd.length; ++i)
                {
                    c_pd[i] = new CompilerPropertyDescriptor(s_pd[i]);
                }
            }catch(IntrospectionException ie)
            {

            }
        }
        return c_pd;
    }

    public Object getKey() {
        return null;
    }

    public void setKey(Object key) {
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }
}
