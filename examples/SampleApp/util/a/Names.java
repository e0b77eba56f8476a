/*
 * Joins a first and last name with one space between them; full only delegates to fullName.
 */
package a;

/**
 * Helpers for names.
 */
public class Names
{
    public static String fullName(String first, String last)
    {
        return first + " " + last;
    }

    /** @deprecated use {@link #fullName(String, String)} */
    public static String full(String first, String last)
    {
        return fullName(first, last);
    }
}
