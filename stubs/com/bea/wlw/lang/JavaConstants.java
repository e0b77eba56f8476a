/* Stand-in for the vendor compiler framework's JavaConstants (not served by any registry): structure
   codes of the nodes and properties its language builds. */
package com.bea.wlw.lang;

public interface JavaConstants {

    StructureCode UNIT = new StructureCode("java.UNIT");
    StructureCode PACKAGE = new StructureCode("java.PACKAGE");
    StructureCode IMPORT = new StructureCode("java.IMPORT");
    StructureCode CLASS = new StructureCode("java.CLASS");
    StructureCode ENUM_CLASS = new StructureCode("java.ENUM_CLASS");
    StructureCode ANNOTATION = new StructureCode("java.ANNOTATION");
    StructureCode FIELD = new StructureCode("java.FIELD");
    StructureCode METHOD = new StructureCode("java.METHOD");
    StructureCode CONSTRUCTOR = new StructureCode("java.CONSTRUCTOR");
    StructureCode PARAM = new StructureCode("java.PARAM");
    StructureCode ENUM_MEMBER = new StructureCode("java.ENUM_MEMBER");
    StructureCode ANNOTATION_INSTANCE = new StructureCode("java.ANNOTATION_INSTANCE");
    StructureCode ANNOTATION_ARRAY_MEMBER_VALUE = new StructureCode("java.ANNOTATION_ARRAY_MEMBER_VALUE");
    StructureCode EXPRESSION = new StructureCode("java.EXPRESSION");
    StructureCode NAME = new StructureCode("java.NAME");
    StructureCode ACCESS = new StructureCode("java.ACCESS");
    StructureCode ABSTRACT = new StructureCode("java.ABSTRACT");
    StructureCode FINAL = new StructureCode("java.FINAL");
    StructureCode STATIC = new StructureCode("java.STATIC");
    StructureCode NATIVE = new StructureCode("java.NATIVE");
    StructureCode SYNCHRONIZED = new StructureCode("java.SYNCHRONIZED");
    StructureCode TRANSIENT = new StructureCode("java.TRANSIENT");
    StructureCode VOLATILE = new StructureCode("java.VOLATILE");
    StructureCode STRICTFP = new StructureCode("java.STRICTFP");
    StructureCode TYPE = new StructureCode("java.TYPE");
    StructureCode TYPE_PARAMETER = new StructureCode("java.TYPE_PARAMETER");
    StructureCode SUPERTYPE = new StructureCode("java.SUPERTYPE");
    StructureCode INTERTYPES = new StructureCode("java.INTERTYPES");
    StructureCode ISINTERFACE = new StructureCode("java.ISINTERFACE");
    StructureCode ISANONYMOUS = new StructureCode("java.ISANONYMOUS");
    StructureCode ONDEMAND = new StructureCode("java.ONDEMAND");
    StructureCode THROWS = new StructureCode("java.THROWS");
    StructureCode BODY = new StructureCode("java.BODY");
    StructureCode VALUE = new StructureCode("java.VALUE");
    StructureCode EXPRESSION_TYPE = new StructureCode("java.EXPRESSION_TYPE");
    StructureCode IS_ARGUMENT = new StructureCode("java.IS_ARGUMENT");
    StructureCode IS_DEFAULT = new StructureCode("java.IS_DEFAULT");
    StructureCode HAS_DEFAULT = new StructureCode("java.HAS_DEFAULT");
}
