/*
 * Holds the static settings and run flags for an automatic zone feature. The static initializer
 * registers the class, then cinitclone resets every field to its defaults and reloads the saved
 * preferences. isRunning reports whether either the map run or the position run is active. clears
 * zeroes everything, including intervalSec and lastIndex.
 */
package app.autologin6;

public class AutoZoneConfig {

	/** Bật/tắt tính năng. */
	private static boolean enabled;
	/** Khoảng cách giữa 2 lần chạy (giây). */
	private static int intervalSec;
	private static long lastTime;

	private static boolean mapRunning;
	private static long lastRunTime;
 	private static int lastIndex;

	private static boolean posRunning;

	static {
		Static.regClass(71);
		cinitclone();
	}

	public static boolean isRunning() {
		return mapRunning || posRunning;
	}

	/** Nạp các cài đặt đã lưu. */
	public static void loadSettings() {
		try {
			int en = Prefs.getInt("auto_zone_enabled");
			// A stored value of -1 leaves the default untouched; 1 enables the feature and any
			// other value disables it.
			if (en != -1) enabled = (en == 1);
			
			int interval = Prefs.getInt("auto_zone_interval");
			// Only values 1 to 999 are accepted, so a stored 0 or 1000 keeps the current interval,
			// which is 30 after cinitclone.
			if (interval > 0 && interval <= 999) intervalSec = interval;
			
		} catch (Exception e) {
			enabled = false;
			intervalSec = 30;
		}
	}
 

	public static void cinitclone() {
		enabled = false;
		intervalSec = 30;
		lastTime = 0;

		mapRunning = false;
		lastRunTime = 0;
		lastIndex = -1;

		posRunning = false;

		loadSettings(); // nạp lại các pref đã lưu
	}

	/**
	 * Xóa các biến runtime về mặc định.
	 */
	public static void clears() {
		enabled = false;
		intervalSec = 0;
		lastTime = 0;

		mapRunning = false;
		lastRunTime = 0;
		lastIndex = 0;

		posRunning = false;
	}
}
