/*
 * Flips the auto pickup flag, saves it through Settings as 1 or 0, then shows the label of its new
 * state; load restores it.
 */
package app.autologin8;

import app.autologin8.main.GameClient;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void toggleAutoPickup() {
        autoPickup = !autoPickup;
        Settings.setInt("autoPickup", autoPickup ? 1 : 0);
        GameClient.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void load() {
        // Any stored value but 1 reads as off.
        autoPickup = Settings.getInt("autoPickup") == 1;
    }
}
