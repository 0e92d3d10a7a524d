/*
 * Keeps the reduced graphics flag, saved through Prefs as 1 or 0; isEffectsDisabled is true when
 * graphics are reduced.
 */
package app.settings2;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggleEffects() {
        reduced = !reduced;
        Prefs.setInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isEffectsDisabled() {
        return reduced;
    }

    public static String getDetailLabel() {
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        // Any stored value but 1 reads as off; before load runs, the flag is off.
        reduced = Prefs.getInt("reducedGraphics") == 1;
    }
}
