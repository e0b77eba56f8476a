/* Stand-in for the vendor compiler framework's JavaDocConstants (not served by any registry): structure
   codes of the nodes and properties its language builds. */
package com.bea.wlw.lang;

public interface JavaDocConstants {

    StructureCode JAVA_DOC_COMMENT = new StructureCode("javadoc.JAVA_DOC_COMMENT");
    StructureCode JAVA_DOC_TAG = new StructureCode("javadoc.JAVA_DOC_TAG");
    StructureCode JAVA_DOC_TEXT = new StructureCode("javadoc.JAVA_DOC_TEXT");
    StructureCode JAVA_DOC_INLINE_TAG = new StructureCode("javadoc.JAVA_DOC_INLINE_TAG");
    StructureCode NAME = new StructureCode("javadoc.NAME");
    StructureCode TAG_NAME = new StructureCode("javadoc.TAG_NAME");
    StructureCode TAG_TARGET = new StructureCode("javadoc.TAG_TARGET");
    StructureCode TAG_DESCRIPTION = new StructureCode("javadoc.TAG_DESCRIPTION");
    StructureCode SECTION = new StructureCode("javadoc.SECTION");
    StructureCode VALUE = new StructureCode("javadoc.VALUE");
}
