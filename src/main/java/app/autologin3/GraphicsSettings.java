/*
 * Holds the reduced graphics flag in a static field, saved as 1 or 0 on each toggle and restored
 * by load().
 */
package app.autologin3;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        Storage.save("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isOn() {
        return reduced;
    }

    public static String getLevel() {
        // Gives the on or off label shown for the setting.
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        reduced = Storage.readInt("reducedGraphics") == 1;
    }
}
