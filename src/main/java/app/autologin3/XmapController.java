/*
 * Drives automatic travel to a chosen target map, hop by hop, through repeated calls to update.
 * start records the target and resets the shared static state. update then loads map data through
 * a loader, asks MapDataHolder for a path of NextMap hops and sends each hop through MapNavigator
 * while the player stands on that hop's source map. It retries a hop after a timeout and waits a
 * delay after each arrival before moving on. Because all state is static, only one trip can run at
 * a time. The menu methods let the user pick a destination, toggle options and set the delay,
 * which Storage keeps and loadSettings restores.
 */
package app.autologin3;

import app.autologin3.main.GameClient;

public class XmapController {

    private static boolean useNormalCapsule;
    private static boolean useSpecialCapsule;

    private static int mapLoadTimeoutSec;   
    /**
     * Wait in milliseconds after arriving on a map and again before sending the next hop;
     * applyDelayInput and loadSettings only accept values from 100 to 5000.
     */
    private static int stepDelayMs;         
    private static boolean eatChicken;      
    /**
     * On these maps the arrival wait becomes a fixed 3000 ms when eatChicken is on, and canStep
     * returns true.
     */
    private static int[] homeMapIds;        

    /**
     * -1 means no target; stop and initDefaults set it.
     */
    private static int targetMapId;
    /**
     * Null means the path must be found again on the next update; death and map mismatches clear
     * it to force a new route from the current map.
     */
    private static Menu currentPath;
    private static int pathStep;

    private static boolean running;
    private static boolean loadingMap;
    /**
     * Time the current hop was sent, or 0 when no hop is waiting for a result.
     */
    private static long stepStartTime;
    /**
     * Keeps update from sending the same hop again on every call while it is in progress.
     */
    private static boolean stepSent;        
    /**
     * Start of the post-arrival wait; it is also set when advancing, so the next hop's send waits
     * stepDelayMs too.
     */
    private static long delayStartTime;     
    /**
     * Number of 7-second timeouts on the current hop; it resets whenever the hop changes.
     */
    private static int retryCount;          

    /**
     * Absolute time before which update does nothing; 0 means no start delay.
     */
    private static long startDelayUntil;    

    static {
        Static.regClass(66);
        // Runs at class load, so every field has a usable default before any menu or update call.
        initDefaults();
    }

    /**
     * Meant to be called repeatedly; each call takes at most one action (load, plan, send, retry,
     * wait or advance) and returns, so the trip moves forward across many calls.
     */
    public static void update() {
        if (!running) return;
        
        long now = System.currentTimeMillis();
        
        // Initial delay nếu bắt đầu từ map nhà
        if (startDelayUntil > 0) {
            if (now < startDelayUntil) return; // Đợi delay xong
            // Cleared once passed, so the time check is skipped on later calls.
            startDelayUntil = 0; // Xóa delay
        }

        // Khởi tạo path planning
        if (currentPath == null) {
            // The first call only starts the loader and returns; later calls poll isLoaded until
            // the data is ready, and no path is searched before then.
            if (MapDataHolder.loader == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                MapDataHolder.loader = new MapDataLoader();
                MapDataHolder.loader.init();
                MapDataHolder.loader.startLoading();
                loadingMap = true;
                return;
            }
            
            if (loadingMap) {
                if (!MapDataHolder.loader.isLoaded()){ 
                    return;
                }
                loadingMap = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }
            
            // Exceptions from path finding are logged, and currentPath stays null, so they end in
            // the same stop as a route that was not found.
            try {
                currentPath = MapDataHolder.findPath(GameState.currentMapId, targetMapId);
                if (currentPath != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapDataHolder.describePath(currentPath));
                }
            } catch (Exception e) {
                System.out.println("[xmap][err] Lỗi tìm đường đi");
                e.printStackTrace();
            }
            
            pathStep = 0;
            
            if (currentPath == null) {
                System.out.println("[xmap][err] Không tìm thấy đường đi!");
                stop();
                return;
            }
            // Per-hop state resets here so a route found again after a death or mismatch starts
            // clean.
            stepSent = false;
            stepStartTime = 0;
            retryCount = 0;
            MapNavigator.reset();
        }
        
        // Running past the last hop without matching the target branch also ends the trip.
        if (pathStep >= currentPath.size()) {
            stop();
            return;
        }
        
        MapPath.NextMap step = (MapPath.NextMap) currentPath.elementAt(pathStep);
        
