package app.autologin7;

public class GobackMenu {
	private static boolean mapSaved;
	private static boolean positionSaved;
	private static boolean reviveEnabled;
	private static int savedMapId;
	private static int savedZone;
	private static int savedX;
	private static int savedY;
	private static long lastActionTime;
	private static long lastRecallTime;

	public static void autoReturn() {
		if (!mapSaved && !positionSaved) {
			return;
		}

		long now = System.currentTimeMillis();
		PlayerState state = PlayerState.get();

		if (state.mode == 14 || state.hp <= 0) {
			if (reviveEnabled) {
				ActionSender.get().sendRevive();
			} else {
				if (now - lastRecallTime >= 3000) {
					ActionSender.get().sendRecall();
					lastRecallTime = now;
				}
			}
			return;
		}

		if (now - lastActionTime < 2000) {
			return;
		}
		lastActionTime = now;

		if (GameStartup.isRunning()) {
			return;
		}

		if (GameState.currentMapId != savedMapId) {
			GameStartup.start(savedMapId);
			return;
		}

		if (GameState.currentZone != savedZone) {
			ActionSender.get().sendValue(savedZone);
			return;
		}

		if (positionSaved) {
			if (state.x != savedX || state.y != savedY) {
				restorePosition(savedX, savedY);
				return;
			}
		}
	}

	private static void restorePosition(int x, int y) {
		PlayerState state = PlayerState.get();
		state.x = x;
		state.y = y;
		ActionSender.get().sendMove();
		state.x = x;
		state.y = y + 1;
		ActionSender.get().sendMove();
		state.x = x;
		state.y = y;
		ActionSender.get().sendMove();
	}

	public static void toggleMapSave() {
		if (!mapSaved) {
			mapSaved = true;
			positionSaved = false;
			savedMapId = GameState.currentMapId;
			savedZone = GameState.currentZone;
			savedX = -1;
			savedY = -1;
		} else {
			mapSaved = false;
		}
		showMenu();
	}

	public static void toggleSavedPosition() {
		if (!positionSaved) {
			positionSaved = true;
			mapSaved = false;
			PlayerState state = PlayerState.get();
			savedMapId = GameState.currentMapId;
			savedZone = GameState.currentZone;
			savedX = state.x;
			savedY = state.y;
		} else {
			positionSaved = false;
		}
		showMenu();
	}

	public static void toggleRevive() {
		reviveEnabled = !reviveEnabled;
		showMenu();
	}

	public static void showMenu() {
		MenuList m = new MenuList("Go Goback");

		String caption = "Lưu Map\n";
		if (mapSaved) {
			caption += "Bật\nZone " + savedZone;
		} else {
			caption += "Tắt";
		}
		m.addElement(new MenuItem(caption, 20211, null));

		caption = "Lưu Vị Trí\n";
		if (positionSaved) {
			caption += "Bật\n[" + savedX + "-" + savedY + "]";
		} else {
			caption += "Tắt";
		}
		m.addElement(new MenuItem(caption, 20212, null));

		caption = "Hồi sinh\nngọc\n";
		if (reviveEnabled) {
			caption += "Bật";
		} else {
			caption += "Tắt";
		}
		m.addElement(new MenuItem(caption, 20213, null));

		j.main.GameClient.menuHost.show(m);
	}

	public static void handleMenuClick(int cmd) {
		switch (cmd) {
			case 20211:
				toggleMapSave();
				break;
			case 20212:
				toggleSavedPosition();
				break;
			case 20213:
				toggleRevive();
				break;
		}
	}

	public static boolean isMapSaved() {
		return mapSaved;
	}

	public static void enableMapSave() {
		if (!mapSaved) {
			mapSaved = true;
			positionSaved = false;
			savedMapId = GameState.currentMapId;
			savedZone = GameState.currentZone;
			savedX = -1;
			savedY = -1;
		}
	}

	public static void disableSaves() {
		if (mapSaved || positionSaved) {
			mapSaved = false;
			positionSaved = false;
		}
	}

	public static void updateSavedZone() {
		if (mapSaved) {
			savedZone = GameState.currentZone;
		}
	}

	public static void setSavedZone(int zone) {
		if (mapSaved) {
			savedZone = zone;
		}
	}

	public static void cinitclone() {
		mapSaved = false;
		positionSaved = false;
		reviveEnabled = false;
		savedMapId = -1;
		savedZone = -1;
		savedX = -1;
		savedY = -1;
		lastActionTime = 0L;
		lastRecallTime = 0L;
	}

	public static void clears() {
		mapSaved = false;
		positionSaved = false;
		reviveEnabled = false;
		savedMapId = 0;
		savedZone = 0;
		savedX = 0;
		savedY = 0;
		lastActionTime = 0L;
		lastRecallTime = 0L;
	}

	static {
		Static.regClass(72);
		cinitclone();
	}
}
