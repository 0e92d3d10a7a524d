package app.autologin3;

public class AutoZoneConfig {
    private static boolean autoZoneEnabled = false;
    private static int autoZoneInterval = 30;
    private static long lastZoneTime = 0;
    private static boolean zoneActive = false;
    private static long zoneStartTime = 0;
    private static int zoneIndex = -1;
    private static boolean zoneLocked = false;

    static {
        Static.regClass(71);
        cinitclone();
    }
    
    public static boolean isAutoZoneRunning() {
        return zoneActive || zoneLocked;
    }
    
    // Load settings
    public static void loadSettings() {
        try {
            int enabled = Storage.readInt("auto_zone_enabled");
            if (enabled != -1) autoZoneEnabled = (enabled == 1);
            int interval = Storage.readInt("auto_zone_interval");
            if (interval > 0 && interval <= 999) autoZoneInterval = interval;
        } catch (Exception e) {
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }
    
    public static void cinitclone() {
        autoZoneEnabled = false;
        autoZoneInterval = 30;
        lastZoneTime = 0;
        zoneActive = false;
        zoneStartTime = 0;
        zoneIndex = -1;
        zoneLocked = false;
        loadSettings();
    }
    public static void clears() {
        autoZoneEnabled = false;
        autoZoneInterval = 0;
        lastZoneTime = 0;
        zoneActive = false;
        zoneStartTime = 0;
        zoneIndex = 0;
        zoneLocked = false;
    }
}
