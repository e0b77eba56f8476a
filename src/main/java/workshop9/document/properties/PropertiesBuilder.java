package workshop9.document.properties;

import com.bea.language.properties.IPropertiesStructure;
import com.bea.wlw.lang.StructureCode;

import workshop9.element.DefaultTreeElement;
import workshop9.element.IElement;
import workshop9.element.ITreeElement;
import workshop9.lang.java.element.InvalidElement;
import workshop9.lang.properties.element.PropertiesElement;
import workshop9.lang.properties.element.PropertyElement;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.structure.IStructureNode;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * Language builder for properties files.
 * It exposes function that allow callers to create and manipulate element structures.
 * 
 *
 */
public class PropertiesBuilder implements ILanguageBuilder
{
    /** Instructs the builder to create a new, untyped structure object */
    public IStructureNode createNode(StructureCode typeCode, Object cookie)
    {
        // Codes are matched by their string form, not by reference, so an equal code from another
        // instance still matches.
        if (IPropertiesStructure.PROPERTIES.toString().equals(typeCode.toString()))
        {
            return new PropertiesElement(cookie);
        }
        if (IPropertiesStructure.PROPERTY.toString().equals(typeCode.toString()))
        {
            return new PropertyElement(cookie);
        }

        MessageSvc.get().debugLog(
            "PropertiesBuilder encountered unknown structure code " + typeCode +
            ".  Returning dummy element.  Cookie = " + cookie);
        
        // An unknown code still yields a node, so tree building goes on. The InvalidElement keeps
        // the code and cookie.
        return new InvalidElement(cookie, typeCode);
    }

    /**
     * Instructs the builder to set a given property on a type element with a particular
     * value.  There is no constraint on what structure the builder creates, so the type
     * can essentially be anything, and callers are responsible for matching up appropriate
     * property values with their structures.
     */
    public void setProperty(IStructureNode node, StructureCode propCode, Object value)
    {
        // doesn't have any properties?
        if(!(node instanceof IElement)) return;
        
        IElement propNode = (IElement)node;

        
        // Both names go through IElement.setProperty(). A DefaultElement-based node with no "key"
        // or "value" descriptor drops the value without error.
        if (IPropertiesStructure.KEY.toString().equals(propCode.toString()))
        {
            propNode.setProperty("key", value);
        }
        else if (IPropertiesStructure.VALUE.toString().equals(propCode.toString()))
        {
            propNode.setProperty("value", value);
        }
        else
        {
            MessageSvc.get().debugLog(
                "PropertiesBuilder encountered unknown property code " + propCode + ".  This property will be ignored.");
        }
    }

    /** Adds a child to an existing structure node */
    public void addChild(IStructureNode parent, IStructureNode child)
    {
        // A null parent drops the child. Any other parent must be a DefaultTreeElement, or the
        // cast throws ClassCastException.
        if(parent == null) return;
        ((DefaultTreeElement)parent).addChild((ITreeElement)child);
    }
}
