/*
 * Walks the player through a computed chain of map transitions to a chosen target map, and
 * provides the menus and settings that start the walk. Menu clicks arrive in onMenuAction, which
 * opens map-group lists or settings; an action in 40000–49999 calls start with that map id. start
 * resets the shared static route state and sets running. update must then be called repeatedly: it
 * builds map data, finds a path, dispatches each step through MapNavigator, waits out delays,
 * retries stalled steps, and calls stop on arrival or failure. All state is static, so only one
 * route runs at a time.
 */
package app.autologin7;

import j.main.GameClient;

public class GameStartup {
    
    /**
     * Toggled from the settings menu (30101, 30102) and read through isNormalCapsule and
     * isSpecialCapsule. Unlike the delay and eatChicken, neither flag is written to ConfigStore.
     */
    private static boolean normalCapsuleOn = false;
    private static boolean specialCapsuleOn = true;
    
    private static int loadTimeoutSec = 60;
    /**
     * Kept within 100–5000 by applyDelayInput and loadSettings. It is used both as the wait after
     * arriving on an intermediate map and as the minimum gap before the next dispatch.
     */
    private static int stepDelayMs = 1000;
    /**
     * When true, a home map gets a fixed 3000ms wait instead of stepDelayMs, both at start and on
     * arrival.
     */
    private static boolean eatChicken = true;
    
    // Danh sách map nhà
    private static int[] homeMapIds = {21, 22, 23};
    
    /**
     * -1 means no route; isOnRoute treats it as being on route.
     */
    private static int targetMapId = -1;
    /**
     * Null means update must build a route on its next tick. Setting it to null mid-route (on
     * death or a map mismatch) makes update plan again from the current map while running stays
     * true.
     */
    private static MenuList path = null;
    private static int stepIndex = 0;
    private static boolean running = false;
    /**
     * Set once a map data load has been started; update polls isLoaded on later ticks until the
     * load finishes.
     */
    private static boolean waitingMapData = false;
    /**
     * Time of the last dispatch, used to detect a step stalled for more than 7000ms; 0 means no
     * dispatch is pending.
     */
    private static long stepStartTime = 0;
    /**
     * Stops update from dispatching the same step again on every tick while the transfer is in
     * progress.
     */
    private static boolean stepSent = false;
    /**
     * 0 means the delay clock is not running. Otherwise it holds the time from which the arrival
     * wait and the pre-dispatch gap are measured.
     */
    private static long delayStartTime = 0;
    private static int retryCount = 0;
    private static long startDelayUntil = 0;  // Delay khi bắt đầu
    
    /**
     * A step is skipped on its 11th timeout (retryCount > 10). With at least 7000ms per timeout,
     * that is about 77 seconds stuck or more.
     */
    private static final int MAX_RETRY = 10;

    static {
        Static.regClass(66);
        // Reassigns every field to the same values as its declaration, so the initializers and
        // cinitclone must be changed together.
        cinitclone();
    }

