/*
 * Holds the settings for an automatic zone feature: an enabled flag and an interval in seconds
 * read through ConfigReader, plus runtime flags. isRunning is true while either running or
 * requested is set. The static block resets everything and then loads the config values over the
 * defaults.
 */
package app.autologin5;

public class AutoZoneConfig {

    private static boolean enabled = false;
    private static int intervalSeconds = 30;
    private static long lastCheck = 0;
    private static boolean running = false;
    private static long lastExecuteTime = 0;
    private static int lastTargetZone = -1;
    private static boolean requested = false;

    public static boolean isRunning() {
        return running || requested;
    }
    
    public static void loadSettings() {
        try {
            // -1 nghĩa là không có giá trị
            int en = ConfigReader.getInt("auto_zone_enabled");
            // A value of 1 enables the feature; any other value except -1 disables it.
            if (en != -1) {
                enabled = (en == 1);
            }

            int itv = ConfigReader.getInt("auto_zone_interval");
            // Only 1–999 is accepted; 0 or 1000, for example, keep the current interval (30 by
            // default).
            if (itv > 0 && itv <= 999) {
                intervalSeconds = itv;
            }
        } catch (Exception e) {
            // Lỗi → dùng giá trị mặc định
            enabled = false;
            intervalSeconds = 30;
        }
    }
    
    static {
        Static.regClass(71);
        cinitclone();
    }
    
    public static void cinitclone() {
        enabled = false;
        intervalSeconds = 30;
        lastCheck = 0;
        running = false;
        lastExecuteTime = 0;
        lastTargetZone = -1;
        requested = false;
        // Called last, so config values override the defaults set above.
        loadSettings();
    }
    
    public static void clears() {
        enabled = false;
        intervalSeconds = 0;
        lastCheck = 0;
        running = false;
        lastExecuteTime = 0;
        lastTargetZone = 0;
        requested = false;
    }
}
