package unnamed;

public class AutoZoneConfig {

    private static boolean autoZoneEnabled = false;
    private static int autoZoneInterval = 30;
    private static long lastAutoZoneTime = 0;
    private static boolean zoneStarted = false;
    private static long lastZoneStartTime = 0;
    private static int zoneIndex = -1;
    private static boolean zoneOverride = false;

    public static boolean isRunning() {
        return zoneStarted || zoneOverride;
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

        } catch (Exception e) {
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }
    
    public static void cinitclone(){
    	autoZoneEnabled = false;
    	autoZoneInterval = 30;
    	lastAutoZoneTime = 0;
    	zoneStarted = false;
    	lastZoneStartTime = 0;
    	zoneIndex = -1;
    	zoneOverride = false;
    	loadConfig();
    }
    public static void clears() {
    	autoZoneEnabled = false;
    	autoZoneInterval = 0;
    	lastAutoZoneTime = 0;
    	zoneStarted = false;
    	lastZoneStartTime = 0;
    	zoneIndex = 0;
    	zoneOverride = false;
    }
    
    static {
    	Static.regClass(71);
    	cinitclone();
    }
}
