/*
 * Holds the auto pickup flag in a static field. Each toggle saves it as 1 or 0 under autoPickup,
 * and loadSettings() reads it back.
 */
package app.autologin3;

import app.autologin3.main.GameClient;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class AutoPickMenu {
    private static boolean autoPickup;

    public static void toggle() {
        autoPickup = !autoPickup;
        Storage.save("autoPickup", autoPickup ? 1 : 0);
        GameClient.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void loadSettings() {
        // Any stored value other than 1 loads as off.
        autoPickup = Storage.readInt("autoPickup") == 1;
    }
}
