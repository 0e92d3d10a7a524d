/*
 * Holds the reduced graphics flag in a static field, saved as 1 or 0 on every toggle and restored
 * by load().
 */
package app.autologin2;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        Settings.saveInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isEnabled() {
        return reduced;
    }

    public static String getLevelName() {
        // Gives the on or off label shown for the setting.
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        reduced = Settings.getInt("reducedGraphics") == 1;
    }
}
