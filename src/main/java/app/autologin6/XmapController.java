/*
 * Drives travel to a chosen map one step per update tick and builds the xmap menus whose actions
 * feed it. start records the target and discards the map data. update then builds MapData,
 * searches a route, dispatches each step through PathWalker, and waits for arrival and a delay. A
 * step that times out is retried, and a route is re-planned when the player lands off it or dies.
 * Menu ids map to group lists (30001..30010), settings (30099..30105) and targets (40000 plus the
 * map id). initDefaults must run before update, start or isMapAllowed.
 */
package app.autologin6;

import app.autologin6.main.GameMain;

public class XmapController {
	// Settings
	private static boolean capsuleNormal;
	private static boolean capsuleSpecial;
	private static int loadTimeoutSec;
	/**
	 * Milliseconds held after each advance before the next step is sent. initDefaults sets it to
	 * 1000.
	 */
	private static int delayMs;
	/**
	 * When on, arriving at or starting on a home map waits 3000ms instead of delayMs.
	 */
	private static boolean eatChicken;
	
	/**
	 * Maps 21, 22 and 23 after initDefaults. They get the longer wait, and isMapAllowed always
	 * allows them.
	 */
	private static int[] homeMapIds;
	/**
	 * -1 means no target. stop and initDefaults set it, and isMapAllowed then restricts nothing.
	 */
	private static int targetMapId;

	// Route state
	private static MenuList route;
	/**
	 * Position in route of the step being worked on. It is set to 0 whenever a route is built.
	 */
	private static int stepIndex;
	private static boolean running;
	/**
	 * True from building MapData until its isReady first reports true.
	 */
	private static boolean loadingMap;
	/**
	 * Time the current step was sent, used for the 7000ms timeout; 0 while no step is out.
	 */
	private static long stepStartTime;
	private static boolean stepSent;
	/**
	 * Shared by two waits: the pause after arriving at a step's destination and the hold before
	 * the next step is sent.
	 */
	private static long delayStartTime;
	/**
	 * Number of timeouts of the current step so far. It resets when the step advances or is
	 * skipped.
	 */
	private static int retryCount;
	private static long waitUntil; 
	
