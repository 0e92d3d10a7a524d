/*
 * Flips the auto pickup flag, saves it through Storage as 1 or 0, then shows the label of its new
 * state; loadSettings restores it.
 */
package app.settings;

import d.main.Display;

/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class AutoPickup {
    private static boolean autoPickup;

    public static void toggle() {
        autoPickup = !autoPickup;
        Storage.saveInt("autoPickup", autoPickup ? 1 : 0);
        Display.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void loadSettings() {
        // Any stored value but 1 reads as off.
        autoPickup = Storage.loadInt("autoPickup") == 1;
    }
}
