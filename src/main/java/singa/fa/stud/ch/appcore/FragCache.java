/*
 * Keeps string values in one process-wide map under the key fragment + "." + key, and every write
 * holds the class lock.
 */
package singa.fa.stud.ch.appcore;

import java.util.HashMap;
import java.util.Map;

public class FragCache {
    private static final Map<String, String> cache = new HashMap<>();

    public static synchronized void put(String fragment, String key, String value) {
        cache.put(fragment + "." + key, value);
    }
}
