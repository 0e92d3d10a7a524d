// Stand-in for the game client's record store (RMS), kept in memory.
package app.settings2;

import java.util.HashMap;
import java.util.Map;

public class Prefs {
    public static final Map<String, String> data = new HashMap<>();

    public static int loadInt(String key) {
        String v = data.get(key);
        return v == null ? -1 : Integer.parseInt(v);
    }

    public static int getInt(String key) { return loadInt(key); }

    public static void saveInt(String key, int value) {
        data.put(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) { saveInt(key, value); }

    public static String loadString(String key) {
        return data.get(key);
    }

    public static void saveString(String key, String value) {
        data.put(key, value);
    }
}
