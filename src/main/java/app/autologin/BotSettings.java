/*
 * Holds the auto pickup flag in a static field. Each toggle writes it as 1 or 0 under the key
 * autoPickup, and load() reads it back.
 */
package app.autologin;

import app.autologin.main.GameClient;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void toggleAutoPickup() {
        autoPickup = !autoPickup;
        RecordStore.setInt("autoPickup", autoPickup ? 1 : 0);
        GameClient.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void load() {
        // Any stored value other than 1 loads as off.
        autoPickup = RecordStore.getInt("autoPickup") == 1;
    }
}
