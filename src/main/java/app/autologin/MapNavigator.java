package app.autologin;

import app.autologin.main.GameClient;

public class MapNavigator {

	private static boolean busy = false;
	private static long lastRunMillis = 0;

	public static void handle(MapNextModel.MapNext nx) {
		long now = System.currentTimeMillis();
		// Calls within 1000 ms of the last accepted one are dropped: accepted at 5000, a call at
		// 5999 returns and one at 6000 runs.
		if (now - lastRunMillis < 1000) {
			return; 
		}
	
		if (busy) {
			return; 
		}

		// The timestamp is taken before the work, so a step that fails or returns early still
		// blocks the next call for a full second.
		busy = true;
		lastRunMillis = now;

		System.out.println("[xmap][info] NextMap: " + nx.toString());

		try {
			switch (nx.type) {
				case 0:   // Waypoint
					requestWaypoint(nx);
					break;
				case 1:   // NpcMenu
					requestNpcMenu(nx);
					break;
				case 2:   // NpcPanel
					requestNpcPanel(nx);
					break;
				case 3:   // Position
					requestPosition(nx);
					break;
				case 4:   // Capsule
					requestCapsule(nx);
					break;
			}
		} finally {
			// Cleared in finally so an exception from a request cannot leave the navigator stuck
			// busy. An unknown type does nothing but still uses up the one-second slot.
			busy = false;
		}
	}

	public static void resetState() {
		busy = false;
		// Zeroing the timestamp lets the first call after a map change run at once.
		lastRunMillis = 0;
		System.out.println("[xmap][info] Map changed, reset navigator state");
	}
	// ===== Waypoint (chuyển map thông qua waypoint trên map) =====
	private static void requestWaypoint(MapNextModel.MapNext nx) {
		// Lấy toId từ nx
		int targetMapId = nx.toId; // ID map đích
		
		// Tìm waypoint
		Waypoint wp = WaypointRegistry.findWaypoint(targetMapId);
		
		if (wp == null) {
			System.out.println("[xmap][err] Kh\u00f4ng t\u00ecm th\u1ea5y waypoint \u0111\u1ebfn map " + targetMapId);
			GameClient.showMessage("Kh\u00f4ng t\u00ecm th\u1ea5y waypoint!");
			return;
		}
		
		navigateTo(wp);
	}

	// ===== NpcMenu =====
	// ids[0] = templateId, ids[...] = optionMenu
	private static void requestNpcMenu(MapNextModel.MapNext nx) {
		if (nx.ids == null || nx.ids.length < 1) {
			System.out.println("[xmap][err] NpcMenu thi\u1ebfu info");
			return;
		}
		
		int npcId = nx.ids[0];
		if (npcId == 38) {
			boolean npcPresent = false;
			for (int bi = 0; bi < GameScreen.entities.size(); bi++) {
				Entity e = (Entity) GameScreen.entities.elementAt(bi);
				if (e.info.templateId == npcId) {
					npcPresent = true;
					break;
				}
			}
			
			// NPC 38 không có trên map: đi qua waypoint sang map 27/29 (hoặc 28)
			if (!npcPresent) {
				// With NPC 38 absent, no NPC packet is sent and a later call retries. Off maps
				// 27/29 the target alternates by clock parity; on 27 or 29 it goes to 28.
				Waypoint detour = null;
				if (GameState.currentMapId != 27 && GameState.currentMapId != 29) {
					detour = WaypointRegistry.findWaypoint(System.currentTimeMillis() % 2L == 0 ? 27 : 29);
				} else {
					detour = WaypointRegistry.findWaypoint(28);
				}
				if (detour != null) {
					navigateTo(detour);
				}
				return; 
			}
		}
		
		ActionSender.getInstance().sendNpcTarget(npcId);

		// Options go out in array order. Each is cast to byte, so values above 127 wrap, e.g. 200
		// becomes -56.
		for (int i = 1; i < nx.ids.length; i++) {
			int option = nx.ids[i];
			ActionSender.getInstance().sendNpcOption((short) npcId, (byte) option);
		}

	}

	// ===== NpcPanel =====
	// ids[0] = npcId, ids[1] = optionMenu, ids[2] = actId
	private static void requestNpcPanel(MapNextModel.MapNext nx) {
		if (nx.ids == null || nx.ids.length < 3) {
			System.out.println("[xmap][err] NpcPanel thi\u1ebfu info");
			return;
		}
		
		int npcId = nx.ids[0];
		int optMenu = nx.ids[1];
		int actId = nx.ids[2];

		ActionSender.getInstance().sendNpcTarget(npcId);

		ActionSender.getInstance().sendNpcOption((short) npcId, (byte) optMenu);

		ActionSender.getInstance().sendZoneChange(actId);
	}

