// Stand-in for the game client's record store (RMS), kept in memory.
package app.autologin7;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    public static final Map<String, String> data = new HashMap<>();

    public static int getInt(String key) {
        String v = data.get(key);
        return v == null ? -1 : Integer.parseInt(v);
    }

    public static void setInt(String key, int value) {
        data.put(key, String.valueOf(value));
    }

    public static void save(String key, int value) { setInt(key, value); }

    public static void save(String key, String value) {
        data.put(key, value);
    }

    public static String loadString(String key) {
        return data.get(key);
    }
}
