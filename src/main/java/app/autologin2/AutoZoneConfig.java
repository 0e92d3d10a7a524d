package app.autologin2;

public class AutoZoneConfig {

    static {
        Static.regClass(71);
        cinitclone();
    }

    private static boolean autoZoneEnabled;
    private static int autoZoneInterval;
    private static long lastZoneMillis;
    private static boolean zoneActive;
    private static long zoneActivatedMillis;

    private static int zoneIndex;
    private static boolean zoneFlag;

    public static boolean isZoneActive() {
        return zoneActive || zoneFlag;
    }

    public static void loadConfig() {

        try {
            int enabled = Settings.getInt("auto_zone_enabled");
            if (enabled != -1) {
                autoZoneEnabled = (enabled == 1);
            }
            int interval = Settings.getInt("auto_zone_interval");
            if (interval > 0 && interval <= 999) {
                autoZoneInterval = interval;
            }
        } catch (Exception ex) {
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }

    public static void cinitclone() {
        autoZoneEnabled = false;
        autoZoneInterval = 30;
        lastZoneMillis = 0L;
        zoneActive = false;
        zoneActivatedMillis = 0L;
        zoneIndex = -1;
        zoneFlag = false;
        loadConfig();
    }

    public static void clears() {
        autoZoneEnabled = false;
        autoZoneInterval = 0;
        lastZoneMillis = 0L;
        zoneActive = false;
        zoneActivatedMillis = 0L;
        zoneIndex = 0;
        zoneFlag = false;
    }
}
