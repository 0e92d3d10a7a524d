/*
 * Flips the auto pickup flag, saves it through Prefs as 1 or 0, then shows the label of its new
 * state; initBot restores it.
 */
package app.settings2;

import app.settings2.main.Display;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void toggleAutoPickup() {
        autoPickup = !autoPickup;
        Prefs.setInt("autoPickup", autoPickup ? 1 : 0);
        Display.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void initBot() {
        // Any stored value but 1 reads as off.
        autoPickup = Prefs.getInt("autoPickup") == 1;
    }
}
