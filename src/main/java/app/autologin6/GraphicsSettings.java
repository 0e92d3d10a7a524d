/*
 * Holds a static reduced-graphics flag, stored through Prefs as 1 or 0 under reducedGraphics;
 * toggle() flips and saves it, and load() restores it.
 */
package app.autologin6;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        Prefs.setInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isReduced() {
        return reduced;
    }

    public static String getStatus() {
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        // Any stored value other than 1 reads as off.
        reduced = Prefs.getInt("reducedGraphics") == 1;
    }
}
