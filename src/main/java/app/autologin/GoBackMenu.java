package app.autologin;

import app.autologin.main.GameClient;

public class GoBackMenu {

	// Trạng thái lưu hiện tại
	private static boolean savingMap = false;
	private static boolean savingPosition = false;
	private static boolean gemRevive = false;

	// Dữ liệu đã lưu
	private static int savedMapId;
	private static int savedZone;
	private static int savedX;
	private static int savedY;

	private static long lastCheckMillis;
	private static long lastMenuMillis;

	public static void tick() {
		// Chỉ hoạt động khi đang lưu map hoặc vị trí
		if (!(savingMap || savingPosition)) return;

		long now = System.currentTimeMillis();
		AccountManager acc = AccountManager.getInstance();

		// Màn hình 14 hoặc hp <= 0
		if (acc.screenState == 14 || acc.hp <= 0) {
			// Có bật hồi sinh
			if (gemRevive) {
				ActionSender.getInstance().sendAutoHeal();
			} else {
				// Không thì gửi yêu cầu, tối đa mỗi 3 giây
				if (now - lastMenuMillis < 3000) return;
				ActionSender.getInstance().sendStatusRequest();
				lastMenuMillis = now;
			}
			return;
		}

		// COOL-DOWN 2s
		if (now - lastCheckMillis < 2000) return;
		lastCheckMillis = now;

		// XMAP đang chạy thì bỏ qua
		if (XmapController.isRunning()) return;

		// 1. Kiểm tra map
		if (GameState.currentMapId != savedMapId) {
			XmapController.start(savedMapId);
			return;
		}

		// 2. Kiểm tra zone
		if (GameState.zone != savedZone) {
			ActionSender.getInstance().sendZoneChange(savedZone);
			return;
		}

		// 3. Kiểm tra vị trí X,Y (nếu có lưu)
		if (savingPosition) {
			// Compares the account target, not a server-reported position.
			if (acc.targetX != savedX || acc.targetY != savedY) {
				teleportTo(savedX, savedY);
				return;
			}
		}
	}

	private static void teleportTo(int x, int y) {
		AccountManager acc = AccountManager.getInstance();
		acc.targetX = x;
		acc.targetY = y;
		ActionSender.getInstance().sendMove();
		acc.targetX = x;
		acc.targetY = y + 1;
		ActionSender.getInstance().sendMove();
		acc.targetX = x;
		acc.targetY = y;
		ActionSender.getInstance().sendMove();
	}

	// ===== TOGGLE LOGIC =====

	// Lưu Map: chỉ lưu MAP + ZONE
	public static void toggleMap() {
		if (!savingMap) {
			// Bật
			savingMap = true;
			// Map and position saving exclude each other. Map saving stores -1 for X/Y so no
			// position is enforced.
			savingPosition = false; // Tắt lưu vị trí

			savedMapId = GameState.currentMapId;
			savedZone = GameState.zone;
			savedX = -1;
			savedY = -1;
		} else {
			// Tắt
			savingMap = false;
		}
		showMenu();
	}

	// Lưu Vị Trí: toggle, luôn tắt lưu Map
	public static void togglePosition() {
		if (!savingPosition) {
			savingPosition = true;
			savingMap = false; // Tắt lưu Map khi bật vị trí

			AccountManager acc = AccountManager.getInstance();
			savedMapId = GameState.currentMapId;
			savedZone = GameState.zone;
			savedX = acc.targetX;
			savedY = acc.targetY;
		} else {
			savingPosition = false;
		}
		showMenu();
	}

	public static void toggleHeal() {
		gemRevive = !gemRevive;
		showMenu();
	}

	// ===== MENU =====

	public static void showMenu() {
		Menu m = new Menu("Go Goback");

		// 1. Lưu Map
		{
			String s = "L\u01b0u Map\n";
			if (savingMap) s += "B\u1eadt\nZone " + savedZone;
			else s += "T\u1eaft";
			// Tags 20211-20213 must match the cases in onMenuClick.
			m.addElement(new MenuItem(s, 20211, null));
		}

		// 2. Lưu Vị Trí
		{
			String s = "L\u01b0u V\u1ecb Tr\u00ed\n";
			if (savingPosition) s += "B\u1eadt\n[" + savedX + "-" + savedY + "]";
			else s += "T\u1eaft";
			m.addElement(new MenuItem(s, 20212, null));
		}

		// 3. Heal
		{
			String s = "H\u1ed3i sinh\nng\u1ecdc\n";
			if (gemRevive) s += "B\u1eadt";
			else s += "T\u1eaft";
			m.addElement(new MenuItem(s, 20213, null));
		}

		GameClient.menuDisplay.show(m);
	}

	public static void onMenuClick(int tag) {
		switch (tag) {
		case 20211: toggleMap(); break;
		case 20212: togglePosition(); break;
		case 20213: toggleHeal(); break;
		}
	}

	public static boolean isSavingMap() {
		return savingMap;
	}
	public static void beginSave() {
		// Same as turning map saving on, but without the menu; it does nothing if already on, so
		// the first saved map and zone are kept.
		if (!savingMap) {
			savingMap = true;
			savingPosition = false;
			savedMapId = GameState.currentMapId;
			savedZone = GameState.zone;
			savedX = -1;
			savedY = -1;
		}
	}
	
	public static void cancelSave() {
		if (savingMap || savingPosition) {
			savingMap = false;
			savingPosition = false;
		}
	}
	
	public static void updateSavedZone() {
		if (savingMap) {
			savedZone = GameState.zone;
		}
	}
	public static void setSavedZone(int zoneId) {
		// In position mode the zone stays fixed at what togglePosition recorded.
		if (savingMap) { // Chỉ lưu khi đang lưu map
			savedZone = zoneId;
		}
	}

	public static void cinitclone() {
		savingMap = false;
		savingPosition = false;
		gemRevive = false;
		savedMapId = -1;
		savedZone = -1;
		savedX = -1;
		savedY = -1;
		lastCheckMillis = 0;
		lastMenuMillis = 0;
	}
	
	public static void clears()
	{
		savingMap = false;
		savingPosition = false;
		gemRevive = false;
		savedMapId = 0;
		savedZone = 0;
		savedX = 0;
		savedY = 0;
		lastCheckMillis = 0;
		lastMenuMillis = 0;
	}
static { Static.regClass(72); cinitclone(); }
}
