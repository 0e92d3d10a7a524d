/*
 * Holds a static auto-pickup flag, stored through Prefs as 1 or 0 under autoPickup. loadSettings
 * restores it; toggleAutoPickup flips it, saves it and shows the new state through
 * GameMain.showMessage.
 */
package app.autologin6;

import app.autologin6.main.GameMain;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void toggleAutoPickup() {
        autoPickup = !autoPickup;
        Prefs.setInt("autoPickup", autoPickup ? 1 : 0);
        GameMain.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void loadSettings() {
        autoPickup = Prefs.getInt("autoPickup") == 1;
    }
}
