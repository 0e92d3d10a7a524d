/*
 * Drives automatic travel across game maps toward a chosen target map, together with the menus and
 * saved settings that control it. start resets the static state and sets running, and update must
 * then be called repeatedly. On each call update either waits, builds map data through a
 * MapDataLoader, finds a path with MapDataHolder, or carries out one step of that path through
 * MapNavigator. All progress between calls lives in the static fields, and the timer fields
 * (resumeAfterTime, delayStartTime, stepStartTime) decide whether a call acts or just returns. The
 * menu handlers route action ids to map-group lists, settings toggles and the delay dialog, and
 * picking a map ends in start.
 */
package app.autologin;

import app.autologin.main.GameClient;

public class XmapController
{
    private static boolean capsuleNormal;
    private static boolean capsuleSpecial;
    private static int mapLoadTimeout;
    private static int stepDelay;
    private static boolean eatChicken; 
    private static int[] specialMapIds;
    private static int targetMapId;
    /**
     * The route is held as a Menu whose elements are MapNextModel.MapNext steps, read with size()
     * and elementAt(); null means no path has been found yet, and update searches again.
     */
    private static Menu path;
    /**
     * Index of the step being worked on; it only grows within one path and is reset to 0 whenever
     * a new path is found.
     */
    private static int pathStep;
    private static boolean running;
    /**
     * True while update is waiting for a freshly started loader to report isLoaded().
     */
    private static boolean mapLoading;
    /**
     * Time the current step was handed to MapNavigator; 0 means no step is being timed.
     */
    private static long stepStartTime;
    private static boolean stepInProgress;
    /**
     * Time the current wait started, either on arrival at a step's toId or after moving to the
     * next step; 0 means no wait is running.
     */
    private static long delayStartTime;
    /**
     * Timeouts on the current step so far; it is cleared when a step completes or is skipped.
     */
    private static int retryCount;
    /**
     * Absolute time before which update does nothing; 0 disables the gate.
     */
    private static long resumeAfterTime;
    
    static {
        Static.regClass(66);
        // Runs when the class is first loaded, so every field holds a default before loadSettings
        // or start is called.
        initDefaults();
    }
    
    /**
     * Each call takes at most one action and returns, so a whole trip spreads over many calls.
     */
    public static void update() {
        if (!running) {
            return;
        }
        
        long now = System.currentTimeMillis();
        
        // Example: start at 10000 on a listed special map sets resumeAfterTime to 13000; calls at
        // 11000 return early, and the call at 13000 clears the gate and continues.
        if (resumeAfterTime > 0L) {
            if (now < resumeAfterTime) {
                return;
            }
            resumeAfterTime = 0L;
        }
        
        // Phase 1: Tạo map data và tìm đường
        if (path == null) {
            // The loader is created lazily and is nulled by start and stop, so each run builds
            // fresh map data; this call only starts it and returns.
            if (MapDataHolder.loader == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                MapDataHolder.loader = new MapDataLoader();
                MapDataHolder.loader.init();
                MapDataHolder.loader.start();
                mapLoading = true;
                return;
            }
            
            if (mapLoading) {
                if (!MapDataHolder.loader.isLoaded()) {
                    return;
                }
                mapLoading = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }
            
            // If findPath throws, path stays null and is handled by the same no-path branch below,
            // which stops the run.
            try {
                path = MapDataHolder.findPath(GameState.currentMapId, targetMapId);
                if (path != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapDataHolder.formatPath(path));
                }
            } catch (Exception e) {
                System.out.println("[xmap][err] Lỗi tìm đường đi");
                e.printStackTrace();
            }
            
            pathStep = 0;
            if (path == null) {
                System.out.println("[xmap][err] Không tìm thấy đường đi!");
                stop();
                return;
            }
            // Per-step state is cleared only when a new path is found, so a repeat search after a
            // mismatch or death also starts cleanly.
            stepInProgress = false;
            stepStartTime = 0L;
            retryCount = 0;
            MapNavigator.resetState();
        }
        
        // Phase 2: Thực thi từng bước
        if (pathStep >= path.size()) {
            stop();
            return;
        }
        
        MapNextModel.MapNext nextMap = (MapNextModel.MapNext) path.elementAt(pathStep);
        
