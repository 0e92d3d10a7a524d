/*
 * Keeps the reduced graphics flag, saved through Settings as 1 or 0, and gives the label of its
 * state.
 */
package app.autologin8;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        Settings.setInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isReduced() {
        return reduced;
    }

    public static String getReductionLabel() {
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        // Any stored value but 1 reads as off; before load runs, the flag is off.
        reduced = Settings.getInt("reducedGraphics") == 1;
    }
}