	// ===== Position (dịch chuyển đến vị trí rồi yêu cầu chuyển map) =====
	// ids[0] = X, ids[1] = Y
	private static void requestPosition(MapNextModel.MapNext nx) {
		if (nx.ids == null || nx.ids.length < 2) {
			System.out.println("[xmap][err] Position thi\u1ebfu info");
			return;
		}
		
		int x = nx.ids[0];
		int y = nx.ids[1];

		teleport(x, y);

		// The position must be set before the map request goes out.
		ActionSender.getInstance().sendMove();

		ActionSender.getInstance().sendMapRequest();
	}
	
	// ===== Capsule (chọn map bằng capsule, không hiện UI) =====
	// ids[0] = mapIndex
	private static void requestCapsule(MapNextModel.MapNext nx) {
		if (nx.ids == null || nx.ids.length < 1) {
			System.out.println("[xmap][err] Capsule thi\u1ebfu info");
			return;
		}
		
		if (!WaypointRegistry.hasCapsule() && !WaypointRegistry.hasSpecialCapsule()) {
			System.out.println("[xmap][err] Kh\u00f4ng c\u00f3 capsule \u0111\u1ec3 s\u1eed d\u1ee5ng!");
			return;
		}
		
		int mapIndex = nx.ids[0];
		System.out.println("[xmap][info] Ch\u1ecdn map th\u1ee9 " + mapIndex + " qua capsule (kh\u00f4ng hi\u1ec7n UI)");
		// mapIndex is passed on without a range check.
		ActionSender.getInstance().sendCapsuleUse(mapIndex);
	}

	// ===== Helper =====
	private static void teleport(int targetX, int targetY) {
		AccountManager.getInstance().targetX = targetX;
		AccountManager.getInstance().targetY = targetY;
		// Sends three moves: (x, y), (x, y+1), then (x, y) again. The account target ends at the
		// requested point, e.g. (100, 200) -> (100, 201) -> (100, 200).
		ActionSender.getInstance().sendMove();
		AccountManager.getInstance().targetX = targetX;
		AccountManager.getInstance().targetY = targetY + 1;
		ActionSender.getInstance().sendMove();
		AccountManager.getInstance().targetX = targetX;
		AccountManager.getInstance().targetY = targetY;
		ActionSender.getInstance().sendMove();
		
		System.out.println("[xmap][info] Teleported to (" + targetX + ", " + targetY + ")");
	}

	private static void navigateTo(Waypoint wp) {
		if (wp == null) {
			System.out.println("[xmap][err] Waypoint null");
			return;
		}
		
		try {
			// Tọa độ target
			int targetX = WaypointRegistry.getTargetX(wp);
			int targetY = WaypointRegistry.getTargetY(wp);
			
			System.out.println("[xmap][info] Waypoint bounds: (" + 
				wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
			System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.enter + 
				", isOffline=" + wp.offline);
			
			// Teleport đến vị trí waypoint
			teleport(targetX, targetY);

			// Offline is checked first, so a waypoint flagged both offline and enter takes the
			// offline path. A plain waypoint only teleports, and the final log line still prints.
			if (wp.offline) {
				// -- OFFLINE MAP --
				System.out.println("[xmap][info] Request OFFLINE map...");
				
				// 1. Gửi tín hiệu di chuyển
				ActionSender.getInstance().sendMove();
				
				// 2. Refresh
				SpeedRefresher.refresh();
				
				// 3. Gửi gói tin chuyển map
				ActionSender.getInstance().sendOfflineMapRequest();
				
				AccountManager.isLoadingMap = true;
			} else if (wp.enter) {
				// -- ONLINE MAP ENTER --
				System.out.println("[xmap][info] Request ONLINE map...");
				
				ActionSender.getInstance().sendMove();
				ActionSender.getInstance().sendMapRequest();
				
				// Only the online path sets ischangingMap and closes dialogs; both paths set
				// isLoadingMap.
				AccountManager.ischangingMap = true;
				AccountManager.isLoadingMap = true;
				
				GameClient.closeDialogs();
				GameClient.resetView();
				
				SpeedRefresher.refresh();
			} else {
				System.out.println("[xmap][info] Normal waypoint, player \u0111\u00e3 tele \u0111\u1ebfn");
			}
			
			System.out.println("[xmap][info] \u0110\u00e3 request chuy\u1ec3n map (KH\u00d4NG click waypoint)");
			
		} catch (Exception e) {
			System.out.println("[xmap][err] L\u1ed7i request chuy\u1ec3n map: " + e.getMessage());
			e.printStackTrace();
		}
	}
	

	public static void cinitclone() {
		busy = false;
		lastRunMillis = 0;
	}
	
	public static void clears()
	{
		busy = false;
		lastRunMillis = 0;
	}

static { Static.regClass(70); cinitclone(); }
}
