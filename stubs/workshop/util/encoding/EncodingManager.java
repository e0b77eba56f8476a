/* Stand-in for the vendor utility library's encoding registry (not served by any registry):
   the encoding detector of each file extension. */
package workshop.util.encoding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.bea.wlw.filesystem.spi.IEncoding;

public final class EncodingManager {

    private static final Map<String, IEncoding> s_encodings = new ConcurrentHashMap<String, IEncoding>();

    private EncodingManager() {
    }

    /** @param ext an extension without the dot; compared case-insensitively */
    public static void addIEncoding(String ext, IEncoding encoding) {
        s_encodings.put(ext.toLowerCase(), encoding);
    }

    /** @return the detector for the extension, or null */
    public static IEncoding getIEncoding(String ext) {
        return ext == null ? null : s_encodings.get(ext.toLowerCase());
    }
}
