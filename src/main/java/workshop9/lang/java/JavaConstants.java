/*
 * Gives shared string names to the Java primitive type keywords, the fully qualified String class
 * name and the access modifier keywords, so code that builds or compares source elements can use
 * these names instead of repeating literals.
 */
package workshop9.lang.java;

/**
 * Defines constants used throughout the Java source editor.
 */
public interface JavaConstants {
    // primitives
    public final static String TYPE_CHAR = "char";
    /**
     * Each value is spelled exactly as the language keyword, so it can be compared directly
     * against a type string read from source.
     */
    public final static String TYPE_BYTE = "byte";
    public final static String TYPE_SHORT = "short";
    public final static String TYPE_INT = "int";
    public final static String TYPE_LONG = "long";
    public final static String TYPE_FLOAT = "float";
    public final static String TYPE_DOUBLE = "double";
    public final static String TYPE_BOOLEAN = "boolean";

	// objects
    public final static String TYPE_STRING = "java.lang.String";

	// access modes
    public final static String ACCESS_PUBLIC = "public";
    public final static String ACCESS_PRIVATE = "private";
    public final static String ACCESS_PACKAGE = "";
    public final static String ACCESS_PROTECTED = "protected";

}
