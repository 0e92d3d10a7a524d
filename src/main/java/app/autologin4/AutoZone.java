package app.autologin4;

public class AutoZone {
    private static boolean autoZoneEnabled;
    private static int autoZoneInterval;
    private static long lastAutoZoneTime;
    private static boolean autoZoneRunning;
    private static long zoneLastTime;
    private static int zoneSavedMap;
    private static boolean zoneForced;

    static {
        Static.regClass(71);
        initialize();
    }

    public static boolean isAutoZoneActive() {
        return autoZoneRunning || zoneForced;
    }

    public static void loadAutoZoneConfig() {
        try {
            int enabled = ConfigReader.getInt("auto_zone_enabled");
            if (enabled != -1) autoZoneEnabled = (enabled == 1);

            int interval = ConfigReader.getInt("auto_zone_interval");
            if (interval > 0 && interval <= 999) autoZoneInterval = interval;
        } catch (Exception e) {
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }

    public static void initialize() {
        autoZoneEnabled  = false;
        autoZoneInterval = 30;
        lastAutoZoneTime = 0;
        autoZoneRunning  = false;
        zoneLastTime     = 0;
        zoneSavedMap     = -1;
        zoneForced       = false;

        loadAutoZoneConfig();
    }

    public static void clear() {
        autoZoneEnabled  = false;
        autoZoneInterval = 0;
        lastAutoZoneTime = 0;
        autoZoneRunning  = false;
        zoneLastTime     = 0;
        zoneSavedMap     = 0;
        zoneForced       = false;
    }
}
