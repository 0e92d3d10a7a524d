/*
 * Flips the auto pickup flag, stores it as 1 or 0, then shows the label of its new state; load
 * restores it.
 */
package app.autologin7;

import j.main.GameClient;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void togglePickup() {
        autoPickup = !autoPickup;
        ConfigStore.setInt("autoPickup", autoPickup ? 1 : 0);
        GameClient.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void load() {
        // Any stored value but 1 reads as off.
        autoPickup = ConfigStore.getInt("autoPickup") == 1;
    }
}
