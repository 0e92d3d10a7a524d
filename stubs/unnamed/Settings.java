// Stand-in for the game client's record store (RMS), kept in memory.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values as strings in a map; getInt returns -1 for missing keys.
 */
public class Settings {
    public static final Map<String, String> data = new HashMap<>();

    public static int getInt(String key) {
        String v = data.get(key);
        return v == null ? -1 : Integer.parseInt(v);
    }

    public static String get(String key) {
        return data.get(key);
    }

    public static void put(String key, String value) {
        data.put(key, value);
    }

    public static void put(String key, int value) {
        data.put(key, String.valueOf(value));
    }
}
