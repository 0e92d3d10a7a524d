/*
 * Keeps auto-zone settings and run state in static fields. The static block resets everything
 * through cinitclone, which then calls loadConfig, so stored preferences override its defaults.
 */
package app.settings2;

/**
 * Cấu hình cho AutoZone
 * - Đọc config bật/tắt và chu kỳ
 */
public class AutoZoneConfig {

    private static boolean autoZoneEnabled = false;
    private static int autoZoneInterval = 30;

    private static long lastZoneCheck = 0;

    // Trạng thái chạy đổi zone
    private static boolean zoneRunning = false;
    private static long zoneStartTime = 0;
    private static int zoneTarget = -1;
    private static boolean zoneBusy = false;

    static {
        Static.regClass(71);
        cinitclone();
    }

    public static boolean isZoneActive() {
        // A zone change counts as active while either flag is set.
        return zoneRunning || zoneBusy;
    }

    public static void loadConfig() {
        try {
            int enabled = Prefs.loadInt("auto_zone_enabled");
            // A stored -1 keeps the current flag; any other value enables only when it is 1.
            if (enabled != -1) {
                autoZoneEnabled = (enabled == 1);
            }
            int interval = Prefs.loadInt("auto_zone_interval");
            // Only 1 to 999 is accepted, so 0 or 1000 keeps the previous value.
            if (interval > 0 && interval <= 999) {
                autoZoneInterval = interval;
            }
        } catch (Exception e) {
            // Any read failure falls back to disabled with a 30 interval.
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }

    public static void cinitclone() {
        autoZoneEnabled = false;
        autoZoneInterval = 30;
            lastZoneCheck = 0;
        zoneRunning = false;
        zoneStartTime = 0;
        zoneTarget = -1;
        zoneBusy = false;
        loadConfig();
    }

    /**
     * Unlike cinitclone, this sets interval and target to 0 and reloads nothing.
     */
    public static void clears() {
        autoZoneEnabled = false;
        autoZoneInterval = 0;
            lastZoneCheck = 0;
        zoneRunning = false;
        zoneStartTime = 0;
        zoneTarget = 0;
        zoneBusy = false;
    }
}
