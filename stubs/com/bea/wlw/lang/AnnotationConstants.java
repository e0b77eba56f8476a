/* Stand-in for the vendor compiler framework's AnnotationConstants (not served by any registry): structure
   codes of the nodes and properties its language builds. */
package com.bea.wlw.lang;

public interface AnnotationConstants {

    StructureCode COMMENT = new StructureCode("annotation81.COMMENT");
    StructureCode TAG = new StructureCode("annotation81.TAG");
    StructureCode ATTRIBUTE = new StructureCode("annotation81.ATTRIBUTE");
    StructureCode NAME = new StructureCode("annotation81.NAME");
    StructureCode VALUE = new StructureCode("annotation81.VALUE");
}