	/**
	 * Runs once per tick. Each call returns early while anything is pending, so a trip spans many
	 * ticks and at most one step is sent per call.
	 */
	public static void update() {
		if (!running) return;
		long current = System.currentTimeMillis();
		
		// waitUntil is nonzero only when start() began on a home map, and 0 means no hold.
		if (waitUntil > 0) {
			if (current < waitUntil) return;
						// Clearing it means the start hold is checked only once per start.
						waitUntil = 0;
		}
		
		if (route == null) {
			// Map data is built on the first tick and loaded in the background. This returns so
			// path search waits until isReady() reports true.
			if (XmapDataStore.mapData == null) {
				System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
				
				
				// load reads the link rows, and startLoading adds capsule links that leave the map
				// the player is on now. startLoading sets the ready flag before it returns, so the
				// readiness check on the next tick passes at once.
				XmapDataStore.mapData = new MapData();
				XmapDataStore.mapData.load();
				XmapDataStore.mapData.startLoading();
				loadingMap = true;
				return;
			}
			
			
			if (loadingMap) {
				
				if (!XmapDataStore.mapData.isReady()) return;
				loadingMap = false;
				System.out.println("[xmap][dbg] Capsule data đã load xong");
			}
			
			
			try {
				// If the search throws, route stays null and the check below stops travel.
				route = XmapDataStore.findPath(GameState.currentMapId, targetMapId);
				if (route != null) {
					System.out.println("[xmap][dbg] Tìm thấy đường đi:");
					System.out.println(XmapDataStore.describePath(route));
				}
			} catch (Exception e) {
				System.out.println("[xmap][err] Lỗi tìm đường đi");
				e.printStackTrace();
			}
			
			stepIndex = 0;
			if (route == null) {
				System.out.println("[xmap][err] Không tìm thấy đường đi!");
				stop();
				return;
			}
			stepSent = false;
			stepStartTime = 0;
			retryCount = 0;
			// Clearing PathWalker's debounce lets the first step go out on this same tick when
			// nothing else holds it back.
			PathWalker.reset();
		}
		
		
		// The route ran out without reaching the target map, so travel stops.
		if (stepIndex >= route.size()) {
			stop();
			return;
		}
		
		MapNextTypes.Waypoint step = (MapNextTypes.Waypoint) route.elementAt(stepIndex);
		
		
		// Once the player leaves the step's source map, they have either arrived at its
		// destination or drifted elsewhere. Drifting drops the route so the next tick re-plans
		// from the current map.
		if (GameState.currentMapId != step.fromId) {
			
			if (GameState.currentMapId == step.toId) {
							System.out.println("[xmap][info] ✓ Đã đến map " + step.toId);
				
				
				if (GameState.currentMapId == targetMapId) {
					System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
					stop();
					return;
				}
				
				
				boolean isHomeMap = false;
				for (int i = 0; i < homeMapIds.length; i++) {
					if (GameState.currentMapId == homeMapIds[i]) {
						isHomeMap = true;
						break;
					}
				}
				
				// A home map with eatChicken on waits a fixed 3000ms. Every other map waits
				// delayMs.
				int waitTime = (isHomeMap && eatChicken) ? 3000 : delayMs;
				// The first tick on arrival only starts the delay timer and returns, and later
				// ticks wait out waitTime. The timer is not cleared here, so a nonzero value is
				// what marks the delay as started.
				if (delayStartTime == 0) {
					// Example: with delayMs 1000 and arrival at t=5000, ticks up to t=5999 return
					// at the check below, and the step advances on the first tick at or after
					// 6000.
					delayStartTime = current;
					if (isHomeMap && eatChicken) {
						System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
					} else {
						System.out.println("[xmap][info] Map trung gian, delay " + delayMs + "ms để load resource");
					}
					return;
				}
				
				if (current - delayStartTime < waitTime) return;
				
				
				System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
				// The next tick compares the player's map with the next step's fromId. For a
				// connected route, that is the map just reached.
				stepIndex++;
				stepSent = false;
				stepStartTime = 0;
				retryCount = 0;
				// This restamps the timer instead of zeroing it, so the dispatch check below holds
				// the next step back another delayMs. With the default 1000ms, leaving a home map
				// waits 3000 + 1000ms.
				delayStartTime = System.currentTimeMillis();
				// Clearing PathWalker's debounce leaves delayStartTime as the only hold on the
				// next step.
				PathWalker.reset();
				return;
			} else {
											System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId + ", Expected=" + step.fromId);
				// mapData is kept, so the next tick searches again at once without rebuilding it.
				// The capsule links in it still leave from the map where it was built.
				route = null;
				return;
			}
		}
		
		
		// On death the route is dropped but running stays true, so travel re-plans from wherever
		// the player ends up.
		if (CurrentAccount.get().isDead()) {
			System.out.println("[xmap][warn] Xmap dừng vì chết!");
			route = null;
			return;
		}
		
		
		// A step is sent only while no map load or change is pending. stepSent keeps it from being
		// sent again on every tick.
		if (AutoModeChecker.isReady() && !stepSent) {
			
			// A step is sent only after delayMs has passed since the last advance. A zero timer
			// means no hold.
			if (delayStartTime > 0 && (current - delayStartTime < delayMs)) return;
						System.out.println("[xmap][info] → Executing step " + stepIndex);
			// stepSent is set whether or not dispatch sent anything, so a step that dispatch
			// turned away is resent only after the 7000ms timeout.
			PathWalker.dispatch(step);
			stepSent = true;
			stepStartTime = current;
			// Zeroing the timer here lets the arrival branch start a fresh delay once the player
			// reaches this step's destination.
			delayStartTime = 0;
			return;
		}
		
		
				// A step still unresolved 7000ms after being sent is retried. The loading flags
				// are cleared first so they cannot block the resend. The 11th timeout skips the
				// step instead.
				if (stepSent && stepStartTime > 0 && (current - stepStartTime > 7000)) {
			// Counts timeouts of this step only.
			retryCount++;
			
			
			if (CurrentAccount.isLoadingMap || CurrentAccount.isChangingMap) {
				System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap=" + 
					CurrentAccount.isLoadingMap + ", ischangingMap=" + CurrentAccount.isChangingMap + ")");
				CurrentAccount.isLoadingMap = false;
				CurrentAccount.isChangingMap = false;
			}
			
