/*
 * Holds a static reduced-graphics flag, stored as 1 or 0 under reducedGraphics; toggle() flips it
 * and saves it, and load() restores it.
 */
package app.autologin4;

/**
 * Reduced graphics flag, kept in the record store.
 */
public class GraphicsSettings {
    private static boolean reduced;

    public static void toggle() {
        reduced = !reduced;
        ConfigReader.save("reducedGraphics", reduced ? 1 : 0);
    }

    public static boolean isReduced() {
        return reduced;
    }

    public static String getLevelLabel() {
        return reduced ? "BẬT" : "TẮT";
    }

    public static void load() {
        // Any stored value other than 1 reads as off.
        reduced = ConfigReader.getInt("reducedGraphics") == 1;
    }
}