        // Three cases: still on the step's source map, already on its destination map, or
        // somewhere else.
        if (GameState.currentMapId == nextMap.fromId) {
            // Đang ở map nguồn
            if (AccountManager.getInstance().isDead()) {
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                // running stays true, so the next call skips loading and searches again from
                // whatever map the character is on then.
                path = null;
                return;
            }
            
            if (WaypointRegistry.isReady() && !stepInProgress) {
                // Check delay trước khi thực thi
                if (delayStartTime > 0L && now - delayStartTime < stepDelay) {
                    return;
                }
                
                System.out.println("[xmap][info] → Executing step " + pathStep);
                MapNavigator.handle(nextMap);
                stepInProgress = true;
                stepStartTime = now;
                delayStartTime = 0L;
                
            } else if (stepInProgress && stepStartTime > 0L && now - stepStartTime > 7000L) {
                retryCount++;
                
                if (AccountManager.isLoadingMap || AccountManager.ischangingMap) {
                    System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap=" + 
                                     AccountManager.isLoadingMap + ", ischangingMap=" + 
                                     AccountManager.ischangingMap + ")");
                    // Both flags are cleared by hand so the retry is not held back by a stale
                    // loading state.
                    AccountManager.isLoadingMap = false;
                    AccountManager.ischangingMap = false;
                }
                
                // retryCount is raised before this check, so ten retries are allowed and the
                // eleventh timeout skips the step. If the skipped step's fromId is not the next
                // step's fromId, the next call lands in the mismatch branch and a new path is
                // searched.
                if (retryCount > 10) {
                    System.out.println("[xmap][err] Retry quá 10 lần, skip step " + pathStep);
                    pathStep++;
                    stepInProgress = false;
                    stepStartTime = 0L;
                    retryCount = 0;
                } else {
                    System.out.println("[xmap][warn] Timeout! Retry step " + pathStep + " (lần " + retryCount + "/" + 10 + ")");
                    stepInProgress = false;
                    stepStartTime = 0L;
                }
            }
        } else if (GameState.currentMapId == nextMap.toId) {
            // Đã đến map đích
            System.out.println("[xmap][info] ✓ Đã đến map " + nextMap.toId);
            
            // Final arrival is detected here, before any wait, so the run stops right away on the
            // target map.
            if (GameState.currentMapId == targetMapId) {
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
                stop();
                return;
            }
            
            // Check nếu map hiện tại đang trong special maps
            boolean isAtSpecialMap = false;
            for (int i = 0; i < specialMapIds.length; i++) {
                if (GameState.currentMapId == specialMapIds[i]) {
                    isAtSpecialMap = true;
                    break;
                }
            }
            
            // Tạo delay đặc biệt cho special map khi bật eat chicken mode
            int dynamicDelay = stepDelay;
            // Example: stepDelay 1000 on map 22 with eatChicken on gives a 3000 ms wait; on any
            // unlisted map the wait stays 1000 ms.
            if (isAtSpecialMap && eatChicken) {
                dynamicDelay = 3000; // Delay 3s ở map nhà để auto pick và ăn gà
            }
            
            // The first call after arrival only starts the timer, and later calls wait out
            // dynamicDelay.
            if (delayStartTime == 0L) {
                delayStartTime = now;
                if (isAtSpecialMap && eatChicken) {
                    System.out.println("[xmap][info] Map nhà, delay " + dynamicDelay + "ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + stepDelay + "ms để load resource");
                }
                return;
            }
            
            // Check đã đủ delay chưa
            if (now - delayStartTime < dynamicDelay) {
                return;
            }
            
            // Đã delay xong → chuyển bước tiếp
            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            pathStep++;
            stepInProgress = false;
            stepStartTime = 0L;
            retryCount = 0;
            // The timer restarts here and is checked again in the source-map branch, so the total
            // gap from arrival to the next handle is dynamicDelay plus stepDelay, for example 3000
            // + 1000 ms on a listed map.
            delayStartTime = System.currentTimeMillis();
            MapNavigator.resetState();
        } else {
            System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId + ", Expected=" + nextMap.fromId);
            // running stays true, so the next call finds a new path from the current map instead
            // of ending the run.
            path = null;
        }
    }
    
    public static void start(int targetMapId) {
        if (running) {
            // A run already in progress is stopped first, so starting again replaces its target
            // and state.
            stop();
        }
        
        XmapController.targetMapId = targetMapId;
        path = null;
        pathStep = 0;
        stepInProgress = false;
        delayStartTime = 0L;
        retryCount = 0;
        mapLoading = false;
        // Clearing the loader makes the first update build map data again.
        MapDataHolder.loader = null;
        resumeAfterTime = 0L;
        running = true;
        
        // Nếu đang ở special map (nhà) khi start → delay 3s
        boolean isAtSpecialMap = false;
        for (int i = 0; i < specialMapIds.length; i++) {
            if (GameState.currentMapId == specialMapIds[i]) {
                isAtSpecialMap = true;
                break;
            }
        }
        
        // The wait is set through resumeAfterTime because update has no path yet at this point.
        if (isAtSpecialMap && eatChicken) {
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
            resumeAfterTime = System.currentTimeMillis() + 3000L;
        }
    }
    
    public static void stop() {
        running = false;
        path = null;
        // -1 marks "no target", which isAtAllowedMap treats as allowed.
        targetMapId = -1;
        pathStep = 0;
        stepStartTime = 0L;
        stepInProgress = false;
        delayStartTime = 0L;
        retryCount = 0;
        mapLoading = false;
        MapDataHolder.loader = null;
        resumeAfterTime = 0L;
    }
    
    public static void showMenu() {
        // While a run is active, opening this menu cancels the run instead of showing it.
        if (running) {
            System.out.println("[xmap][info] Đã hủy Xmap!");
            stop();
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
        
        GameClient.menuDisplay.show(menu);
    }
    
    /**
     * Action ids 40000 to 49999 carry a map id as an offset from 40000, so 40047 starts a run to
     * map 47, which limits map ids to 0 through 9999.
     */
    public static void onMenuAction(int actionId, Object data) {
        switch (actionId) {
            case 30001:
            case 30002:
            case 30003:
            case 30004:
            case 30005:
            case 30006:
            case 30007:
            case 30008:
            case 30009:
            case 30010:
                showMapGroup(actionId);
                break;
                
            case 30099:
                showSettings();
                break;
                
            case 30101:
                capsuleNormal = !capsuleNormal;
                System.out.println("[xmap][info] Capsule Thường: " + (capsuleNormal ? "BẬT" : "TẮT"));
                break;
                
            case 30102:
                // Unlike eatChicken, this toggle is not written to RecordStore, so after a restart
                // it goes back to the value from initDefaults.
                capsuleSpecial = !capsuleSpecial;
                break;
                
            case 30103:
                editDelay();
                break;
                
            case 30104:
                applyDelay();
                break;
                
            case 30105:
                eatChicken = !eatChicken;
                // Saved as 1 or 0, the same encoding loadSettings reads back.
                RecordStore.setInt("xmapEatChicken", eatChicken ? 1 : 0);
                break;
                
            default:
                if (actionId >= 40000 && actionId < 50000) {
                    int mapId = actionId - 40000;
                    startFromMenu(mapId);
                }
                break;
        }
    }
    
    private static void startFromMenu(int mapId) {
        start(mapId);
    }
    
    /**
     * Each item gets action 40000 + mapId, which onMenuAction's default branch turns back into a
     * start call. mapNames is indexed directly by map id.
     */
    private static void showMapGroup(int groupId) {
        int[] mapIds = MapGroups.getGroupIds(groupId);
        if (mapIds.length == 0) {
            System.out.println("[xmap][warn] Nhóm map trống!");
            return;
        }
        
        Menu menu = new Menu("Danh sách Map");
        for (int i = 0; i < mapIds.length; i++) {
            int mapId = mapIds[i];
            String mapName = GameState.mapNames[mapId];
            menu.addElement(new MenuItem(mapName, 40000 + mapId, null));
        }
        
        GameClient.menuDisplay.show(menu);
    }
    
    /**
     * Labels are built from the current values, so the menu shows a toggle's new state only when
     * it is opened again.
     */
    private static void showSettings() {
        Menu menu = new Menu("Cài Đặt Xmap");
        String capsuleNormalStr = capsuleNormal ? "BẬT" : "TẮT";
        String capsuleSpecialStr = capsuleSpecial ? "BẬT" : "TẮT";
        String eatChickenStr = eatChicken ? "BẬT" : "TẮT";
        
        menu.addElement(new MenuItem("Capsule Thường: " + capsuleNormalStr, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + capsuleSpecialStr, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatChickenStr, 30105, null));
        menu.addElement(new MenuItem("Delay: " + stepDelay + "ms", 30103, null));
        
        GameClient.menuDisplay.show(menu);
    }
    
    private static void editDelay() {
        InputDialog dialog = new InputDialog();
        String message = "Nhập delay (ms):\n500ms = Nhanh\n1000ms = Mặc định\n1500ms = Chậm\n2000ms = Rất chậm\nHiện tại: " + 
                        stepDelay + "ms";
        
        // The OK item carries action 30104, which onMenuAction maps to applyDelay.
        MenuItem okItem = new MenuItem("OK", GameClient.getActionListener(), 30104, null);
        dialog.show(message, okItem, 1);
        // The field is pre-filled after show, so the dialog opens with the current delay.
        dialog.textField.setText(String.valueOf(stepDelay));
    }
    
    private static void applyDelay() {
        try {
            // Reads the dialog back through GameClient.activeDialog instead of keeping the one
            // opened in editDelay.
            InputDialog dialog = (InputDialog) GameClient.activeDialog;
            if (dialog == null || dialog.textField == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String inputText = dialog.textField.getText();
            if (inputText == null || inputText.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            // Input is trimmed before parsing, so " 800 " is accepted as 800, while "abc" ends in
            // the NumberFormatException handler.
            int newDelay = Integer.parseInt(inputText.trim());
            
            // Inclusive range 100 to 5000, the same range loadSettings accepts from storage; 50 is
            // refused here.
            if (newDelay < 100 || newDelay > 5000) {
                GameClient.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }
            
            stepDelay = newDelay;
            RecordStore.setInt("xmapDelay", newDelay);
            
            GameClient.showMessage("Đã đặt delay: " + newDelay + "ms\n" + "Đã lưu cài đặt!");
            System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");
            
            // activeDialog is cleared only on this success path; every early return leaves it set.
            GameClient.activeDialog = null;
            SpeedRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static boolean isCapsuleNormal() {
        return capsuleNormal;
    }
    
    public static boolean isCapsuleSpecial() {
        return capsuleSpecial;
    }
    
    public static boolean isRunning() {
        return running;
    }
    
    /**
     * Example: running with target 47 returns true on map 22 (a listed special map) or on map 47,
     * and false on map 5.
     */
    public static boolean isAtAllowedMap() {
        if (!running) {
            return true;
        }
        
        if (targetMapId == -1) {
            return true;
        }
        
        int currentMap = GameState.currentMapId;
        for (int i = 0; i < specialMapIds.length; i++) {
            if (currentMap == specialMapIds[i]) {
                return true;
            }
        }
        
        return currentMap == targetMapId;
    }
    
    public static void loadSettings() {
        int savedDelay = RecordStore.getInt("xmapDelay");
        // -1 is treated as "not saved". A missing or out-of-range value is replaced in storage
        // with the current stepDelay, which is the default 1000 unless it was changed earlier.
        if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
            stepDelay = savedDelay;
        } else {
            RecordStore.setInt("xmapDelay", stepDelay);
        }
        
        int savedEatChicken = RecordStore.getInt("xmapEatChicken");
        if (savedEatChicken != -1) {
            // Any stored value other than 1 and -1 reads as off, for example 0 or 2.
            eatChicken = (savedEatChicken == 1);
        } else {
            RecordStore.setInt("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }
    
    /**
     * start and stop do not call this, so settings loaded or edited since class load survive
     * between runs.
     */
    public static void initDefaults() {
        capsuleNormal = false;
        capsuleSpecial = true;
        mapLoadTimeout = 60;
        stepDelay = 1000;
        eatChicken = true; 
        specialMapIds = new int[]{21, 22, 23};
        targetMapId = -1;
        path = null;
        pathStep = 0;
        running = false;
        mapLoading = false;
        stepStartTime = 0L;
        stepInProgress = false;
        delayStartTime = 0L;
        retryCount = 0;
        resumeAfterTime = 0L;
    }
    
    /**
     * Sets every field to zero, false or null, including targetMapId 0 instead of the -1 used
     * elsewhere for "no target".
     */
    public static void clears() {
        capsuleNormal = false;
        capsuleSpecial = false;
        mapLoadTimeout = 0;
        stepDelay = 0;
        eatChicken = false;
        specialMapIds = null;
        targetMapId = 0;
        path = null;
        pathStep = 0;
        running = false;
        mapLoading = false;
        stepStartTime = 0L;
        stepInProgress = false;
        delayStartTime = 0L;
        retryCount = 0;
        resumeAfterTime = 0L;
    }
}
