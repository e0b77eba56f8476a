/*
 * Static helpers for Java source names: an identifier test that also rejects reserved words and
 * the literals true, false and null, a filename check built on it, and a formatter for a member's
 * argument types. The class holds no state and can't be instantiated.
 */
package workshop9.lang.java;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaMember;

/**
 * Small helpers about Java names and signatures.
 */
public class JavaUtil
{
    /**
     * The reserved words and literals that cannot be used as identifiers.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(new String[] {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
        "const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
        "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
        "interface", "long", "native", "new", "package", "private", "protected", "public",
        "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this",
        "throw", "throws", "transient", "try", "void", "volatile", "while",
        "true", "false", "null" }));

    private JavaUtil()
    {
    }

    /**
     * @return true when the name is a Java identifier that is not a keyword or literal.
     */
    public static boolean isIdentifier(String name)
    {
        // Null or empty names are rejected before any character is read.
        if (name == null || name.length() == 0) {
            return false;
        }
        // Uses Character's Java identifier rules, so $, _ and non-ASCII letters are allowed.
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        // Membership is case-sensitive, so "Class" or "NULL" pass.
        return !KEYWORDS.contains(name);
    }

    /**
     * A source file's base name must be usable as the name of its top-level type.
     */
    public static boolean isAllowableFilename(String baseName)
    {
        // The name must come without its extension: "Foo.java" fails, because '.' is not an
        // identifier part.
        return isIdentifier(baseName);
    }

    /**
     * @return the argument types of a method or constructor as "(T1, T2)".
     */
    public static String argsToString(JavaMember member)
    {
        StringBuffer buf = new StringBuffer("(");
        // Only JavaArgument children count, in the order getChildrenByClass returns them. A member
        // with no arguments gives "()".
        List<JavaArgument> args = member.getChildrenByClass(JavaArgument.class);
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            // Each type is appended as getType returns it, giving for example "(int, String)".
            buf.append(args.get(i).getType());
        }
        return buf.append(')').toString();
    }
}
