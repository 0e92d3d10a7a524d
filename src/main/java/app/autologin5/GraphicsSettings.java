/*
 * Holds a static reduced-graphics flag, stored through ConfigReader.putInt as 1 or 0 under
 * reducedGraphics; toggle() flips and saves it, and load() restores it.
 */
package app.autologin5;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        ConfigReader.putInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isEnabled() {
        return reduced;
    }

    public static String getStatusLabel() {
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        // Any stored value other than 1 reads as off.
        reduced = ConfigReader.getInt("reducedGraphics") == 1;
    }
}
