/*
 * Keeps the reduced graphics flag, saved through Storage as 1 or 0; isEnabled is true when
 * graphics are reduced.
 */
package app.settings;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        Storage.saveInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isEnabled() {
        return reduced;
    }

    public static String getStatus() {
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        // Any stored value but 1 reads as off.
        reduced = Storage.loadInt("reducedGraphics") == 1;
    }
}