    /**
     * One tick of the route state machine; it does nothing unless start has set running. Each call
     * takes at most one action and returns, so waiting for data, delays and transfers is spread
     * across many calls.
     */
    public static void update() {
        if (!running) return;
        
        long now = System.currentTimeMillis();
        
        // Delay khi bắt đầu (nếu ở map nhà)
        if (startDelayUntil > 0) {
            if (now < startDelayUntil) {
                return; // Đợi đến khi hết thời gian delay
            }
            // Cleared so that the start delay is checked only until it first expires.
            startDelayUntil = 0;
        }
        
        // 1. CHUẨN BỊ DỮ LIỆU MAP
        if (path == null) {
            // Map data is built lazily. start and stop both set it to null, so every new route
            // loads it afresh.
            if (MapDataManager.mapData == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                MapDataManager.mapData = new MapData();
                MapDataManager.mapData.init();
                MapDataManager.mapData.load();
                waitingMapData = true;
                // Returns so the load can progress across ticks; the next call takes the
                // waitingMapData branch.
                return;
            }
            
            if (waitingMapData) {
                if (!MapDataManager.mapData.isLoaded()) return;
                waitingMapData = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }
            
            try {
                // Plans from wherever the player is now, which lets the same code handle
                // replanning after death or a mismatch. An exception leaves path null, and the
                // check below then stops the route.
                path = MapDataManager.findPath(GameState.currentMapId, targetMapId);
                if (path != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapDataManager.formatPath(path));
                }
            } catch (Exception e) {
                System.out.println("[xmap][err] Lỗi tìm đường đi");
                e.printStackTrace();
            }
            
            stepIndex = 0;
            
            if (path == null) {
                System.out.println("[xmap][err] Không tìm thấy đường đi!");
                stop();
                return;
            }
            // A fresh path resets the per-step bookkeeping. delayStartTime is kept, so a gap
            // started by the previous step still applies before the first dispatch.
            stepSent = false;
            stepStartTime = 0;
            retryCount = 0;
            MapNavigator.resetState();
        }
        
        // 2. KIỂM TRA KẾT THÚC
        if (stepIndex >= path.size()) {
            stop();
            return;
        }
        
        // Path entries are expected to be MapNav.MapNext.
        MapNav.MapNext step = (MapNav.MapNext) path.elementAt(stepIndex);
        
        // 3. LOGIC DI CHUYỂN
        if (GameState.currentMapId == step.fromMapId) {
            // Kiểm tra chết
            if (PlayerState.getPlayer().isDead()) {
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                // Only the path is dropped. The next tick finds a new route from the current map,
                // which restarts the walk once the player is back in play.
                path = null;
            }
            // Sẵn sàng & chưa gửi lệnh di chuyển
            else if (WaypointRegistry.isReady() && !stepSent) {
                // Check delay trước khi gửi step
                if (delayStartTime > 0 && (now - delayStartTime) < stepDelayMs) {
                    return; // Đợi delay
                }
                
                System.out.println("[xmap][info] → Executing step " + stepIndex);
                MapNavigator.dispatch(step);
                stepSent = true;
                stepStartTime = now;
                // Resetting the clock to 0 lets the arrival branch start its own wait on the first
                // tick at the destination.
                delayStartTime = 0;
            }
            // Đã gửi lệnh nhưng bị kẹt
            else if (stepSent && stepStartTime > 0 && (now - stepStartTime) > 7000) {
                retryCount++;
                
                // Clears the player's map-transfer flags that may still be set from the stalled
                // attempt, before the step is retried or skipped.
                if (PlayerState.loadingMap || PlayerState.changingMap) {
                    System.out.println("[xmap][warn] Force reset loading flags " +
                        "(isLoadingMap=" + PlayerState.loadingMap + ", ischangingMap=" + PlayerState.changingMap + ")");
                    PlayerState.loadingMap = false;
                    PlayerState.changingMap = false;
                }
                
                if (retryCount > MAX_RETRY) {
                    System.out.println("[xmap][err] Retry quá " + MAX_RETRY + " lần, skip step " + stepIndex);
                    // The player is still on the old source map after a skip. If the next step's
                    // fromMapId differs, the following tick falls into the mismatch branch and
                    // replans.
                    stepIndex++;
                    stepSent = false;
                    stepStartTime = 0;
                    retryCount = 0;
                } else {
                    System.out.println("[xmap][warn] Timeout! Retry step " + stepIndex + 
                        " (lần " + retryCount + "/" + MAX_RETRY + ")");
                    // Clearing stepSent makes the next ready tick dispatch again at once, because
                    // delayStartTime was set to 0 when the step was first sent.
                    stepSent = false;
                    stepStartTime = 0;
                }
            }
        }
        // Đã đến map đích của bước này
        else if (GameState.currentMapId == step.toMapId) {
            System.out.println("[xmap][info] ✓ Đã đến map " + step.toMapId);
            
            // The final map is checked before any delay, so the route ends without waiting there.
            if (GameState.currentMapId == targetMapId) {
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
                stop();
                return;
            }
            
            // Map nhà + ăn đùi gà thì delay 3000ms
            boolean isHomeMap = false;
            for (int i = 0; i < homeMapIds.length; i++) {
                if (GameState.currentMapId == homeMapIds[i]) {
                    isHomeMap = true;
                    break;
                }
            }
            
            int actualDelay = stepDelayMs;
            
            // The 3000ms replaces stepDelayMs whatever the user set, even a larger value.
            if (isHomeMap && eatChicken) {
                actualDelay = 3000;
            }
            
            // The first tick on the destination map starts the delay clock (sending the step set
            // it back to 0); later ticks wait out actualDelay.
            if (delayStartTime == 0) {
                delayStartTime = now;
                if (isHomeMap && eatChicken) {
                    System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + stepDelayMs + "ms để load resource");
                }
                return;
            }
            
