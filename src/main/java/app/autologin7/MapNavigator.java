package app.autologin7;

public class MapNavigator {

	static {
		Static.regClass(70);
		cinitclone();
	}

	private static boolean navigating;
	private static long lastNavigateTime;

	public static void dispatch(MapNav.MapNext nav) {
		long now = System.currentTimeMillis();

		if (now - lastNavigateTime < 1000) {
			return;
		}
		if (navigating) {
			return;
		}

		navigating = true;
		lastNavigateTime = now;

		System.out.println("[xmap][info] NextMap: " + nav.toString());

		try {
			switch (nav.type) {
				case 0: // walk to a waypoint leading to the target map
					navigateToMap(nav);
					break;

				case 1: // talk to an NPC and pick menu options
					handleNpcMenu(nav);
					break;

				case 2: // NPC menu followed by a value input
					handleNpcPanel(nav);
					break;

				case 3: // teleport to a fixed position
					handlePosition(nav);
					break;

				case 4: // use a capsule
					handleCapsule(nav);
					break;
			}
		} finally {
			navigating = false;
		}
	}

	public static void resetState() {
		navigating = false;
		lastNavigateTime = 0;
		System.out.println("[xmap][info] Map changed, reset navigator state");
	}

	private static void navigateToMap(MapNav.MapNext nav) {
		Waypoint wp = WaypointRegistry.findByMapId(nav.toMapId);
		if (wp == null) {
			System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + nav.toMapId);
			j.main.GameClient.showMessage("Không tìm thấy waypoint!");
			return;
		}
		navigateToWaypoint(wp);
	}

	private static void handleNpcMenu(MapNav.MapNext nav) {
		if (nav.options == null || nav.options.length < 1) {
			System.out.println("[xmap][err] NpcMenu thiếu info");
			return;
		}

		int npcId = nav.options[0];

		if (npcId == 38) {
			boolean found = false;
			for (int i = 0; i < GameScreen.entities.size(); i++) {
				Entity e = (Entity) GameScreen.entities.elementAt(i);
				if (e.info.id == 38) {
					found = true;
					break;
				}
			}
			if (!found) {
				Waypoint wp;
				if (GameState.currentMapId == 27 || GameState.currentMapId == 29) {
					wp = WaypointRegistry.findByMapId(28);
				} else {
					int randomMap = (System.currentTimeMillis() % 2 == 0) ? 27 : 29;
					wp = WaypointRegistry.findByMapId(randomMap);
				}
				if (wp != null) {
					navigateToWaypoint(wp);
				}
				return;
			}
		}

		ActionSender.get().selectNpc(npcId);
		for (int i = 1; i < nav.options.length; i++) {
			int opt = nav.options[i];
			ActionSender.get().clickNpcOption((short) npcId, (byte) opt);
		}
	}

	private static void handleNpcPanel(MapNav.MapNext nav) {
		if (nav.options == null || nav.options.length < 3) {
			System.out.println("[xmap][err] NpcPanel thiếu info");
			return;
		}

		int npcId = nav.options[0];
		int menuOpt = nav.options[1];
		int zoneValue = nav.options[2];

		ActionSender.get().selectNpc(npcId);
		ActionSender.get().clickNpcOption((short) npcId, (byte) menuOpt);
		ActionSender.get().sendValue(zoneValue);
	}

	private static void handlePosition(MapNav.MapNext nav) {
		if (nav.options == null || nav.options.length < 2) {
			System.out.println("[xmap][err] Position thiếu info");
			return;
		}

		int x = nav.options[0];
		int y = nav.options[1];

		teleport(x, y);
		ActionSender.get().sendMove();
		ActionSender.get().requestMap();
	}

	private static void handleCapsule(MapNav.MapNext nav) {
		if (nav.options == null || nav.options.length < 1) {
			System.out.println("[xmap][err] Capsule thiếu info");
			return;
		}

		if (!WaypointRegistry.hasNormalCapsule() && !WaypointRegistry.hasSpecialCapsule()) {
			System.out.println("[xmap][err] Không có capsule để sử dụng!");
			return;
		}

		int capsuleIndex = nav.options[0];
		System.out.println("[xmap][info] Chọn map thứ " + capsuleIndex + " qua capsule (không hiện UI)");
		ActionSender.get().useCapsule(capsuleIndex);
	}

	private static void teleport(int x, int y) {
		PlayerState.get().x = x;
		PlayerState.get().y = y;
		ActionSender.get().sendMove();

		PlayerState.get().x = x;
		PlayerState.get().y = y + 1;
		ActionSender.get().sendMove();

		PlayerState.get().x = x;
		PlayerState.get().y = y;
		ActionSender.get().sendMove();

		System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
	}

	private static void navigateToWaypoint(Waypoint wp) {
		if (wp == null) {
			System.out.println("[xmap][err] Waypoint null");
			return;
		}

		try {
			int centerX = WaypointRegistry.centerX(wp);
			int centerY = WaypointRegistry.centerY(wp);

			System.out.println("[xmap][info] Waypoint bounds: (" + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
			System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

			teleport(centerX, centerY);

			if (wp.isOffline) {
				System.out.println("[xmap][info] Request OFFLINE map...");
				ActionSender.get().sendMove();
				MenuRefresher.refresh();
				ActionSender.get().requestOfflineMap();
				PlayerState.loadingMap = true;

			} else if (wp.isEnter) {
				System.out.println("[xmap][info] Request ONLINE map...");
				ActionSender.get().sendMove();
				ActionSender.get().requestMap();
				PlayerState.changingMap = true;
				PlayerState.loadingMap = true;
				j.main.GameClient.closeMenu();
				j.main.GameClient.closeDialogs();
				MenuRefresher.refresh();

			} else {
				System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
			}

			System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");

		} catch (Exception e) {
			System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void cinitclone() {
		navigating = false;
		lastNavigateTime = 0L;
	}

	public static void clears() {
		navigating = false;
		lastNavigateTime = 0;
	}
}
