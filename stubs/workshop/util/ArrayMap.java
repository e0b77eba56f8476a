/* Stand-in for the vendor utility library's ArrayMap (not served by any registry): an
   insertion-ordered map. */
package workshop.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArrayMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public ArrayMap() {
        super();
    }

    public ArrayMap(int initialCapacity) {
        super(initialCapacity);
    }

    public ArrayMap(Map<? extends K, ? extends V> map) {
        super(map);
    }
}
