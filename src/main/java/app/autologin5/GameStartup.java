/*
 * Walks the player, one tick at a time, along a list of waypoints to a chosen map, and builds the
 * menus and settings that start that walk. update() is meant to be called repeatedly. It creates
 * the map data loader when there is none and waits until it reports loaded. It then asks
 * MapDataHolder for a path from the current map to targetMapId, issues one PathWalker.navigate per
 * Waypoint, detects arrival, pauses between steps and retries steps that stall. start() resets
 * state and arms the walk, stop() clears it, and handleCommand() routes menu ids to submenus,
 * toggles, the delay dialog or start(). All of this state is static and shared by these methods.
 */
package app.autologin5;

import h.main.MainCanvas;

public class GameStartup {

	private static boolean normalCapsule, specialCapsule, running;
	private static int loadTimeout, stepDelay, targetMapId, stepIndex, retryCount;
	/**
	 * waitingMapData is true from creating the loader until it reports loaded. stepRequested
	 * records that navigate was already issued for the current step, so later ticks do not issue
	 * it again.
	 */
	private static boolean eatChicken, waitingMapData, stepRequested;
	private static int[] eatMapIds; 
	private static MenuForm path;
	/**
	 * All three are epoch milliseconds, and 0 means unset.
	 */
	private static long startDelayUntil, stepStartTime, delayStartTime;

	static {
		Static.regClass(66);
		initDefaults();
	}
	
