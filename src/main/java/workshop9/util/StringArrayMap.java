package workshop9.util;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * Keys sit at even indexes and each value directly after its key. Pairs are sorted by key
 * hashCode, then by compareTo, the order binarySearch relies on.
 */
public class StringArrayMap extends AbstractMap {

	static Comparator s_sortCompare = new _SortComparator();
	String[] _strings;
	
	/**
	 * Given a map where both the keys and values are Strings, produce a compact and
	 * relatively efficient implementation of a Map.
	 * 
	 * <p>No guarantees are made about any order preserved in the original map. The
	 * implementation will have all of the pairs from the original map sorted by the
	 * hash code of the key, then by the key value.
	 * 
	 * <p>The <code>entrySet</code> method of the <code>StringArrayMap</code> will not
	 * be implemented.
	 * 
	 * @param map an arbitrary map where all keys and values are Strings.
	 */
	public StringArrayMap (Map map) {
		_strings = new String[map.size() * 2];
		Map.Entry[] entries = (Map.Entry[]) map.entrySet().toArray(new Map.Entry[map.size()]);
		// Sorting must use the same order as binarySearch or lookups miss. Non-String keys or
		// values throw ClassCastException.
		Arrays.sort(entries, s_sortCompare);
		for (int i = 0; i < entries.length; i++) {
			_strings[i * 2] = (String) entries[i].getKey();
			_strings[ i * 2 + 1] = (String) entries[i].getValue();
		} 
	}
	
	/**
	 * Not supported.
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Set entrySet () { 
		// Inherited AbstractMap methods built on entrySet, such as containsValue, keySet and
		// toString, throw as well.
		throw new UnsupportedOperationException(); 
	}

	/**
	 * @param key a key in the map
	 * @return the value of the key in the map, or null if it is not present.
	 */
	@Override
	public Object get(Object key) {
		// A null key throws NullPointerException in binarySearch; a non-String key throws
		// ClassCastException.
		int i = binarySearch((String) key);
		return i < 0 ? null : _strings[i + 1];
	}
	
	/**
	 * @return the number of key value pairs in the map
	 */
	@Override
	public int size() {  return _strings.length / 2;	}

	/**
	 * @return true if the map is empty.
	 */
	@Override
	public boolean isEmpty () {  return _strings.length == 0;	}
	
	/**
	 * @param key a key in the map.
	 * @return true if the key is in the map.
	 */
	@Override
	public boolean containsKey (Object key) {
		return 0 <= binarySearch((String) key);
	}

	/**
	 * @param key some string that might be in the map
	 * @return the index in the array for the pair where the first entry is the key, or -1 if it is not present.
	 */
	int binarySearch (String key) {
		int hashKey = key.hashCode();
		int low = 0;
		// Indexes count pairs, not slots. With 3 pairs, high is 2 and mid 1 reads _strings[2].
		int high = _strings.length / 2 - 1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			String midVal = _strings[mid * 2];
			int hashMid = midVal.hashCode();
			// Hashes are compared with < rather than subtraction, which could overflow for hashes
			// of opposite sign. Equal hashes fall back to compareTo.
			int cmp = hashMid != hashKey ? ((hashMid < hashKey) ? -1 : 1) : midVal.compareTo(key);
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid * 2;
		}
		return -1;
	}

	private static class _SortComparator implements Comparator {
		public int compare (Object first, Object second) {
			String keyA = (String) ((Map.Entry) first).getKey();
			String keyB = (String) ((Map.Entry) second).getKey();
			int hashA = keyA.hashCode();
			int hashB = keyB.hashCode();
			
			if (hashA != hashB)
				return hashA < hashB ? -1 : 1;
	
			return keyA.compareTo(keyB);
		}
	}
}