        // Standing on the hop's source map means the hop still needs sending, or its result is
        // still awaited.
        if (GameState.currentMapId == step.from) {
            if (AccountManager.getPlayer().isDead()) {
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                // running stays true, so the next call plans a fresh route from wherever the
                // player now is.
                currentPath = null;
                return;
            }
            
            if (WaypointRegistry.isReady() && !stepSent) {
                // Example: arrival advanced at delayStartTime 10000 with stepDelayMs 1000; a call
                // at 10500 returns, and one at 11000 sends the hop because 1000 is not below 1000.
                if (delayStartTime > 0 && (now - delayStartTime) < stepDelayMs) {
                    return;
                }
                
                System.out.println("[xmap][info] → Executing step " + pathStep);
                MapNavigator.dispatch(step);
                stepSent = true;
                stepStartTime = now;
                delayStartTime = 0;
            }
            else if (stepSent && stepStartTime > 0) {
                // A hop with no map change after 7000 ms counts as a timeout; the loading flags
                // are forced off so they do not block the retry.
                if (now - stepStartTime > 7000) {
                    retryCount++;
                    
                    if (AccountManager.isLoadingMap || AccountManager.isChangingMap) {
                        System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap=" 
                            + AccountManager.isLoadingMap + ", ischangingMap=" + AccountManager.isChangingMap + ")");
                        AccountManager.isLoadingMap = false;
                        AccountManager.isChangingMap = false;
                    }
                    
                    // Timeouts 1 to 10 resend the hop; the 11th skips it. If the player is still
                    // on the old map, the next call sees neither endpoint of the next hop, clears
                    // the path and plans again.
                    if (retryCount > 10) {
                        System.out.println("[xmap][err] Retry quá 10 lần, skip step " + pathStep);
                        pathStep++;
                        stepSent = false;
                        stepStartTime = 0;
                        retryCount = 0;
                    } else {
                        System.out.println("[xmap][warn] Timeout! Retry step " + pathStep + " (lần " + retryCount + "/" + 10 + ")");
                        stepSent = false;
                        stepStartTime = 0;
                    }
                }
            }
        } 
        else if (GameState.currentMapId == step.to) {
            System.out.println("[xmap][info] ✓ Đã đến map " + step.to);
            
            // The final target is checked before any arrival wait, so the trip ends with no delay.
            if (GameState.currentMapId == targetMapId) {
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
                stop();
                return;
            }
            
                int mapId = GameState.currentMapId;
                boolean isHome = false;
                for (int i = 0; i < homeMapIds.length; i++) {
                    if (mapId == homeMapIds[i]) {
                        isHome = true;
                        break;
                    }
                }
                
                // Example: with stepDelayMs 1000, arriving on map 22 with eatChicken on gives a
                // 3000 ms wait; any other map waits 1000 ms.
                int actualDelay = stepDelayMs;
                if (isHome && eatChicken) {
                    actualDelay = 3000; 
                }
            
            // The first call after arrival only stamps the start time and returns; the wait is
            // measured from that call.
            if (delayStartTime == 0) {
                delayStartTime = now;
                if (isHome && eatChicken) {
                    System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + actualDelay + "ms để load resource");
                }
                return;
            }
            
            if (now - delayStartTime < actualDelay) {
                return;
            }
            
            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            pathStep++;
            stepSent = false;
            stepStartTime = 0;
            retryCount = 0;
            // Stamped again so the send check at the source branch holds the next hop for another
            // stepDelayMs.
            delayStartTime = System.currentTimeMillis(); 
            MapNavigator.reset();
        }
        else {
            // On neither end of the hop the route is dropped and found again from the current map
            // on the next call, without stopping.
            System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId + ", Expected=" + step.from);
            currentPath = null;
        }
    }

    /**
     * Stops any running trip first, then clears the loader so every trip loads map data afresh on
     * its first update.
     */
    public static void start(int mapId) {
        if (running) stop();
        targetMapId = mapId;
        
        currentPath = null;
        pathStep = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        loadingMap = false;
        MapDataHolder.loader = null;
        startDelayUntil = 0; 
        
        running = true;
        
        // Check delay 3s cho map nhà nếu start từ map nhà
        boolean startFromHome = false;
        int currentMap = GameState.currentMapId;
        for (int i = 0; i < homeMapIds.length; i++) {
            if (currentMap == homeMapIds[i]) {
                startFromHome = true;
                break;
            }
        }
        
        // Starting on a home map with eatChicken on holds update idle for 3000 ms before planning.
        if (startFromHome && eatChicken) {
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
            startDelayUntil = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * Resets all trip state; targetMapId returns to the -1 sentinel that canStep checks.
     */
    public static void stop() {
        running = false;
        currentPath = null;
        targetMapId = -1;
        pathStep = 0;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        loadingMap = false;
        MapDataHolder.loader = null;
        startDelayUntil = 0;
    }

    /**
     * Works as a toggle: while a trip runs, opening the menu cancels it instead of showing
     * choices.
     */
    public static void showMenu() {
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
        GameClient.menuView.show(menu);
    }

    /**
     * Ids 30001 to 30010 open map groups, 30099 opens settings, 301xx ids change settings, and any
     * id from 40000 to 49999 travels to map id minus 40000, for example 40005 to map 5.
     */
    public static void onMenuSelect(int id, Object obj) {
        switch (id) {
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
                promptDelay();
                break;
            case 30104:
                applyDelayInput();
                break;
            case 30105:
                eatChicken = !eatChicken;
                // Saved as 1 or 0 to match how loadSettings reads it back.
                Storage.save("xmapEatChicken", eatChicken ? 1 : 0);
                break;
        }
        
        if (id >= 40000 && id < 50000) {
            travelToMap(id - 40000);
        }
    }

    private static void travelToMap(int mapId) {
        start(mapId);
    }

    /**
     * Each map gets item id 40000 plus its map id, which onMenuSelect decodes back into a travel
     * target.
     */
    private static void showMapGroup(int groupId) {
        int[] maps = MapGroups.get(groupId);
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
        GameClient.menuView.show(menu);
    }

    private static void showSettings() {
        Menu menu = new Menu("Cài Đặt Xmap");
        String normalState = useNormalCapsule ? "BẬT" : "TẮT";
        String specialState = useSpecialCapsule ? "BẬT" : "TẮT";
        String eatState = eatChicken ? "BẬT" : "TẮT";
        menu.addElement(new MenuItem("Capsule Thường: " + normalState, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialState, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatState, 30105, null));
        menu.addElement(new MenuItem("Delay: " + stepDelayMs + "ms", 30103, null));
        GameClient.menuView.show(menu);
    }

    /**
     * The OK item carries id 30104, so confirming the dialog calls onMenuSelect and then
     * applyDelayInput; the field is prefilled with the current delay.
     */
    private static void promptDelay() {
        InputDialog dialog = new InputDialog();
        dialog.open("Nhập delay (ms):\n500ms = Nhanh\n1000ms = Mặc định\n1500ms = Chậm\n2000ms = Rất chậm\nHiện tại: " + stepDelayMs + "ms", 
            new MenuItem("OK", GameClient.getHandler(), 30104, null), 1);
        dialog.inputField.setText(String.valueOf(stepDelayMs));
    }
    
    /**
     * Reads the open dialog's text. Empty, non-numeric or out-of-range input (outside 100 to 5000
     * inclusive) shows a message and leaves stepDelayMs unchanged. A valid value is applied,
     * saved, the dialog reference is cleared and the menu refreshed.
     */
    private static void applyDelayInput() {
        try {
            InputDialog dialog = (InputDialog) GameClient.inputDialog;
            if (dialog == null || dialog.inputField == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String inputText = dialog.inputField.getText();
            if (inputText == null || inputText.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            int value = Integer.parseInt(inputText.trim());
            if (value < 100 || value > 5000) {
                GameClient.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }
            
            stepDelayMs = value;
            Storage.save("xmapDelay", value);
            GameClient.showMessage("Đã đặt delay: " + value + "ms\nĐã lưu cài đặt!");
            System.out.println("[xmap][info] Xmap delay set to: " + value + "ms");
            
            GameClient.inputDialog = null;
            MenuRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean isNormalCapsuleOn() { return useNormalCapsule; }
    public static boolean isSpecialCapsuleOn() { return useSpecialCapsule; }
    public static boolean isRunning() { return running; }
    
    /**
     * Returns false only while a trip to a real target is running and the player is on a map that
     * is neither a home map nor the target.
     */
    public static boolean canStep() {
        if (!running) return true;
        if (targetMapId == -1) return true;
        
        int currentMap = GameState.currentMapId;
        for (int i = 0; i < homeMapIds.length; i++) {
            if (currentMap == homeMapIds[i]) return true;
        }
        return currentMap == targetMapId;
    }
    
    /**
     * -1 from Storage counts as missing. A missing or out-of-range delay, for example a saved 50,
     * is ignored, and the current value is written back so storage holds a valid one.
     */
    public static void loadSettings() {
        int savedDelay = Storage.readInt("xmapDelay");
        if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
            stepDelayMs = savedDelay;
        } else {
            Storage.save("xmapDelay", stepDelayMs);
        }
        
        int savedEatChicken = Storage.readInt("xmapEatChicken");
        if (savedEatChicken != -1) {
            // Any stored value other than 1 turns the option off.
            eatChicken = (savedEatChicken == 1);
        } else {
            Storage.save("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }
    
    /**
     * Sets option defaults and idle trip state; the static initializer and any later reset use the
     * same values.
     */
    public static void initDefaults() {
        useNormalCapsule = false;
        useSpecialCapsule = true;
        mapLoadTimeoutSec = 60;
        stepDelayMs = 1000;
        eatChicken = true;
        homeMapIds = new int[] { 21, 22, 23 };
        targetMapId = -1;
        currentPath = null;
        pathStep = 0;
        running = false;
        loadingMap = false;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        startDelayUntil = 0;
    }
    
    /**
     * Sets every field to its zero value instead of the defaults, so targetMapId becomes 0 rather
     * than -1 and homeMapIds becomes null.
     */
    public static void clears() {
        useNormalCapsule = false;
        useSpecialCapsule = false;
        mapLoadTimeoutSec = 0;
        stepDelayMs = 0;
        eatChicken = false;
        homeMapIds = null;
        targetMapId = 0;
        currentPath = null;
        pathStep = 0;
        running = false;
        loadingMap = false;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        startDelayUntil = 0;
    }
}