	public static void update() {
		if (!running)
			return;
		long current = System.currentTimeMillis();
		// start() sets this only when the walk begins on an eat map. It is zeroed once passed so
		// later ticks skip the check.
		if (startDelayUntil > 0) {
			if (current < startDelayUntil)
				return;
			startDelayUntil = 0;
		}
		// A null path means a route is needed. Death and map mismatch also null it, so the next
		// tick replans from wherever the player stands. The loader is kept in those cases, so
		// replanning skips reloading.
		if (path == null) {
			if (MapDataHolder.loader == null) {
				System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
				MapDataHolder.loader = new MapDataLoader();
				MapDataHolder.loader.load();
				MapDataHolder.loader.startLoad();
				waitingMapData = true;
				return;
			}
			if (waitingMapData) {
				if (!MapDataHolder.loader.isLoaded())
					return;
				waitingMapData = false;
				System.out.println("[xmap][dbg] Capsule data đã load xong");
			}
			// An exception from findPath is logged and then handled like a missing route, which
			// stops the walk.
			try {
				path = MapDataHolder.findPath(GameState.currentMap, targetMapId);
				if (path != null) {
					System.out.println("[xmap][dbg] Tìm thấy đường đi:");
					System.out.println(MapDataHolder.formatPath(path));
				}
			} catch (final Exception e) {
				System.out.println("[xmap][err] Lỗi tìm đường đi");
				e.printStackTrace();
			}
			stepIndex = 0;
			if (path == null) {
				System.out.println("[xmap][err] Không tìm thấy đường đi!");
				stop();
				return;
			}
			// Per-step state is reset only when a fresh path is planned. delayStartTime is left
			// alone, so a pending pause carries over.
			stepRequested = false;
			stepStartTime = 0;
			retryCount = 0;
			PathWalker.reset();
		}
		// Running past the last waypoint stops the walk even if the target was not reached, for
		// example after skipped steps.
		if (stepIndex >= path.size()) {
			stop();
			return;
		}
		h.MapNext.Waypoint nav = (h.MapNext.Waypoint) path.elementAt(stepIndex);
		if (GameState.currentMap == nav.from) {
			if (PlayerState.getInstance().isDead()) {
				System.out.println("[xmap][warn] Xmap dừng vì chết!");
				path = null;
			} else if (WaypointLookup.isReady() && !stepRequested) {
				// The arrival branch sets delayStartTime to the moment it advances. For example,
				// with stepDelay 1000, arriving at t=10000 advances at 11000, and this gate then
				// holds navigate until 12000.
				if (delayStartTime > 0 && current - delayStartTime < stepDelay) {
					return;
				}
				System.out.println("[xmap][info] → Executing step " + stepIndex);
				PathWalker.navigate(nav);
				stepRequested = true;
				stepStartTime = current;
				delayStartTime = 0;
			} else if (stepRequested && stepStartTime > 0) {
				// A step counts as stalled when 7000 ms pass after navigate while the player is
				// still on the from map. Clearing stepRequested lets the next tick issue navigate
				// again.
				if (current - stepStartTime > 7000) {
					retryCount++;
					if (PlayerState.isLoadingMap || PlayerState.isChangingMap) {
						System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap="
								+ PlayerState.isLoadingMap + ", ischangingMap=" + PlayerState.isChangingMap + ")");
						PlayerState.isLoadingMap = false;
						PlayerState.isChangingMap = false;
					}
					// The eleventh timeout skips the step: stepIndex advances without the player
					// having moved.
					if (retryCount > 10) {
						System.out.println("[xmap][err] Retry quá 10 lần, skip step " + stepIndex);
						stepIndex++;
						stepRequested = false;
						stepStartTime = 0;
						retryCount = 0;
					} else {
						System.out.println(
								"[xmap][warn] Timeout! Retry step " + stepIndex + " (lần " + retryCount + "/" + 10 + ")");
						stepRequested = false;
						stepStartTime = 0;
					}
				}
			}
		} else if (GameState.currentMap == nav.to) {
			System.out.println("[xmap][info] ✓ Đã đến map " + nav.to);
			if (GameState.currentMap == targetMapId) {
				System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
				stop();
				return;
			}
			boolean isEatMap = false;
			for (int i = 0; i < eatMapIds.length; i++) {
				if (GameState.currentMap == eatMapIds[i]) {
					isEatMap = true;
					break;
				}
			}
			// For example, an eat map with eatChicken on waits 3000 ms, and any other map waits
			// stepDelay.
			int requiredDelay = isEatMap && eatChicken ? 3000 : stepDelay;
			// The first tick after arrival only records the time and returns. Later ticks return
			// until requiredDelay has passed.
			if (delayStartTime == 0) {
				delayStartTime = current;
				if (isEatMap && eatChicken) {
					System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
				} else {
					System.out.println("[xmap][info] Map trung gian, delay " + stepDelay + "ms để load resource");
				}
				return;
			} else if (current - delayStartTime < requiredDelay) {
				return;
			}
			System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
			stepIndex++;
			stepRequested = false;
			stepStartTime = 0;
			retryCount = 0;
			delayStartTime = System.currentTimeMillis();
			PathWalker.reset();
		} else {
			System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMap + ", Expected=" + nav.from);
			path = null;
		}
	}

	/**
	 * Nulling MapDataHolder.loader makes update() rebuild map data on every new walk. Starting on
	 * an eat map with eatChicken on delays the first tick by 3000 ms.
	 */
	public static void start(int mapId) {
		if (running)
			stop();
		GameStartup.targetMapId = mapId;
		path = null;
		stepIndex = 0;
		stepRequested = false;
		delayStartTime = 0;
		retryCount = 0;
		waitingMapData = false;
		MapDataHolder.loader = null;
		startDelayUntil = 0;
		running = true;
		boolean isOnEatMap = false;
		for (int i = 0; i < eatMapIds.length; i++) {
			if (GameState.currentMap == eatMapIds[i]) {
				isOnEatMap = true;
				break;
			}
		}
		if (isOnEatMap && eatChicken) {
			System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
			startDelayUntil = System.currentTimeMillis() + 3000;
		}
	}

	/**
	 * targetMapId -1 is the value isOnRoute treats as having no target.
	 */
	public static void stop() {
		running = false;
		path = null;
		targetMapId = -1;
		stepIndex = 0;
		stepStartTime = 0;
		stepRequested = false;
		delayStartTime = 0;
		retryCount = 0;
		waitingMapData = false;
		MapDataHolder.loader = null;
		startDelayUntil = 0;
	}

	/**
	 * This acts as a toggle: while a walk is running, opening the menu cancels it instead of
	 * showing it. Ids 30001 to 30010 are group ids passed on to showMapGroup.
	 */
	public static void showMenu() {
		if (running) {
			System.out.println("[xmap][info] Đã hủy Xmap!");
			stop();
			return;
		}
		MenuForm menu = new MenuForm("Menu Xmap");
		menu.addElement(new MenuItem("Xayda", 30001, null));
		menu.addElement(new MenuItem("Namek", 30002, null));
		menu.addElement(new MenuItem("Trái Đất", 30003, null));
		menu.addElement(new MenuItem("Nappa", 30004, null));
		menu.addElement(new MenuItem("Yardrat", 30005, null));
		menu.addElement(new MenuItem("Tương Lai", 30006, null));
		menu.addElement(new MenuItem("Cold", 30007, null));
		menu.addElement(new MenuItem("Potaufeu", 30008, null));
		menu.addElement(new MenuItem("Doanh\nTrại", 30009, null));
		menu.addElement(new MenuItem("Khí Gas", 30010, null));
		menu.addElement(new MenuItem("Cài Đặt", 30099, null));
		MainCanvas.display.show(menu);
	}

	public static void handleCommand(int id, Object data) {
		switch (id) {
		case 30001:
			showMapGroup(30001);
			break;
		case 30002:
			showMapGroup(30002);
			break;
		case 30003:
			showMapGroup(30003);
			break;
		case 30004:
			showMapGroup(30004);
			break;
		case 30005:
			showMapGroup(30005);
			break;
		case 30006:
			showMapGroup(30006);
			break;
		case 30007:
			showMapGroup(30007);
			break;
		case 30008:
			showMapGroup(30008);
			break;
		case 30009:
			showMapGroup(30009);
			break;
		case 30010:
			showMapGroup(30010);
			break;
		case 30099:
			showSettings();
			break;
		case 30101:
			normalCapsule = !normalCapsule;
			System.out.println("[xmap][info] Capsule Thường: " + (normalCapsule ? "BẬT" : "TẮT"));
			break;
		case 30102:
			specialCapsule = !specialCapsule;
			break;
		case 30103:
			promptDelay();
			break;
		case 30104:
			applyDelay();
			break;
		case 30105:
			eatChicken = !eatChicken;
			ConfigReader.putInt("xmapEatChicken", eatChicken ? 1 : 0);
			break;
		default:
			// Map items carry 40000 plus the map id, so for example 40005 starts a walk to map 5.
			if (id >= 40000 && id < 50000) {
				int mapId = id - 40000;
				startMap(mapId);
			}
			break;
		}
	}

	private static void startMap(int mapId) {
		start(mapId);
	}

	private static void showMapGroup(int groupId) {
		// An empty group only logs a warning, and no menu is shown.
		int[] mapIds = MapGroups.mapIdsOf(groupId);
		if (mapIds.length == 0) {
			System.out.println("[xmap][warn] Nhóm map trống!");
			return;
		}
		MenuForm menu = new MenuForm("Danh sách Map");
		for (int i = 0; i < mapIds.length; i++) {
			int mapId = mapIds[i];
			// The map id is used directly as an index into GameState.mapNames.
			String mapName = GameState.mapNames[mapId];
			menu.addElement(new MenuItem(mapName, 40000 + mapId, null));
		}
		MainCanvas.display.show(menu);
	}

	private static void showSettings() {
		MenuForm menu = new MenuForm("Cài Đặt Xmap");
		String normalCapsuleText = normalCapsule ? "BẬT" : "TẮT";
		String specialCapsuleText = specialCapsule ? "BẬT" : "TẮT";
		String eatChickenText = eatChicken ? "BẬT" : "TẮT";
		menu.addElement(new MenuItem("Capsule Thường: " + normalCapsuleText, 30101, null));
		menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialCapsuleText, 30102, null));
		menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatChickenText, 30105, null));
		menu.addElement(new MenuItem("Delay: " + stepDelay + "ms", 30103, null));
		MainCanvas.display.show(menu);
	}

	/**
	 * The OK item carries command 30104, which handleCommand routes to applyDelay. The field is
	 * prefilled with the current delay.
	 */
	private static void promptDelay() {
		final InputDialog dialog = new InputDialog();
		dialog.open(
				"Nhập delay (ms):\n500ms = Nhanh\n1000ms = Mặc định\n1500ms = Chậm\n2000ms = Rất chậm\nHiện tại: "
						+ stepDelay + "ms",
				new MenuItem("OK", MainCanvas.commandListener(), 30104, null), 1);
		dialog.textField.setText(String.valueOf(stepDelay));
	}

	/**
	 * The text is read from the dialog stored in MainCanvas.dialog. It is trimmed and accepted
	 * only from 100 to 5000 inclusive, so " 800 " is set and "50" is rejected. Non-numeric text
	 * falls into the NumberFormatException handler. On success the value is persisted, the dialog
	 * is cleared and the menu is refreshed.
	 */
	private static void applyDelay() {
		try {
			InputDialog dialog = (InputDialog) MainCanvas.dialog;
			if (dialog == null || dialog.textField == null) {
				MainCanvas.showMessage("Lỗi: Không thể lấy giá trị!");
				return;
			}
			String text = dialog.textField.getText();
			if (text == null || text.trim().equals("")) {
				MainCanvas.showMessage("Vui lòng nhập giá trị!");
				return;
			}
			int delay = Integer.parseInt(text.trim());
			if (delay < 100 || delay > 5000) {
				MainCanvas.showMessage("Giá trị phải từ 100-5000ms!");
				return;
			}
			stepDelay = delay;
			ConfigReader.putInt("xmapDelay", delay);
			MainCanvas.showMessage("Đã đặt delay: " + delay + "ms\n" + "Đã lưu cài đặt!");
			System.out.println("[xmap][info] Xmap delay set to: " + delay + "ms");
			MainCanvas.dialog = null;
			MenuRefresher.refresh();
		} catch (NumberFormatException e) {
			MainCanvas.showMessage("Vui lòng nhập số hợp lệ!");
		} catch (Exception e) {
			MainCanvas.showMessage("Lỗi: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static boolean isNormalCapsule() {
		return normalCapsule;
	}

	public static boolean isSpecialCapsule() {
		return specialCapsule;
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * Returns true when idle, when there is no target, on any eat map, or on the target itself. It
	 * returns false on every other map during a walk.
	 */
	public static boolean isOnRoute() {
		if (!running) {
			return true;
		}
		if (targetMapId == -1) {
			return true;
		}
		int currentMapId = GameState.currentMap;
		for (int i = 0; i < eatMapIds.length; i++) {
			if (currentMapId == eatMapIds[i]) {
				return true;
			}
		}
		return currentMapId == targetMapId;
	}

	/**
	 * A stored -1 is treated as missing. A missing or out-of-range delay is overwritten with the
	 * current stepDelay. For eatChicken, any stored value other than 1 turns it off.
	 */
	public static void loadSettings() {
		int delay = ConfigReader.getInt("xmapDelay");
		if (delay != -1 && delay >= 100 && delay <= 5000) {
			stepDelay = delay;
		} else {
			ConfigReader.putInt("xmapDelay", stepDelay);
		}
		int eatChickenValue = ConfigReader.getInt("xmapEatChicken");
		if (eatChickenValue != -1) {
			eatChicken = (eatChickenValue == 1);
		} else {
			ConfigReader.putInt("xmapEatChicken", eatChicken ? 1 : 0);
		}
	}

	/**
	 * The static initializer runs this first. Defaults are special capsule on, normal capsule off,
	 * a 1000 ms step delay and eatChicken on.
	 */
	public static void initDefaults() {
		normalCapsule = false;
		specialCapsule = true;
		loadTimeout = 60;
		stepDelay = 1000;
		eatChicken = true;
		eatMapIds = new int[]{21, 22, 23};
		targetMapId = -1;
		path = null;
		stepIndex = 0;
		running = false;
		waitingMapData = false;
		stepStartTime = 0;
		stepRequested = false;
		delayStartTime = 0;
		retryCount = 0;
		startDelayUntil = 0;
	}

	/**
	 * This zeroes or nulls every field instead of restoring defaults. start, update's arrival
	 * branch and isOnRoute read eatMapIds.length, so initDefaults needs to run again before any of
	 * them is used.
	 */
	public static void clears() {
		normalCapsule = false;
		specialCapsule = false;
		loadTimeout = 0;
		stepDelay = 0;
		eatChicken = false;
		eatMapIds = null;
		targetMapId = 0;
		path = null;
		stepIndex = 0;
		running = false;
		waitingMapData = false;
		stepStartTime = 0;
		stepRequested = false;
		delayStartTime = 0;
		retryCount = 0;
		startDelayUntil = 0;
	}
}
