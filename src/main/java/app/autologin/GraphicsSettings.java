/*
 * Holds the reduced graphics flag in a static field, saved as 1 or 0 on every toggle and restored
 * by load().
 */
package app.autologin;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        RecordStore.setInt("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isReduced() {
        return reduced;
    }

    public static String getQualityLabel() {
        // Gives the on or off label for a settings menu entry.
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        reduced = RecordStore.getInt("reducedGraphics") == 1;
    }
}
