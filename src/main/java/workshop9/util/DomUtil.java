/*
 * Reads typed values from an XML attribute map and lists an element's child elements by tag name.
 * If an attribute is absent, empty or cannot be read as the requested type, the caller's default
 * is returned. The boolean and numeric readers all get the raw text through attributeToString. The
 * child list is copied once when it is built, so later DOM changes do not show up in it.
 */
package workshop9.util;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil
{
  public static boolean attributeToBoolean(NamedNodeMap map, String sName, boolean bDefault)
  {
    boolean bReturn = bDefault;
    
    String sValue = attributeToString(map, sName, null);
    if (sValue != null && sValue.length() > 0) {
      // Only on/true/yes and off/false/no are recognised, ignoring case; any other text, such as
      // "1", keeps the default.
      if (sValue.equalsIgnoreCase("on") ||
          sValue.equalsIgnoreCase("true") ||
          sValue.equalsIgnoreCase("yes")) {
        bReturn = true;
      }
      else if (sValue.equalsIgnoreCase("off") ||
               sValue.equalsIgnoreCase("false") ||
               sValue.equalsIgnoreCase("no")) {
        bReturn = false;
      }
    }
    
    return bReturn;
  }
  
  public static float attributeToFloat(NamedNodeMap map, String sName, float fDefault)
  {
    float fReturn = fDefault;
    
    String sValue = attributeToString(map, sName, null);
    if (sValue != null && sValue.length() > 0) {
      try {
        // Text that is not a number, such as "abc", throws here and the default is kept.
        fReturn = Float.parseFloat(sValue);
      }
      catch(NumberFormatException e) {
        fReturn = fDefault;
      }
    }
    
    return fReturn;
  }
  
  public static int attributeToInteger(NamedNodeMap map, String sName, int iDefault)
  {
    int iReturn = iDefault;
    
    String sValue = attributeToString(map, sName,  null);
    if (sValue != null && sValue.length() > 0) {
      try {
        // Integer.parseInt does not trim, so " 3" fails and returns the default.
        iReturn = Integer.parseInt(sValue);
      }
      catch(NumberFormatException e) {
        iReturn = iDefault;
      }
    }
    
    return iReturn;
  }
  
  public static String attributeToString(NamedNodeMap map, String sName, String sDefault)
  {
    String sReturn = sDefault;
    
    Node node = map.getNamedItem(sName);
    // The type check means a named item that is not an attribute node falls back to the default.
    if (node!= null && node.getNodeType() == Node.ATTRIBUTE_NODE)
      sReturn = ((Attr)node).getValue();
    
    return sReturn;
  }
  
  public static NodeList getChildElementsByTagName(Element el, String strTag)
  {
    return new ChildByTagNodeListImpl(el, strTag);
  }
  
  static class NodeListImpl implements NodeList
  {
    /**
     * The subclass constructor fills this list once.
     */
    protected List list = new Vector();

    public int getLength() { 
      return list.size();
    }
    
    public Node item(int i) {
      return (Node)list.get(i);
    }
  }
  
  static class ChildByTagNodeListImpl extends NodeListImpl
  {
    ChildByTagNodeListImpl(Element el, String strTag)
    {
      NodeList nlChildren = el.getChildNodes();
      for (int i = 0; i < nlChildren.getLength(); i++)
      {
        // Only direct element children are checked, so text nodes and deeper descendants are
        // skipped.
        if (nlChildren.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          Element elChild= (Element)nlChildren.item(i);
          // The tag match is exact and case-sensitive.
          if (0 == strTag.compareTo(elChild.getTagName()))
            list.add(elChild);
        }
      }
    }
  }
}
