/*
 * Keeps the player at a saved map and zone, optionally at a saved position, and can send revives
 * automatically. tick is polled repeatedly. When account.state is 14 or itemCount is at most 0, it
 * sends either a revive every 2 s or a heartbeat every 3 s. Otherwise it corrects at most one of
 * map, zone or position per 2 s tick. Map saving and position saving exclude each other. The
 * toggles redraw the menu, whose item ids are routed back through onMenuClick.
 */
package app.autologin6;

import app.autologin6.main.GameMain;

public class SaveMapController {

	private static boolean mapSaving;
	private static boolean posSaving;
	private static boolean reviveOn;

	private static int savedMapId = -1;
	private static int savedZone  = -1;
	private static int savedX     = -1;
	private static int savedY     = -1;

	private static long lastTickTime;
	private static long lastCheckTime;

	static {
		Static.regClass(72);
		cinitclone();
	}

	
	//check liên tục sau 1 khoảng thời gian
	public static void tick() {
		// Returns early unless some mode is on; reviveOn alone still reaches the revive/heartbeat
		// branch below.
		if (!mapSaving && !posSaving && !reviveOn) return;

	 	long now= System.currentTimeMillis();
		CurrentAccount account = CurrentAccount.getInstance();
 	 	// Ends the tick here in every mode. Revive shares lastTickTime with the travel throttle,
 	 	// while heartbeat uses its own lastCheckTime.
 	 	if(account.state==14|| account.itemCount<=0) {
 	 		if (reviveOn) {
 	 			if (now - lastTickTime < 2000) return;
 	 			ActionSender.instance().sendRevive();
 	 			lastTickTime = now;
 	 		} else {
 	 			if (now - lastCheckTime < 3000) return;
 	 			ActionSender.instance().sendHeartbeat();
 	 			lastCheckTime = now;
 	 		}
 	 		return;
 	 	}
 	 
		// Returns here when only reviveOn is set, because no travel target exists.
		if (!mapSaving && !posSaving) return;
		 if (now - lastTickTime < 2000) return;
		// Stamped before the checks, so a tick that returns early still blocks the next one. For
		// example, acting at 0 ms means nothing happens again until 2000 ms.
		lastTickTime = now;
		// Skips the tick while a map transfer is running, so start is not issued again.
		if(XmapController.isRunning()) return;
		// Fixes only one mismatch per tick, in the order map, zone, then position, and leaves the
		// next step to a later tick.
		if (GameState.currentMapId != savedMapId) {
			XmapController.start(savedMapId);
			return;
		}

		if (GameState.currentZone != savedZone) {
			ActionSender.instance().sendZone(savedZone);
			return;
		}

		// Map-only mode stores -1 coordinates, so this check is limited to position mode.
		if (posSaving && (account.posX != savedX || account.posY != savedY)) {
			moveTo(savedX, savedY);
		}
	}

	/**
	 * Sends three position updates: the target, then y + 1, then the target again. The account is
	 * left at (x, y).
	 */
	private static void moveTo(int x,int y) {
		CurrentAccount a = CurrentAccount.getInstance();
		a.posX = x; a.posY = y;
		ActionSender.instance().sendPosition();
		a.posX = x; a.posY = y + 1;
		ActionSender.instance().sendPosition();
		a.posX = x; a.posY = y;
		ActionSender.instance().sendPosition();
	}

	public static void toggleRevive() {
		reviveOn = !reviveOn;
		showMenu();
	}

	public static void showMenu() {
		// The item ids 20211 to 20213 must match the cases in onMenuClick.
		MenuList menu = new MenuList("Go Goback");

		String s = "Lưu Map\n";
		s+=mapSaving ?"Bật\nZone "+savedZone : "Tắt";
		menu.addElement(new MenuItem(s, 20211, null));

		s= "Lưu Vị Trí\n";
		s+=posSaving ? "Bật\n["+savedX+"-"+savedY+"]" : "Tắt";
		menu.addElement(new MenuItem(s, 20212, null));

		s= "Hồi sinh\nngọc\n";
		s+=reviveOn ? "Bật" : "Tắt";
		menu.addElement(new MenuItem(s, 20213, null));

		GameMain.menuList.show(menu);
	}
	
	public static void onMenuClick(int itemId) {
		switch (itemId) {
		case 20211: toggleMapSave(); break;
		case 20212: togglePositionSave(); break;
		case 20213: toggleRevive(); break;
 		}
	}

	public static boolean isMapSaveOn() { return mapSaving; }
	
	/**
	 * Turning this on disables position saving and captures the current map and zone. Turning it
	 * off keeps the saved values.
	 */
	public static void toggleMapSave() {
		if (!mapSaving) {
			mapSaving = true;
			posSaving = false;
			savedMapId = GameState.currentMapId;
			savedZone = GameState.currentZone;
			savedX = -1;
			savedY = -1;
		} else {
			mapSaving = false;
		}
		showMenu();
	}

	/**
	 * Unlike toggleMapSave, this never turns saving off and does not redraw the menu.
	 */
	public static void startMapSave() {
		if (!mapSaving) {
			mapSaving = true;
			posSaving = false;
			savedMapId = GameState.currentMapId;
			savedZone = GameState.currentZone;
			savedX = -1;
			savedY = -1;
 
		}
	}

	public static void stopSaving() {
		if (mapSaving || posSaving) {
			mapSaving = false;
			posSaving = false;
		}
	}

	/**
	 * Both zone setters apply only in map mode, so position mode keeps its captured zone.
	 */
	public static void updateSavedZone() {
		if (mapSaving) savedZone = GameState.currentZone;
	}

	public static void setSavedZone(int zone) {
		if (mapSaving) savedZone = zone;
	}
	
	public static void togglePositionSave() {
		if (!posSaving) {
			posSaving = true;
			mapSaving = false;
			CurrentAccount acc = CurrentAccount.getInstance();
			savedMapId = GameState.currentMapId;
			savedZone = GameState.currentZone;
			savedX = acc.posX;
			savedY = acc.posY;
		} else {
			posSaving = false;
		}
		showMenu();
 	}

	public static void cinitclone(){
		mapSaving=posSaving=reviveOn=false;
		savedMapId=savedZone=savedX=savedY=-1;
		lastTickTime=lastCheckTime=0;
		
	}

	public static void clears(){
		mapSaving=false;
		posSaving=false;
		reviveOn=false;
		// Unlike cinitclone, which uses -1, this resets the saved target fields to 0.
		savedMapId=0;
		savedZone=0;
		savedX=0;
		savedY=0;
		lastTickTime=0;
		lastCheckTime=0;
	}

}
