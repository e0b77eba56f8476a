/* Stand-in for the vendor properties language's structure codes (not served by any
   registry). */
package com.bea.language.properties;

import com.bea.wlw.lang.StructureCode;

public interface IPropertiesStructure {

    StructureCode PROPERTIES = new StructureCode("properties.PROPERTIES");
    StructureCode PROPERTY = new StructureCode("properties.PROPERTY");
    StructureCode KEY = new StructureCode("properties.KEY");
    StructureCode VALUE = new StructureCode("properties.VALUE");
}
