package app.autologin;

public class AutoZoneConfig {

	// ===== Auto chọn zone =====
	private static boolean autoZoneEnabled = false;
	private static int autoZoneInterval = 30; // mặc định 30
	private static long lastCheckMillis = 0;
	private static boolean active = false;
	private static long lastZoneTime = 0;
	
	private static int lastZone = -1;
	private static boolean forced = false;

	public static boolean isRunning() {
		return active || forced;
	}

	// ===== Nạp config =====
	public static void loadConfig() {
		try {
			int v = RecordStore.getInt("auto_zone_enabled");
			// -1 leaves the flag unchanged; any other value except 1 disables it.
			if (v != -1) autoZoneEnabled = (v == 1);

			int interval = RecordStore.getInt("auto_zone_interval");
			// Only 1..999 is accepted; anything else keeps the current interval.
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
		autoZoneInterval = 30; // mặc định 30
		lastCheckMillis = 0;
	
		active = false;
		lastZoneTime = 0;
		lastZone = -1;
		forced = false;
		// Defaults are set first so loaded config values override them.
		loadConfig();
	}
	
	public static void clears()
	{
		// Leaves the interval and lastZone at 0, not the 30 and -1 that cinitclone sets, and does
		// not reload config.
		autoZoneEnabled = false;
		autoZoneInterval = 0;
		lastCheckMillis = 0;
	
		active = false;
		lastZoneTime = 0;
		lastZone = 0;
		forced = false;
	}

	static { Static.regClass(71); cinitclone(); }
}