			if (retryCount > 10) {
								System.out.println("[xmap][err] Retry quá 10 lần, skip step " + stepIndex);
				// Skipping leaves the player on this step's source map. The next tick's map check
				// therefore sees a mismatch and re-plans, unless the next step also leaves from
				// this map.
				stepIndex++;
				stepSent = false;
				stepStartTime = 0;
				retryCount = 0;
				return;
			}
			
						System.out.println("[xmap][warn] Timeout! Retry step " + stepIndex + " (lần " + retryCount + "/" + 10 + ")");
			// With stepSent cleared and the loading flags forced off, the send branch can fire
			// again on the next tick, once any delay hold has passed.
			stepSent = false;
			stepStartTime = 0;
		}
	}
	
	public static void start(int mapId) {
		if (running) {
			// stop also resets targetMapId to -1 before the new target is assigned below.
			stop();
		}
		
		targetMapId = mapId;
		route = null;
		stepIndex = 0;
		stepSent = false;
		delayStartTime = 0;
		retryCount = 0;
		loadingMap = false;
		// Discarding the map data makes the next update rebuild it and search again.
		XmapDataStore.mapData = null;
		waitUntil = 0;
		running = true;
		
		boolean isHomeMap = false;
		for (int i = 0; i < homeMapIds.length; i++) {
			if (GameState.currentMapId == homeMapIds[i]) {
				isHomeMap = true;
				break;
			}
		}
		
		if (isHomeMap && eatChicken) {
			System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
			// With this hold set, update does nothing for 3000ms, including building the map data.
			waitUntil = System.currentTimeMillis() + 3000;
		}
	}
	
	/**
	 * Only travel state and mapData are reset; settings stay as they are. targetMapId goes to -1,
	 * so isMapAllowed stops restricting.
	 */
	public static void stop() {
		running = false;
		route = null;
		targetMapId = -1;
		stepIndex = 0;
		stepStartTime = 0;
		stepSent = false;
		delayStartTime = 0;
		retryCount = 0;
		loadingMap = false;
		XmapDataStore.mapData = null;
		waitUntil = 0;
	}
	
	public static void showMenu() {
		// While travelling, opening the menu cancels travel instead of showing it.
		if (running) {
			System.out.println("[xmap][info] Đã hủy Xmap!");
			stop();
			return;
		}
		
		MenuList menu = new MenuList("Menu Xmap");
		
		// baseId counts up once per group, so Xayda gets 30001 and Khí Gas gets 30010, the range
		// that onMenuAction sends to showMapGroup.
		int baseId = 30001;
		menu.addElement(new MenuItem("Xayda", baseId++, null));
		menu.addElement(new MenuItem("Namek", baseId++, null));
		menu.addElement(new MenuItem("Trái Đất", baseId++, null));
		menu.addElement(new MenuItem("Nappa", baseId++, null));
		menu.addElement(new MenuItem("Yardrat", baseId++, null));
		menu.addElement(new MenuItem("Tương Lai", baseId++, null));
		menu.addElement(new MenuItem("Cold", baseId++, null));
		menu.addElement(new MenuItem("Potaufeu", baseId++, null));
		menu.addElement(new MenuItem("Doanh\nTrại", baseId++, null));
		menu.addElement(new MenuItem("Khí Gas", baseId++, null));
		// Settings uses a fixed id outside the group range.
		menu.addElement(new MenuItem("Cài Đặt", 30099, null));
		
		GameMain.menuList.show(menu);
	}
	
	public static void onMenuAction(int action, Object data) {
		
		// This range covers exactly the ten group entries numbered from 30001 in showMenu.
		if (action >= 30001 && action <= 30010) {
			showMapGroup(action);
			return;
		}
		
		switch (action) {
			case 30099: showSettings(); break;
			
			case 30101:
				// The two capsule flags change only in memory. MapData.startLoading reads them
				// when map data is next built, which start forces by discarding mapData.
				capsuleNormal = !capsuleNormal;
				System.out.println("[xmap][info] Capsule Thường: " + (capsuleNormal ? "BẬT" : "TẮT"));
				break;
			case 30102:
				capsuleSpecial = !capsuleSpecial;
				break;
			// promptDelay opens a dialog whose OK item carries 30104, so confirming comes back
			// here and runs applyDelayInput.
			case 30103: promptDelay(); break;
			case 30104: applyDelayInput(); break;
			case 30105:
				eatChicken = !eatChicken;
				// This flag is saved at once and restored by loadSettings.
				Prefs.setInt("xmapEatChicken", eatChicken ? 1 : 0);
				break;
				
			default:
				// Map entries carry their map id offset by 40000
				if (action >= 40000 && action < 50000) {
					// The remainder is the map id itself. For example, action 40042 starts travel
					// to map 42.
					int mapId = action - 40000;
					startToMap(mapId);
				}
				break;
		}
	}

	private static void startToMap(int mapId) {
		
		start(mapId);
	}
	
	private static void showMapGroup(int groupId) {
		// groupId comes straight from the menu action, 30001..30010.
		int[] mapIds = MapGroups.getGroup(groupId);
		if (mapIds.length == 0) {
						System.out.println("[xmap][warn] Nhóm map trống!");
			return;
		}
		
		MenuList menu = new MenuList("Danh sách Map");
		
		for (int i = 0; i < mapIds.length; i++) {
			int mapId = mapIds[i];
			// mapNames is indexed by map id, so every id in the group must be a valid index.
			String mapName = GameState.mapNames[mapId];
			// The default branch of onMenuAction subtracts the 40000 again. A map id of 10000 or
			// more would fall outside its 40000..49999 range.
			menu.addElement(new MenuItem(mapName, 40000 + mapId, null));
			
		}
		
		GameMain.menuList.show(menu);
	}

	private static void showSettings() {
		MenuList menu = new MenuList("Cài Đặt Xmap");
		
		// The labels show the state when the menu opens, and a toggle does not reopen this menu.
		String capsuleNormalStatus = capsuleNormal ? "BẬT" : "TẮT";
		String capsuleSpecialStatus = capsuleSpecial ? "BẬT" : "TẮT";
		String eatStatus = eatChicken ? "BẬT" : "TẮT";
		
		// Each entry's id, 30101, 30102, 30105 or 30103, goes back through onMenuAction.
		menu.addElement(new MenuItem("Capsule Thường: " + capsuleNormalStatus, 30101, null));
		menu.addElement(new MenuItem("Capsule Đặc Biệt: " + capsuleSpecialStatus, 30102, null));
		menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatStatus, 30105, null));
		menu.addElement(new MenuItem("Delay: " + delayMs + "ms", 30103, null));
		
		GameMain.menuList.show(menu);
	}
	
	private static void promptDelay() {
		InputDialog dialog = new InputDialog();
		dialog.show("Nhập delay (ms):\n500ms = Nhanh\n1000ms = Mặc định\n1500ms = Chậm\n2000ms = Rất chậm\nHiện tại: " + delayMs + "ms",
			new MenuItem("OK", GameMain.getListener(), 30104, null), 
			1);
		// The field starts out holding the current delay.
		dialog.input.setText(String.valueOf(delayMs));
	}
	
	private static void applyDelayInput() {
		try {
			// A current dialog of another type throws ClassCastException, which the general catch
			// below reports.
			InputDialog dialog = (InputDialog) GameMain.currentDialog;
			if (dialog == null || dialog.input == null) {
				GameMain.showMessage("Lỗi: Không thể lấy giá trị!");
				return;
			}
			
			String value = dialog.input.getText();
			if (value == null || value.trim().equals("")) {
				GameMain.showMessage("Vui lòng nhập giá trị!");
				return;
			}
			
			// Input that is not a number, such as 12a, throws NumberFormatException and leaves
			// delayMs unchanged.
			int newDelay = Integer.parseInt(value.trim());
			
			// This is the same 100 to 5000ms range that loadSettings accepts.
			if (newDelay < 100 || newDelay > 5000) {
				GameMain.showMessage("Giá trị phải từ 100-5000ms!");
				return;
			}
			
			delayMs = newDelay;
			// Saving it lets loadSettings restore it on the next load.
			Prefs.setInt("xmapDelay", newDelay);
			
			GameMain.showMessage("Đã đặt delay: " + newDelay + "ms\nĐã lưu cài đặt!");
			System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");
			
			// The dialog is cleared only on success, so a rejected value leaves it open for
			// another try.
			GameMain.currentDialog = null;
			GameLoop.reset();
			
		} catch (NumberFormatException e) {
			GameMain.showMessage("Vui lòng nhập số hợp lệ!");
		} catch (Exception e) {
			GameMain.showMessage("Lỗi: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	// GETTERS
	public static boolean isCapsuleNormal() { return capsuleNormal; }
	public static boolean isCapsuleSpecial() { return capsuleSpecial; }
	
	public static boolean isRunning() { return running; }
	
	/**
	 * Travel allows only the home maps and the target. Nothing is restricted when idle or when
	 * there is no target.
	 */
	public static boolean isMapAllowed() {
		if (!running) return true;
		if (targetMapId == -1) return true;
		
		int currentMapId = GameState.currentMapId;
		
		for (int i = 0; i < homeMapIds.length; i++) {
			if (currentMapId == homeMapIds[i]) {
				return true;
			}
		}
		
		return currentMapId == targetMapId;
	}
	
	public static void loadSettings() {
		
		// Example: a stored 1500 is kept, while 50 or 6000 is replaced by the current delayMs,
		// which is 1000 after initDefaults.
		int savedDelay = Prefs.getInt("xmapDelay");
		// -1 is treated as unset, and an unset or out-of-range value is overwritten with the
		// current default.
		if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
			delayMs = savedDelay;
		} else {
			Prefs.setInt("xmapDelay", delayMs);
		}
		
		int savedEatChicken = Prefs.getInt("xmapEatChicken");
		// Any stored value other than -1 is used, and only 1 turns the flag on. At -1 the current
		// value is written back.
		if (savedEatChicken != -1) {
			eatChicken = savedEatChicken == 1;
		} else {
			Prefs.setInt("xmapEatChicken", eatChicken ? 1 : 0);
		}
	}
	
	// MEMORY MANAGEMENT
	public static void initDefaults() {
		// The capsule defaults are normal off and special on.
		capsuleNormal = false;
		capsuleSpecial = true;
		loadTimeoutSec = 60;
		delayMs = 1000;
		eatChicken = true;
		homeMapIds = new int[]{21, 22, 23}; 
		targetMapId = -1;
		route = null;
		stepIndex = 0;
		running = false;
		loadingMap = false;
		stepStartTime = 0;
		stepSent = false;
		delayStartTime = 0;
		retryCount = 0;
		waitUntil = 0;
	}
	
	/**
	 * This sets homeMapIds to null, so initDefaults must run again before start, update or
	 * isMapAllowed read its length.
	 */
	public static void clears() {
		// Everything is zeroed, including delayMs and both capsule flags, and targetMapId becomes
		// 0 rather than -1.
		capsuleNormal = false;
		capsuleSpecial = false;
		loadTimeoutSec = 0;
		delayMs = 0;
		eatChicken = false;
		homeMapIds = null;
		targetMapId = 0;
		route = null;
		stepIndex = 0;
		running = false;
		loadingMap = false;
		stepStartTime = 0;
		stepSent = false;
		delayStartTime = 0;
		retryCount = 0;
		waitUntil = 0;
	}
	
	static {
		// Loading the class applies the defaults once.
		Static.regClass(66);
		// The saved delay and eatChicken values apply only once loadSettings runs after this.
		initDefaults();
	}
}
