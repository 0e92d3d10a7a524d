package app.autologin7;

public class AutoZoneConfig {

	static {
		Static.regClass(71);
		cinitclone();
	}

	private static boolean autoZoneEnabled;
	private static int autoZoneInterval;
	private static long lastCheckTime;
	private static boolean zoneRunning;
	private static long lastToggleTime;
	private static int lastZoneIndex;
	private static boolean zoneForced;

	public static boolean isAutoZoneActive() {
		return zoneRunning || zoneForced;
	}

	public static void loadSettings() {
		try {
			int enabled = ConfigStore.getInt("auto_zone_enabled");
			if (enabled != -1) {
				autoZoneEnabled = (enabled == 1);
			}
			int interval = ConfigStore.getInt("auto_zone_interval");
			if (interval > 0 && interval <= 999) {
				autoZoneInterval = interval;
			}
		} catch (Exception e) {
			autoZoneEnabled = false;
			autoZoneInterval = 30;
		}
	}

	public static void cinitclone() {
		autoZoneEnabled = false;
		autoZoneInterval = 30;
		lastCheckTime = 0L;
		zoneRunning = false;
		lastToggleTime = 0L;
		lastZoneIndex = -1;
		zoneForced = false;
		loadSettings();
	}

	public static void clears() {
		autoZoneEnabled = false;
		autoZoneInterval = 0;
		lastCheckTime = 0L;
		zoneRunning = false;
		lastToggleTime = 0L;
		lastZoneIndex = 0;
		zoneForced = false;
	}
}
