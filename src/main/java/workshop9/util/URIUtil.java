/*
 * Tests a URI's scheme for "file" in any letter case; a null URI or one without a scheme gives
 * false.
 */
package workshop9.util;

import java.net.URI;

/**
 * URI helpers shared by the file services.
 */
public class URIUtil
{
    private URIUtil()
    {
    }

    /**
     * @return true when the URI names a local file ("file" scheme, in any case).
     */
    public static boolean isFileURI(URI uri)
    {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }
}
