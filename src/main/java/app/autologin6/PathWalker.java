/*
 * Carries out one route step for each call to dispatch, chosen by the step's type. Gate steps find
 * the gate to the destination and move onto it. NPC steps send an NPC selection and menu options
 * taken from targetIds. Position steps move to the given coordinates and ask for the online map,
 * and capsule steps send the capsule index. Handlers only send requests and never wait for the map
 * to change. XmapController calls reset when it builds a route or advances a step, which clears
 * the 1000ms debounce.
 */
package app.autologin6;

import app.autologin6.main.GameMain;

/**
 * Xử lý các loại chuyển map:
 * - Chuyển map qua waypoint (type 0): teleport đến waypoint rồi request chuyển map
 * - NPC menu (type 1)
 * - NPC panel (type 2)
 * - Teleport theo tọa độ (type 3)
 * - Capsule (type 4)
 */
public class PathWalker {

	/**
	 * Set for the length of one dispatch and cleared in its finally block, so it only turns away a
	 * call made while another dispatch is still running.
	 */
	private static boolean requesting = false;
	/**
	 * Time in ms of the last accepted dispatch. At 0 the 1000ms check always passes, because the
	 * difference from the clock is huge.
	 */
	private static long lastRequestTime = 0;

	static {
		Static.regClass(70);
		cinitclone();
	}

	/**
	 * Dispatch thủ công, không sleep.
	 * Debounce 1s.
	 */
	public static void dispatch(MapNextTypes.Waypoint w) {
		long now = System.currentTimeMillis();
		// With lastRequestTime at 5000, a call at 5600 returns here and a call at 6000 goes
		// through. A rejected call does not move the window.
		if (now - lastRequestTime < 1000) return;
		if (requesting) return; // đang request khác thì bỏ qua
		requesting = true;
		lastRequestTime = now;

		System.out.println("[xmap][info] NextMap: " + w.toString());
		try {
			// A type outside 0 to 4 matches no case and sends nothing, but it still starts the
			// 1000ms window.
			switch (w.type) {

				
				case 0:     navigateToMap(w);  break;

				case 1:
					handleNpcMenu(w);
					break;

				case 2:
					handleNpcPanel(w);
					break;

				case 3:
					handlePosition(w);
					break;
					
				case 4:
					handleCapsule(w);
					break;
			}
		} finally {
			requesting = false;
		}
	}

	/** Reset state khi đổi map thật. */
	public static void reset() {
		// Zeroing lastRequestTime lets the next dispatch go out at once instead of waiting out the
		// debounce.
		requesting = false;
		lastRequestTime = 0;
		System.out.println("[xmap][info] Map changed, reset navigator state");
	}

