/* Stand-in for the vendor compiler framework's XmlConstants (not served by any registry): structure
   codes of the nodes and properties its language builds. */
package com.bea.wlw.lang;

public interface XmlConstants {

    StructureCode DOCUMENT = new StructureCode("xml.DOCUMENT");
    StructureCode ELEMENT = new StructureCode("xml.ELEMENT");
    StructureCode ATTRIBUTE = new StructureCode("xml.ATTRIBUTE");
    StructureCode TEXT = new StructureCode("xml.TEXT");
    StructureCode NAMEPROP = new StructureCode("xml.NAMEPROP");
    StructureCode TEXTPROP = new StructureCode("xml.TEXTPROP");
    StructureCode COMMENTPROP = new StructureCode("xml.COMMENTPROP");
}
