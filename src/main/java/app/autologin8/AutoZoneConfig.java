package app.autologin8;

/**
 * Auto Zone Configuration
 */
public class AutoZoneConfig {

    // Settings
    private static boolean autoZoneEnabled;
    private static int autoZoneInterval;

    // State
    private static long lastZoneTime;
    private static boolean zoneOverride;
    private static long zoneOverrideTime;
    private static int zoneIndex;
    private static boolean zoneForced;

    static {
        Static.regClass(71);
        cinitclone();
    }

    public static void cinitclone() {
        autoZoneEnabled = false;
        autoZoneInterval = 30; // Mặc định 30
        lastZoneTime = 0;
        zoneOverride = false;
        zoneOverrideTime = 0;
        zoneIndex = -1;
        zoneForced = false;
        loadSettings();
    }

    public static void clears() {
        autoZoneEnabled = false;
        autoZoneInterval = 0;
        lastZoneTime = 0;
        zoneOverride = false;
        zoneOverrideTime = 0;
        zoneIndex = 0;
        zoneForced = false;
    }

    public static boolean isActive() {
        return zoneOverride || zoneForced;
    }

    // === SETTINGS ===
    public static void loadSettings() {
        try {
            int enabled = Settings.getInt("auto_zone_enabled");
            if (enabled != -1) {
                autoZoneEnabled = (enabled == 1);
            }

            int interval = Settings.getInt("auto_zone_interval");
            if (interval > 0 && interval <= 999) {
                autoZoneInterval = interval;
            }
        } catch (Exception e) {
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }
}
