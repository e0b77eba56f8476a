package a;

/**
 * Helpers for names.
 */
public class Names
{
    public static String full(String first, String last)
    {
        return first + " " + last;
    }
}
