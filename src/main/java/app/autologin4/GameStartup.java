/*
 * Drives a multi-step trip to a chosen map, one call to update per tick, plus the menus and saved
 * settings that control it. start sets the target and marks the run active. update then loads the
 * capsule data in the background, asks MapDataHolder for a path, and hands its MapNext.Target
 * steps to PathWalker in order, moving on when the current map equals a step's toMap. All progress
 * lives in static fields shared by update, start and reset, so reset, or setting path to null, is
 * how a run stops or plans again. Menu items carry command numbers that come back through
 * handleCommand, which opens map groups, changes settings or starts a route.
 */
package app.autologin4;

import app.autologin4.main.GameClient;

public class GameStartup {
    // Cấu hình
    private static boolean useNormalCapsule;
    private static boolean useSpecialCapsule;
    private static int maxLoadWait;
    private static int delayMs;
    private static boolean eatChicken;
    
    // ===== MAP ĐẶC BIỆT =====
    // Thêm map ID vào đây để Xmap không tự động hủy khi đến map đó
    private static int[] specialMapIds;
    // ========================
    
    // State
    private static int targetMapId;
    /**
     * Ordered MapNext.Target steps from MapDataHolder.findPath; null while active means update
     * must build a path on its next call.
     */
    private static Menu path;
    /**
     * Index of the step being worked on; reaching path.size() ends the run.
     */
    private static int stepIndex;
    private static boolean active;
    /**
     * True from the tick that starts the loader until the tick that sees isLoaded, so the path
     * search waits for the data.
     */
    private static boolean loadingMap;
    private static long stepStartTime;
    /**
     * Set once a step is handed to PathWalker so it is not sent again until arrival, a skip or a
     * 7000ms timeout clears it.
     */
    private static boolean stepExecuting;
    /**
     * Zero means no wait is running. An advance also sets it, so the next departure waits delayMs,
     * and sending a step clears it.
     */
    private static long delayStartTime; // 3s delay cho map đặc biệt HOẶC delayMs cho map trung gian
    private static int retryCount; // Đếm số lần retry

    /**
     * Wall-clock ms before which update does nothing; 0 means no pause. Only start sets it, to
     * hold the first step for 3000ms.
     */
    private static long resumeTime;

    static {
        // Runs once on class load, so initDefaults has filled every field before any menu or
        // update call; loadSettings can later replace delayMs and eatChicken with saved values.
        Static.regClass(66);
        initDefaults();
    }
    /**
     * Does at most one action per call and returns early while any wait is running, so it must be
     * called repeatedly, such as once per game tick.
     */
    public static void update() {
        if (!active) return;
        
        // Tạm dừng cho đến resumeTime
        long now = System.currentTimeMillis();
        if (resumeTime > 0) {
            if (now < resumeTime) return;
            resumeTime = 0;
        }
        
        // Load dữ liệu capsule từ background
        if (path == null) {
            // Right after start or reset the loader is null, so this call only creates it and
            // starts loading; nothing moves until a later tick.
            if (MapDataHolder.loader == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                MapDataHolder.loader = new MapDataLoader();
                MapDataHolder.loader.init();
                MapDataHolder.loader.startLoading();
                loadingMap = true;
                return;
            }
            
            if (loadingMap) {
                if (!MapDataHolder.loader.isLoaded()) {
                    return;
                }
                loadingMap = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }
            
            try {
                // The path starts from the map the player is on now, so a path rebuilt after a
                // mismatch or death starts from wherever the player ended up.
                path = MapDataHolder.findPath(GameState.currentMapId, targetMapId);

                if (path != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapDataHolder.describePath(path));
                }
            } catch (Exception e) {
                System.out.println("[xmap][err] Lỗi tìm đường đi");
                e.printStackTrace();
            }
            
            stepIndex = 0;
            
            // When findPath returns null or throws, path stays null and the run stops instead of
            // searching again on every tick.
            if (path == null) {
                System.out.println("[xmap][err] Không tìm thấy đường đi!");
                reset();
                return;
            }
            // New path: per-step state is cleared so the first step is sent once WaypointFinder is
            // ready; delayStartTime is kept, so a wait started by an earlier advance still
            // applies.
            stepExecuting = false;
            stepStartTime = 0;
            retryCount = 0;
            PathWalker.resetState();
        }
        
