package app.settings;

/**
 * AutoZone: Tự động chuyển map theo interval
 */
public class AutoZone {
    
    // ================================
    // Fields
    // ================================
    private static boolean autoZoneEnabled = false;
    private static int autoZoneInterval = 30;
    private static long lastZoneTime = 0;
    
    // ================================
    // Chạy chuyển map
    // ================================

    private static boolean zoneActive = false;
    private static long zoneStartTime = 0;
    private static int zoneIndex = -1;
    
    private static boolean zoneFlag = false;

    static {
        Static.regClass(71);
        cinitclone();
    }
    
    public static boolean isZoneRunning() {
        return zoneActive || zoneFlag;
    }
    
    // ================================
    // Settings
    // ================================
    
    /**
     * Load settings từ storage
     */
    public static void loadSettings() {
        try {
            int enabled = Storage.loadInt("auto_zone_enabled");
            if (enabled != -1) {
                autoZoneEnabled = (enabled == 1);
            }
            
            int interval = Storage.loadInt("auto_zone_interval");
            if (interval > 0 && interval <= 999) {
                autoZoneInterval = interval;
            }
            
        } catch (Exception e) {
            autoZoneEnabled = false;
            autoZoneInterval = 30;
        }
    }
    
    /**
     * Khởi tạo static fields
     */
    public static void cinitclone() {
        autoZoneEnabled = false;
        autoZoneInterval = 30;
        lastZoneTime = 0;
        zoneActive = false;
        zoneStartTime = 0;
        zoneIndex = -1;
        zoneFlag = false;
        
        // Load settings
        loadSettings();
    }
    
    /**
     * Dọn dẹp static fields
     */
    public static void clears() {
        autoZoneEnabled = false;
        autoZoneInterval = 0;
        lastZoneTime = 0;
        zoneActive = false;
        zoneStartTime = 0;
        zoneIndex = 0;
        zoneFlag = false;
    }
}
