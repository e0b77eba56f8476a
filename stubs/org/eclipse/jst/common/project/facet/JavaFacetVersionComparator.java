/*
 * Stand-in for WTP's jst.java version comparator (not served by any registry): orders jst.java
 * versions by Java level, so 5.0 and 6.0 sort between 1.4 and 1.7.
 */
package org.eclipse.jst.common.project.facet;

import java.util.Comparator;

public class JavaFacetVersionComparator implements Comparator<String> {

    public int compare(String a, String b) {
        return Double.compare(level(a), level(b));
    }

    private static double level(String version) {
        String compliance = toCompliance(version);
        return compliance.startsWith("1.") ? Double.parseDouble(compliance.substring(2)) : Double.parseDouble(compliance);
    }

    /** The JDT compliance level of a jst.java version: "5.0" gives "1.5", "1.8" stays "1.8". */
    public static String toCompliance(String facetVersion) {
        if (facetVersion.endsWith(".0") && !facetVersion.startsWith("1.")) {
            int major = Integer.parseInt(facetVersion.substring(0, facetVersion.length() - 2));
            return major < 9 ? "1." + major : Integer.toString(major);
        }
        return facetVersion;
    }
}