        // An empty path finishes on the same tick it is built.
        if (stepIndex >= path.size()) {
            // Đã hoàn thành path, dừng lại NGAY
            reset();
            return;
        }
        
        MapNext.Target navRequest = (MapNext.Target) path.elementAt(stepIndex);
        
        // Three cases for each step: still on its fromMap (send it or watch it), already on its
        // toMap (wait, then advance), or anywhere else (build a new path).
        if (GameState.currentMapId == navRequest.fromMap) {
            // Dying drops the path without ending the run, so the next tick searches again from
            // the current map.
            if (PlayerState.getStatus().isDead()) {
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                path = null;
            } else if (WaypointFinder.isReady() && !stepExecuting) {
                // GIAI ĐOẠN 1: Đang ở map A, chạy để tới điểm capsule
                // Kiểm tra delay khi retry
                if (delayStartTime > 0) {
                    // Example with delayMs 1000: a step advanced at t=5000 sets delayStartTime to
                    // 5000, and the next step is first sent on a tick at or after t=6000.
                    long timeSinceRetry = now - delayStartTime;
                    if (timeSinceRetry < delayMs) {
                        // Vẫn đang trong delay, đợi
                        return;
                    }
                }
                
                System.out.println("[xmap][info] → Executing step " + stepIndex);
                // Clearing delayStartTime here lets the arrival branch start its own wait when the
                // toMap is entered. A timeout retry also finds it at 0, so the step is sent again
                // at once.
                PathWalker.navigate(navRequest);
                stepExecuting = true;
                stepStartTime = now;
                delayStartTime = 0;
                
            } else if (stepExecuting) {
                // GIAI ĐOẠN 2: Đã nhảy, check timeout
                if (stepStartTime > 0 && (now - stepStartTime) > 7000) {
                    // CHỈ XÓA CỜ NẾU THỰC SỰ BỊ KẸT
                    // Kiểm tra xem có bị kẹt ở trạng thái loading không
                    retryCount++;
                    
                    // The loading flags are cleared only when they are still set at timeout, so a
                    // stalled map change does not hold up the resend.
                    if (PlayerState.isLoadingMap || PlayerState.isChangingMap) {
                        System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap=" + PlayerState.isLoadingMap + ", ischangingMap=" + PlayerState.isChangingMap + ")");
                        PlayerState.isLoadingMap = false;
                        PlayerState.isChangingMap = false;
                    }
                    
                    // retryCount counts timeouts of this step. The 1st to 10th timeout resend it,
                    // and the 11th moves on, so one step is sent at most 11 times.
                    if (retryCount > 10) {
                        // Retry quá 10 lần, skip step
                        System.out.println("[xmap][err] Retry quá " + 10 + " lần, skip step " + stepIndex);
                        // After a skip the next step must start from the current map; if it does
                        // not, the mismatch branch builds a new path.
                        stepIndex++;
                        stepExecuting = false;
                        stepStartTime = 0;
                        retryCount = 0;
                    } else {
                        System.out.println("[xmap][warn] Timeout! Retry step " + stepIndex + " (lần " + retryCount + "/" + 10 + ")");
                        // Clearing stepExecuting lets the first case send the same step on the
                        // next tick when WaypointFinder is ready.
                        stepExecuting = false;
                        stepStartTime = 0;
                    }
                }
                // Nếu chưa timeout, đợi callback từ game
            }
            
        } else if (GameState.currentMapId == navRequest.toMap) {
            // Đã vào map đích → XÓA stepExecuting, chuyển sang step tiếp theo
            System.out.println("[xmap][info] ✓ Đã đến map " + navRequest.toMap);
            
            // CHECK: Đã đến điểm đích cuối cùng chưa?
            if (GameState.currentMapId == targetMapId) {
                // Reaching targetMapId ends the run at once, even if path still has steps after
                // this one.
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
                reset();
                return;
            }
            
            // ===== Kiểm tra map đặc biệt =====
            boolean isSpecialMap = false;
            // Linear search of specialMapIds; the result only matters for the wait length.
            for (int i = 0; i < specialMapIds.length; i++) {
                if (GameState.currentMapId == specialMapIds[i]) {
                    isSpecialMap = true;
                    break;
                }
            }
            
            // Xác định delay: map nhà dùng 3s (cho auto pick), map trung gian dùng delayMs
            int currentDelay = (isSpecialMap && eatChicken) ? 3000 : delayMs;
            // ============================
            
            // Kiểm tra delay 
            if (delayStartTime == 0) {
                // The first tick on a new map only starts the wait. Example: with eatChicken on, a
                // map listed in specialMapIds waits 3000ms, while any other map waits delayMs
                // (1000 by default). With eatChicken off, every map waits delayMs.
                delayStartTime = now;
                if (isSpecialMap && eatChicken) {
                    System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + delayMs + "ms để load resource");
                }
                return; // Đợi delay xong
            }
            
            long timeSinceDelay = now - delayStartTime;
            if (timeSinceDelay < currentDelay) {
                // Vẫn đang delay
                return;
            }
            
            // Delay xong, chuyển sang step tiếp theo
            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            // Advancing after the arrival wait means the next step is checked against the map
            // entered here.
            stepIndex++;
            stepExecuting = false;
            stepStartTime = 0;
            retryCount = 0; // Reset retry khi thành công
            // The next step's departure delay is measured from this moment; sending that step
            // clears delayStartTime, so the next arrival delay starts when that map is entered.
            delayStartTime = System.currentTimeMillis(); // Set delay cho step tiếp theo
            // The walker is reset so the next step starts from a fresh PathWalker state, as it
            // does after a path is built.
            PathWalker.resetState(); // Reset để dùng lại
            
        } else {
            // Map không khớp
            System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId + ", Expected=" + navRequest.fromMap);
            // The player is on neither end of the step. Dropping path keeps active and
            // targetMapId, so the next tick builds a route from the current map.
            path = null;
        }
    }
    
    /**
     * Any active run is reset first. Clearing MapDataHolder.loader makes update load the data
     * again for every route. The first step leaves at once unless the player starts on a map in
     * specialMapIds with eatChicken on, which pauses update for 3000ms through resumeTime.
     */
    public static void start(int mapId) {
        if (active) reset();
        
        targetMapId = mapId;
        path = null;
        stepIndex = 0;
        stepExecuting = false;
        delayStartTime = 0;
        retryCount = 0;
        loadingMap = false;
        MapDataHolder.loader = null;
        
        resumeTime = 0;
        active = true;
        // ===== Bắt đầu tại map đặc biệt (khi bật ăn đùi gà) → delay 3s =====
        boolean isNowSpecialMap = false;
        for (int i = 0; i < specialMapIds.length; i++) {
            if (GameState.currentMapId == specialMapIds[i]) {
                isNowSpecialMap = true;
                break;
            }
        }
        
        if (isNowSpecialMap && eatChicken) {
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
            resumeTime = System.currentTimeMillis() + 3000;
        }
        // =================================================
    }
    /**
     * Stops the run and clears all progress but keeps the settings. targetMapId becomes -1, which
     * isMapAllowed treats as allowing every map.
     */
    public static void reset() {
        active = false;
        path = null;
        targetMapId = -1;
        stepIndex = 0;
        stepStartTime = 0;
        stepExecuting = false;
        delayStartTime = 0;
        retryCount = 0;
        loadingMap = false;
        MapDataHolder.loader = null;

        resumeTime = 0;
    }
    /**
     * Works as a toggle: while a route is active it cancels the route instead of opening the menu.
     * Item numbers 30001 to 30010 and 30099 come back through handleCommand.
     */
    public static void showMenu() {
        if (active) {
            System.out.println("[xmap][info] Đã hủy Xmap!");
            reset();
            return;
        }
        
        Menu menu = new Menu("Menu Xmap");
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
        GameClient.menuPanel.show(menu);
    }
    /**
     * Command ranges: 30001 to 30010 open that map group, 30099 opens settings, 30101 to 30105
     * change settings, and 40000 to 49999 start a route to cmd minus 40000, so 40005 routes to map
     * 5. Other numbers do nothing. Of the toggles, only eatChicken is saved to ConfigReader here.
     */
    public static void handleCommand(int cmd, Object data) {
        switch (cmd) {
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
            case 30099: showSettings(); break;
            case 30101:
                useNormalCapsule = !useNormalCapsule;
                System.out.println("[xmap][info] Capsule Thường: " + (useNormalCapsule ? "BẬT" : "TẮT"));
                break;
                
            case 30102:
                useSpecialCapsule = !useSpecialCapsule;
                break;

            case 30103:
                showDelayDialog();
                break;
                
            case 30104:
                applyDelayInput();
                break;
            
            case 30105:
                // Toggle ăn đùi gà
                eatChicken = !eatChicken;
                ConfigReader.save("xmapEatChicken", eatChicken ? 1 : 0);
                break;
            default:
                if (cmd >= 40000 && cmd < 50000) {
                    startRoute(cmd - 40000);
                }
                break;
        }
    }
    private static void startRoute(int mapId) {
        start(mapId);
    }
    /**
     * Each map becomes an item numbered 40000 plus its ID, matching handleCommand's default
     * branch, so only IDs below 10000 come back as routes. Each name is read from
     * GameState.mapNames by map ID.
     */
    private static void showMapGroup(int groupId) {
        int[] maps = MapGroups.getGroup(groupId);
        if (maps.length == 0) {
            System.out.println("[xmap][warn] Nhóm map trống!");
            return;
        }
        
        Menu menu = new Menu("Danh sách Map");
        for (int i = 0; i < maps.length; i++) {
            int mapId = maps[i];
            String name = GameState.mapNames[mapId];
            menu.addElement(new MenuItem(name, 40000 + mapId, null));
        }
        GameClient.menuPanel.show(menu);
    }
    /**
     * Each label shows the value at the moment the menu is built; choosing an item sends its
     * number to handleCommand.
     */
    private static void showSettings() {
        Menu menu = new Menu("Cài Đặt Xmap");
        
        String normalState = useNormalCapsule ? "BẬT" : "TẮT";
        String specialState = useSpecialCapsule ? "BẬT" : "TẮT";
        String eatState = eatChicken ? "BẬT" : "TẮT";
        
        menu.addElement(new MenuItem("Capsule Thường: " + normalState, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialState, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatState, 30105, null));
        menu.addElement(new MenuItem("Delay: " + delayMs + "ms", 30103, null));
        
        GameClient.menuPanel.show(menu);
    }
    /**
     * The field is prefilled with the current delayMs. The OK item carries 30104, which
     * handleCommand passes to applyDelayInput.
     */
    private static void showDelayDialog() {
        InputDialog dialog = new InputDialog();
        dialog.open(
            "Nhập delay (ms):\n" +
            "500ms = Nhanh\n" +
            "1000ms = Mặc định\n" +
            "1500ms = Chậm\n" +
            "2000ms = Rất chậm\n" +
            "Hiện tại: " + delayMs + "ms",
            new MenuItem("OK", GameClient.getOkListener(), 30104, null),
            1
        );
        
        dialog.inputField.setText(String.valueOf(delayMs));
    }
    /**
     * Reads the open dialog through GameClient.currentDialog and trims the text. It accepts whole
     * numbers from 100 to 5000 inclusive: " 1500 " is saved as 1500, while 50 or "abc" only shows
     * a message and leaves delayMs unchanged. currentDialog is cleared only on success.
     */
    private static void applyDelayInput() {
        try {
            // Lấy InputDialog hiện tại từ GameClient.currentDialog
            InputDialog dialog = (InputDialog) GameClient.currentDialog;
            if (dialog == null || dialog.inputField == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String input = dialog.inputField.getText();
            
            if (input == null || input.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            int newDelay = Integer.parseInt(input.trim());
            
            if (newDelay < 100 || newDelay > 5000) {
                GameClient.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }
            
            delayMs = newDelay;
            ConfigReader.save("xmapDelay", delayMs);
            
            GameClient.showMessage("Đã đặt delay: " + newDelay + "ms\nĐã lưu cài đặt!");
            System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");
            
            GameClient.currentDialog = null;
            
            // Refresh menu
            MenuRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }
    public static boolean isNormalCapsuleOn() {
        return useNormalCapsule;
    }
    public static boolean isSpecialCapsuleOn() {
        return useSpecialCapsule;
    }
    public static boolean isActive() {
        return active;
    }
    /**
     * True when no route is running or no target is set. During a route it is true only on a map
     * in specialMapIds or on targetMapId, so the middle maps of a path return false.
     */
    public static boolean isMapAllowed() {
        if (!active) return true;
        if (targetMapId == -1) return true;
        
        int currentMapId = GameState.currentMapId;
        
        // Cho phép BẤT KỲ map đặc biệt nào trong mảng hoặc map đích cuối cùng
        for (int i = 0; i < specialMapIds.length; i++) {
            if (currentMapId == specialMapIds[i]) {
                return true;
            }
        }
        
        return currentMapId == targetMapId;
    }

    // ========== LIFECYCLE ==========
    public static void loadSettings() {
        // Load delay
        int savedDelay = ConfigReader.readInt("xmapDelay");
        // -1 is taken as no saved value. In that case, and for any value outside 100 to 5000, the
        // current delayMs is written back so the stored setting is valid.
        if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
            delayMs = savedDelay;
        } else {
            ConfigReader.save("xmapDelay", delayMs);
        }
        
        // Load eatChicken
        int eatState = ConfigReader.readInt("xmapEatChicken");
        // Only a stored 1 turns it on; any other stored value except -1 turns it off.
        if (eatState != -1) {
            eatChicken = (eatState == 1); // 1 = BẬT
        } else {
            ConfigReader.save("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }

    /**
     * Sets both the default settings and an idle run state, so calling it after loadSettings
     * replaces the loaded delayMs and eatChicken.
     */
    public static void initDefaults() {
        // Khởi tạo biến cấu trúc
        useNormalCapsule = false;
        useSpecialCapsule = true;
        maxLoadWait = 60;
        delayMs = 1000;
        eatChicken = true;
        // Maps listed here always pass isMapAllowed and get the 3000ms wait when eatChicken is on.
        specialMapIds = new int[]{21, 22, 23};
        targetMapId = -1;
        path = null;
        stepIndex = 0;
        active = false;
        loadingMap = false;
        stepStartTime = 0;
        stepExecuting = false;
        delayStartTime = 0;
        retryCount = 0;
        resumeTime = 0;

    }

    /**
     * Unlike reset, this also clears the settings. specialMapIds becomes null, so initDefaults
     * must run again before update, start or isMapAllowed loop over it.
     */
    public static void clears() {
        useNormalCapsule = false;
        useSpecialCapsule = false;
        maxLoadWait = 0;
        delayMs = 0;
        eatChicken = false;
        specialMapIds = null;
        targetMapId = 0;
        path = null;
        stepIndex = 0;
        active = false;
        loadingMap = false;
        stepStartTime = 0;
        stepExecuting = false;
        delayStartTime = 0;
        retryCount = 0;
        resumeTime = 0;
    }
}