	// ========== TYPE 0: WAYPOINT ĐẾN MAP ==========
	private static void navigateToMap(MapNextTypes.Waypoint w) {
		// Tìm waypoint dẫn đến map đích
		Waypoint wp = AutoModeChecker.findWaypoint(w.toId);
		// With no matching gate on this map nothing is sent. XmapController still marks the step
		// sent, so it is retried only after its 7000ms timeout.
		if (wp == null) {
			System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + w.toId);
			GameMain.showMessage("Không tìm thấy waypoint!");
			return;
		}
		// Teleport và request map change
		requestMapChange(wp);
	}

	// ========== TYPE 1: NPC MENU ==========
	private static void handleNpcMenu(MapNextTypes.Waypoint w) {
		// targetIds[0] is the NPC id, and targetIds[1] onward are the menu options, sent in order.
		if (w.targetIds == null || w.targetIds.length < 1) {
			System.out.println("[xmap][err] NpcMenu thiếu info");
			return;
		}
		int npcId = w.targetIds[0];

		// For NPC 38 the handler first looks through ChatPanel.entities for an entity whose
		// info.id matches. When none is there, it moves to another map instead of talking.
		if (npcId == 38) {
			boolean npc38Inmap = false;
			for (int i = 0; i < ChatPanel.entities.size(); i++) {
				Entity e = (Entity) ChatPanel.entities.elementAt(i);
				if (e.info.id == npcId) { npc38Inmap = true; break; }
			}
			if (!npc38Inmap) {
				// NPC 38 không có trong map: đi qua map 27/28/29 để tìm
				Waypoint detour;
				// From map 27 or 29 the detour goes toward 28. From any other map it picks 27 or
				// 29 by whether the current millisecond count is even. If no gate to the chosen
				// map exists here, nothing is sent.
				if (GameState.currentMapId == 27 || GameState.currentMapId == 29) 
					detour = AutoModeChecker.findWaypoint(28);
				else detour = AutoModeChecker.findWaypoint(System.currentTimeMillis()%2==0?27:29); 
				if (detour != null) {
					requestMapChange(detour);
				}
				return;
			}
		}

 
			// This is reached only when the NPC is not 38 or was found on the map; the detour path
			// has already returned.
			ActionSender.instance().selectNpc(npcId);

		
		// Gửi các option chọn trong menu (từ targetIds[1..n])
		for (int i = 1; i < w.targetIds.length; i++) {
			// The casts keep the low 16 bits of the id and the low 8 bits of each option, so an
			// option of 200 goes out as a negative byte.
			int option = w.targetIds[i];
			ActionSender.instance().chooseNpcOption((short)npcId, (byte)option);
		}
	}
	
	// ========== TYPE 2: NPC PANEL ==========
	private static void handleNpcPanel(MapNextTypes.Waypoint w) {
		// A panel step needs three ids, in the order NPC, option and zone index. With fewer,
		// nothing is sent.
		if (w.targetIds == null || w.targetIds.length < 3) {
			System.out.println("[xmap][err] NpcPanel thiếu info");
			return;
		}

		int npcId = w.targetIds[0];
		int option = w.targetIds[1];
		int zoneIndex = w.targetIds[2];

 
			// Chọn NPC theo ID
			ActionSender.instance().selectNpc(npcId);
			
			// Chọn option của NPC
			ActionSender.instance().chooseNpcOption((short)npcId, (byte)option);
			
			//  Chọn zone
			ActionSender.instance().sendZone(zoneIndex);
		
	}
	
	// ========== TYPE 3: TỌA ĐỘ ==========
	private static void handlePosition(MapNextTypes.Waypoint w) {
		if (w.targetIds == null || w.targetIds.length < 2) {
			System.out.println("[xmap][err] Position thiếu info");
			return;
		}

		int x = w.targetIds[0];
		int y = w.targetIds[1];
		teleport(x,y);
		// Gửi vị trí rồi request vào map
		ActionSender.instance().sendPosition();
		// teleport has already sent the position three times, and one more send goes out here
		// before the online-map request.
		ActionSender.instance().requestOnlineMap();
		 
	}
	
	// ========== TYPE 4: CAPSULE ==========
	private static void handleCapsule(MapNextTypes.Waypoint w) {
		// The capsule check below accepts either kind of capsule, whichever xmap option added the
		// link.
		if (w.targetIds == null || w.targetIds.length < 1) {
			System.out.println("[xmap][err] Capsule thiếu info");
			return;
		}
		
		// Kiểm tra có capsule không
		if (!AutoModeChecker.hasNormalCapsule() && !AutoModeChecker.hasSpecialCapsule()) {
			System.out.println("[xmap][err] Không có capsule để sử dụng!");
			return;
		}
		
		// Lấy vị trí map trong capsule
		int mapIndex = w.targetIds[0];
		
		// mapIndex is the capsule list index that MapData.startLoading stored as targetIds[0] when
		// it built this link.
		System.out.println("[xmap][info] Chọn map thứ " + mapIndex + " qua capsule (không hiện UI)");
		
		// Gửi trực tiếp packet chọn map (không cần mở UI)
		ActionSender.instance().sendCapsuleMap(mapIndex);
	}
	
	
	/**
	 * Sets the player's position fields to (x, y), then (x, y+1), then (x, y) again, sending after
	 * each, so the player ends at (x, y) and the middle send differs from the two around it.
	 */
	private static void teleport(int x,int y) {
		// Đảm bảo đến đúng vị trí (gửi 3 lần)
		CurrentAccount.getInstance().posX = x;
		CurrentAccount.getInstance().posY = y;
		ActionSender.instance().sendPosition();
		
		CurrentAccount.getInstance().posX = x;
		CurrentAccount.getInstance().posY = y+1; 
		ActionSender.instance().sendPosition();
		
		CurrentAccount.getInstance().posX = x;
		CurrentAccount.getInstance().posY = y;
		ActionSender.instance().sendPosition();
		
		System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
	}
	
	// ========== CHUYỂN MAP QUA WAYPOINT ==========
	
	/**
	 * Request chuyển map:
	 * 1. Teleport đến vị trí waypoint
	 * 2. Gửi request vào map offline/online tùy loại waypoint
	 */
	private static void requestMapChange(Waypoint wp) {
		if (wp == null) {
			System.out.println("[xmap][err] Waypoint null");
			return;
		}
		
		try {
			// Lấy tọa độ teleport của waypoint
			int targetX = AutoModeChecker.getTeleportX(wp);
			int targetY = AutoModeChecker.getTeleportY(wp);
			
			System.out.println("[xmap][info] Waypoint bounds: (" + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
			System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);
			
			// Teleport đến waypoint (chuẩn bị cho chuyển map)
			teleport(targetX, targetY);
			
			// Offline takes precedence when a gate has both isOffline and isEnter set.
			if (wp.isOffline) {
				// Waypoint OFFLINE - vào map offline
				System.out.println("[xmap][info] Request OFFLINE map...");
				ActionSender.instance().sendPosition();

				GameLoop.reset();
				ActionSender.instance().requestOfflineMap();
			 	// Raising isLoadingMap after the request makes AutoModeChecker.isReady return
			 	// false. XmapController then sends no further step until the flag clears or its
			 	// 7000ms timeout forces it off.
			 	CurrentAccount.isLoadingMap=true;
			} else if (wp.isEnter) {
				// Waypoint ENTER (cổng vào) - vào map online
				System.out.println("[xmap][info] Request ONLINE map...");
				
				ActionSender.instance().sendPosition();

				ActionSender.instance().requestOnlineMap();
			 	// Both flags are raised here, and either one alone is enough to hold off the next
			 	// step in XmapController.
			 	CurrentAccount.isChangingMap=true;
			 	CurrentAccount.isLoadingMap=true;
			 	GameMain.openChat();
			 	GameMain.closeChat();
			 	GameLoop.reset();
			} else {//waypoint thường

				
				// A gate that is neither offline nor enter gets only the three position sends from
				// teleport, and no map request follows.
				System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
			}
			
			System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");
			
		} catch (Exception e) {
			// Any exception from the sends or state changes is logged and swallowed, so dispatch
			// returns normally and the controller still counts the step as sent.
			System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
			e.printStackTrace();
		}
	}


 
	/**
	 * The static block calls this when the class loads. It sets the same values that the field
	 * declarations already give.
	 */
	public static void cinitclone() {
		requesting = false;
		lastRequestTime = 0;
	}

	/**
	 * Xóa các biến runtime về mặc định.
	 */
	public static void clears() {
		requesting = false;
		lastRequestTime = 0;
	}

 

}