            // Example: stepDelayMs=1000 and the clock starts at t=5000; the step advances on the
            // first tick at t≥6000.
            if ((now - delayStartTime) < actualDelay) {
                return;
            }
            
            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            
            stepIndex++;
            stepSent = false;
            stepStartTime = 0;
            retryCount = 0;
            // Restarting the delay clock here makes the next dispatch wait stepDelayMs after
            // leaving this step.
            delayStartTime = System.currentTimeMillis();
            MapNavigator.resetState();
        }
        else {
            // Reached after a skipped step or any unexpected transfer. The log's Expected value is
            // the step's source map, and dropping the path makes the next tick plan from the
            // current map.
            System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId + 
                ", Expected=" + step.fromMapId);
            path = null;
        }
    }

    /**
     * Stops any running route first, then prepares a new one toward mapId; the actual work happens
     * on later update calls.
     */
    public static void start(int mapId) {
        if (running) {
            stop();
        }
        
        targetMapId = mapId;
        path = null;
        stepIndex = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        waitingMapData = false;
        // Forces update to reload map data for this route.
        MapDataManager.mapData = null;
        startDelayUntil = 0;
        running = true;
        
        // Nếu ở map nhà → delay 3s đầu
        boolean isHomeMap = false;
        for (int i = 0; i < homeMapIds.length; i++) {
            if (GameState.currentMapId == homeMapIds[i]) {
                isHomeMap = true;
                break;
            }
        }
        
        // Starting on a home map with eatChicken set holds update for 3000ms before any path work.
        if (isHomeMap && eatChicken) {
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
            startDelayUntil = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * Resets all route state but keeps the user settings (delay, eatChicken, capsule flags).
     * Setting targetMapId to -1 makes isOnRoute return true.
     */
    public static void stop() {
        running = false;
        path = null;
        targetMapId = -1;
        stepIndex = 0;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        waitingMapData = false;
        MapDataManager.mapData = null;
        startDelayUntil = 0;
    }

    /**
     * The same entry both opens the map menu and cancels a running route.
     */
    public static void showMenu() {
        // Nếu Xmap đang chạy → click menu để hủy
        if (running) {
            System.out.println("[xmap][info] Đã hủy Xmap!");
            stop();
            return;
        }
        
        // Each item's number is the action code that onMenuAction receives when the item is
        // chosen.
        MenuList menu = new MenuList("Menu Xmap");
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
        GameClient.menuHost.show(menu);
    }

    /**
     * Routes menu and dialog actions by code: 30001–30010 open map groups, 30099 and 30101–30105
     * handle settings, and 40000–49999 start a route.
     */
    public static void onMenuAction(int action, Object param) {
        switch (action) {
            case 30001: showMapGroup(30001); break;
            case 30002: showMapGroup(30002); break;
            case 30003: showMapGroup(30003); break;
            case 30004: showMapGroup(30004); break;
            case 30005: showMapGroup(30005); break;
            case 30006: showMapGroup(30006); break;
            case 30007: showMapGroup(30007); break;
            case 30008: showMapGroup(30008); break;
            case 30009: showMapGroup(30009); break;
            case 30010: showMapGroup(30010); break;
            
            case 30099: // Cài đặt
                showSettings();
                break;
            
            // Capsule toggles
            case 30101:
                normalCapsuleOn = !normalCapsuleOn;
                System.out.println("[xmap][info] Capsule Thường: " + 
                    (normalCapsuleOn ? "BẬT" : "TẮT"));
                break;
            // Unlike the normal capsule toggle, this one is neither logged nor persisted.
            case 30102:
                specialCapsuleOn = !specialCapsuleOn;
                break;
            
            // Mở InputDialog để nhập delay
            case 30103: // Delay Settings
                showDelayDialog();
                break;
            
            case 30104: // OK trong InputDialog
                applyDelayInput();
                break;
            
            case 30105: // Toggle ăn đùi gà
                eatChicken = !eatChicken;
                // Stored as 1 or 0, which matches how loadSettings reads the value back.
                ConfigStore.setInt("xmapEatChicken", eatChicken ? 1 : 0);
                break;
            
            default:
                // Decodes the id packed by showMapGroup; for example, action 40025 starts a route
                // to map 25.
                if (action >= 40000 && action < 50000) {
                    startToMap(action - 40000);
                }
                break;
        }
    }

    private static void startToMap(int mapId) {
        start(mapId);
    }

    private static void showMapGroup(int action) {
        int[] mapIds = MapGroups.get(action);
        
        // A group with no maps shows no menu, only a log warning.
        if (mapIds.length == 0) {
            System.out.println("[xmap][warn] Nhóm map trống!");
            return;
        }
        
        MenuList menu = new MenuList("Danh sách Map");
        for (int i = 0; i < mapIds.length; i++) {
            int mapId = mapIds[i];
            // mapNames is indexed directly by map id.
            String mapName = GameState.mapNames[mapId];
            menu.addElement(new MenuItem(mapName, 40000 + mapId, null));
        }
        GameClient.menuHost.show(menu);
    }

    /**
     * The labels reflect the setting values at the moment the menu is built.
     */
    private static void showSettings() {
        MenuList menu = new MenuList("Cài Đặt Xmap");
        
        String normal = normalCapsuleOn ? "BẬT" : "TẮT";
        String special = specialCapsuleOn ? "BẬT" : "TẮT";
        String eat = eatChicken ? "BẬT" : "TẮT";
        
        menu.addElement(new MenuItem("Capsule Thường: " + normal, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + special, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + eat, 30105, null));
        menu.addElement(new MenuItem("Delay: " + stepDelayMs + "ms", 30103, null));
        
        GameClient.menuHost.show(menu);
    }

    /**
     * Mở InputDialog để nhập delay
     */
    private static void showDelayDialog() {
        InputDialog dialog = new InputDialog();
        // The OK item carries action 30104, which onMenuAction routes to applyDelayInput.
        dialog.show(
            "Nhập delay (ms):\n" +
            "500ms = Nhanh\n" +
            "1000ms = Mặc định\n" +
            "1500ms = Chậm\n" +
            "2000ms = Rất chậm\n" +
            "Hiện tại: " + stepDelayMs + "ms",
            new MenuItem(
                "OK", 
                GameClient.getConfirmListener(), 
                30104,  // Action ID cho OK
                null
            ),
            1
        );
        
        // Điền sẵn giá trị hiện tại
        dialog.input.setText(String.valueOf(stepDelayMs));
    }
    
    /**
     * Xử lý khi nhấn OK trong InputDialog
     */
    private static void applyDelayInput() {
        // Reads the text from GameClient.currentDialog. Any failure, including a dialog that is
        // not an InputDialog, ends in one of the catch blocks with a message shown to the user.
        try {
            // Lấy giá trị từ dialog hiện tại
            InputDialog dlg = (InputDialog) GameClient.currentDialog;
            
            if (dlg == null || dlg.input == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String inputText = dlg.input.getText();
            
            if (inputText == null || inputText.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            // Non-integer text such as "1.5" or "abc" throws NumberFormatException and gets its
            // own message.
            int newDelay = Integer.parseInt(inputText.trim());
            
            // Validate
            if (newDelay < 100 || newDelay > 5000) {
                // Both bounds are inclusive: 100 and 5000 are accepted, while 99 and 5001 are
                // rejected.
                GameClient.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }
            
            // Lưu giá trị
            stepDelayMs = newDelay;
            // Persisted under the key that loadSettings reads. A running route picks up the new
            // value on its next delay, since update reads stepDelayMs on every tick.
            ConfigStore.setInt("xmapDelay", newDelay);
            
            // Thông báo và reset
            GameClient.showMessage("Đã đặt delay: " + newDelay + "ms\n" +
                                        "Đã lưu cài đặt!");
            
            System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");
            
            // Đóng dialog
            GameClient.currentDialog = null;
            
            // Reset menu
            MenuRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ===== GETTERS =====
    
    public static boolean isNormalCapsule() {
        return normalCapsuleOn;
    }
    
    public static boolean isSpecialCapsule() {
        return specialCapsuleOn;
    }
    
    public static boolean isRunning() {
        return running;
    }
    
    /**
     * Returns false only while a route is running and the player is on a map that is neither a
     * home map nor the target. Idle, home maps and the target all count as on route.
     */
    public static boolean isOnRoute() {
        if (!running) return true;
        if (targetMapId == -1) return true;
        
        int current = GameState.currentMapId;
        
        for (int i = 0; i < homeMapIds.length; i++) {
            if (current == homeMapIds[i]) return true;
        }
        
        return current == targetMapId;
    }
    
    /**
     * Load config
     */
    public static void loadSettings() {
        // Load delay
        int savedDelay = ConfigStore.getInt("xmapDelay");
        // -1 is treated as a missing value. A missing or out-of-range value (for example 50) is
        // replaced in the store by the current in-memory delay.
        if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
            stepDelayMs = savedDelay;
        } else {
            ConfigStore.setInt("xmapDelay", stepDelayMs);
        }
        
        // Load eatChicken
        int savedEat = ConfigStore.getInt("xmapEatChicken");
        // Any stored value other than 1 turns the option off.
        if (savedEat != -1) {
            eatChicken = (savedEat == 1);
        } else {
            ConfigStore.setInt("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }

    // Đặt lại giá trị mặc định cho các field tĩnh
    public static void cinitclone() {
        // Leaves MapDataManager.mapData untouched; only stop and start clear it.
        normalCapsuleOn = false;
        specialCapsuleOn = true;
        loadTimeoutSec = 60;
        stepDelayMs = 1000;
        eatChicken = true;
        homeMapIds = new int[]{21, 22, 23};
        targetMapId = -1;
        path = null;
        stepIndex = 0;
        running = false;
        waitingMapData = false;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        startDelayUntil = 0;
    }

    // Xóa toàn bộ trạng thái tĩnh
    public static void clears() {
        // Leaves homeMapIds null and stepDelayMs 0. cinitclone must run again before start,
        // update's arrival branch or isOnRoute, since they read homeMapIds.length.
        normalCapsuleOn = false;
        specialCapsuleOn = false;
        loadTimeoutSec = 0;
        stepDelayMs = 0;
        eatChicken = false;
        homeMapIds = null;
        targetMapId = 0;
        path = null;
        stepIndex = 0;
        running = false;
        waitingMapData = false;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        startDelayUntil = 0;
    }
}
