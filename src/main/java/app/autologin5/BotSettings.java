/*
 * Holds a static auto-pickup flag, stored as 1 or 0 under autoPickup. loadSettings restores it;
 * toggleAutoPick flips it, saves it and shows the new state through MainCanvas.showMessage.
 */
package app.autologin5;

import h.main.MainCanvas;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void toggleAutoPick() {
        autoPickup = !autoPickup;
        ConfigReader.putInt("autoPickup", autoPickup ? 1 : 0);
        MainCanvas.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void loadSettings() {
        autoPickup = ConfigReader.getInt("autoPickup") == 1;
    }
}
