/*
 * Holds the auto pickup flag in a static field. Each toggle saves it as 1 or 0 under autoPickup,
 * and load() reads it back through ConfigReader.
 */
package app.autologin4;


/**
 * Auto pickup flag, kept in the record store. The toggle shows the new state, since the settings
 * menu shows none.
 */
public class BotSettings {
    private static boolean autoPickup;

    public static void toggleAutoPickup() {
        autoPickup = !autoPickup;
        ConfigReader.save("autoPickup", autoPickup ? 1 : 0);
        app.autologin4.main.GameClient.showMessage("Auto Nhặt: " + (autoPickup ? "BẬT" : "TẮT"));
    }

    public static void load() {
        // Any stored value other than 1 loads as off.
        autoPickup = ConfigReader.getInt("autoPickup") == 1;
    }
}
