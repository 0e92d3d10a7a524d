/*
 * Drives automatic travel to a chosen map as a tick-driven state machine. While running, each call
 * to update() loads map-link data, plans a path of steps from the current map to the target, then
 * sends one navigation per step and waits for the map to change. All state is static and shared by
 * update(), start() and stop(), so update() does nothing until start() runs, and stop() or a new
 * start() throws away the plan. Menu callbacks go through onMenuSelected(), which opens the group
 * and settings menus, toggles options, and starts travel by map id. The step delay and the
 * house-map pause setting are saved through Storage.
 */
package app.settings;

import d.main.Display;

public class XmapController {

    private static boolean useNormalCapsule;
    private static boolean useSpecialCapsule;
    private static int loadTimeout;
    private static int stepDelay;
    private static boolean eatChicken; // Tùy chọn ăn đùi gà (mặc định bật)

    /**
     * Maps listed here as house maps: arriving at or starting on one while eatChicken is on waits
     * 3000 ms instead of stepDelay, and isMapAllowed treats them as allowed.
     */
    private static int[] houseMapIds;

    private static int targetMapId;
    /**
     * Planned MapNext steps, indexed by stepIndex; null means not planned yet, and update() plans
     * again on the next tick whenever it is reset to null.
     */
    private static MenuList path;
    private static int stepIndex;
    private static boolean running;
    private static boolean mapLoading;
    /**
     * stepSent and stepStartMillis track the single navigation in flight so it can time out and be
     * retried; mapArrivedMillis is 0 when no arrival is recorded, and resumeAtMillis is 0 when no
     * start pause is pending.
     */
    private static long stepStartMillis;
    private static boolean stepSent;
    private static long mapArrivedMillis;
    private static int retryCount;
    private static long resumeAtMillis;

    /* ================= DEFAULT SETTINGS ================= */
    
    public static void cinitclone() {
        // Restores the default settings and idle travel state; the static initializer calls it, so
        // these values hold before loadSettings overrides delay and eatChicken.
        useNormalCapsule = false; // ✅ Bắt đầu tắt
        useSpecialCapsule = true; // ✅ Bắt đầu bật (mặc định)
        loadTimeout = 60;
        stepDelay = 1000;
        eatChicken = true; // ✅ Mặc định bật ăn đùi gà
        houseMapIds = new int[]{21, 22, 23}; // Map nhà
        targetMapId = -1;
        path = null;
        stepIndex = 0;
        running = false;
        mapLoading = false;
        stepStartMillis = 0;
        stepSent = false;
        mapArrivedMillis = 0;
        retryCount = 0;
        resumeAtMillis = 0;
    }

    /* ================= LOGIC CHÍNH ================= */
    
    public static void update() {
        // update is meant to be polled repeatedly; each call does at most one stage of work and
        // returns, so the waits below are checks against the clock rather than sleeps.
        if (!running) {
            return;
        }

        long now = System.currentTimeMillis();

        // ✅ Chờ đến thời điểm được tiếp tục xmap
        if (resumeAtMillis > 0) {
            // For example, start() on a house map sets resumeAtMillis to now+3000, so ticks in the
            // next three seconds return here and the first later tick clears it and carries on.
            if (now < resumeAtMillis) {
                return;
            }
            resumeAtMillis = 0;
        }

        // Bước 1: Khởi tạo và tìm đường đi
        if (path == null) {
            if (MapDataHolder.loader == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                
                // The loader is created and requested on one tick, and mapLoading makes later
                // ticks wait until isLoaded() reports true; start() and stop() set the loader to
                // null, so every run fetches the data again.
                MapDataHolder.loader = new MapDataLoader();
                MapDataHolder.loader.init();
                MapDataHolder.loader.request();
                mapLoading = true;
                return;
                
            } else if (mapLoading) {
                if (!MapDataHolder.loader.isLoaded()) {
                    return;
                }
                mapLoading = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }
            
            // Tìm đường đi với dữ liệu đã có sẵn
            try {
                // When the loader already exists and is not loading, for example after a death or
                // a map mismatch cleared the path, planning reuses the loaded data at once; an
                // exception leaves path null and ends the run below.
                path = MapDataHolder.findPath(GameState.currentMap, targetMapId);
                if (path != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapDataHolder.describePath(path));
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
            stepSent = false;
            stepStartMillis = 0;
            retryCount = 0;
            // A new plan starts with no navigation in flight and with the navigator's own state
            // cleared.
            MapNavigator.reset();
        }

        // Bước 2: Kiểm tra nếu đã hoàn thành
        if (stepIndex >= path.size()) {
            stop();
            return;
        }

        MapNextHolder.MapNext step = (MapNextHolder.MapNext) path.elementAt(stepIndex);

        // Bước 3: Check if we're on the correct starting map for this step
        if (GameState.currentMap == step.from) {
            // ✅ KIỂM TRA CHẾT TRƯỚC KHI TIẾP TỤC
            if (PlayerState.current().isDead()) {
                // Only the path is cleared and running stays true, so on a later tick update plans
                // again from whatever map the player is on.
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                path = null;
                return;
            }

            // Nothing is sent while the waypoint registry is not ready or a step is already in
            // flight; the only work done while waiting is the timeout check.
            if (!WaypointRegistry.isReady() || stepSent) {
                if (stepSent && stepStartMillis > 0) {
                    // With stepStartMillis at 10000, a tick at 17001 counts a retry. Clearing
                    // stepSent lets the next tick send the same step again.
                    if (now - stepStartMillis > 7000) {
                        // ✅ Retry khi quá 7s chưa chuyển map
                        retryCount++;
                        
                        // Force reset loading flags
                        if (PlayerState.isLoadingMap || PlayerState.changingMap) {
                            System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap=" + PlayerState.isLoadingMap + ", ischangingMap=" + PlayerState.changingMap + ")");
                            PlayerState.isLoadingMap = false;
                            PlayerState.changingMap = false;
                        }
                        
                        // The eleventh timeout on one step skips it, about 77 seconds after the
                        // first send; the next step then runs from the current map, which may
                        // differ from its from map and lead to the mismatch branch.
                        if (retryCount > 10) {
                            // ⚠️ RETRY QUÁ 10 LẦN → SKIP step và tiếp tục
                            System.out.println("[xmap][err] Retry quá 10 lần, skip step " + stepIndex);
                            stepIndex++;
                            stepSent = false;
                            stepStartMillis = 0;
                            retryCount = 0;
                            // ✅ Không stop, tiếp tục
                        } else {
                            System.out.println("[xmap][warn] Timeout! Retry step " + stepIndex + " (lần " + retryCount + "/" + 10 + ")");
                            stepSent = false;
                            stepStartMillis = 0;
                        }
                    }
                }
                return;
            }

            // Chờ hết delay kể từ lần đến map trước
            if (mapArrivedMillis > 0 && now - mapArrivedMillis < stepDelay) {
                return;
            }

            // Sending resets mapArrivedMillis so the delay check above applies only between an
            // arrival and the next send.
            System.out.println("[xmap][info] → Executing step " + stepIndex);
            MapNavigator.navigate(step);
            stepSent = true;
            stepStartMillis = now;
            mapArrivedMillis = 0;
            return;
        }

        // Bước 4: Check if we reached the destination of this step
        if (GameState.currentMap == step.to) {
            // Reaching the final target stops the run at once, even if steps remain in the path.
            System.out.println("[xmap][info] ✓ Đã đến map " + step.to);

            // ✅ KIỂM TRA: Nếu đã đến map đích cuối cùng thì dừng ngay
            if (GameState.currentMap == targetMapId) {
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
                stop();
                return;
            }

            // ✅ Kiểm tra map nhà và xử lý delay
            boolean isHouseMap = false;
            for (int i = 0; i < houseMapIds.length; i++) {
                if (GameState.currentMap == houseMapIds[i]) {
                    isHouseMap = true;
                    break;
                }
            }
            
            // ✅ Set delay: 3s nếu bật ăn đùi gà và đang ở map nhà, nếu không dùng stepDelay mặc định
            int currentDelay = (isHouseMap && eatChicken) ? 3000 : stepDelay;
            
            // ✅ Delay sau mỗi map
            if (mapArrivedMillis == 0) {
                // The first tick on the new map only records the arrival time; the step advances
                // once currentDelay has passed. With stepDelay 1000 on a plain map, arriving at
                // t=0 advances at t≥1000.
                mapArrivedMillis = now;
                if (isHouseMap && eatChicken) {
                    System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + stepDelay + "ms để load resource");
                }
                return;
            }

            if (now - mapArrivedMillis < currentDelay) {
                return;
            }

            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            // Delay xong, chuyển sang step tiếp theo
            stepIndex++;
            stepSent = false;
            stepStartMillis = 0;
            retryCount = 0;
            // Recording the time again makes the next step, if it starts on this map, wait another
            // stepDelay before sending, so in the example above the next send happens at t≥2000.
            mapArrivedMillis = System.currentTimeMillis();
            MapNavigator.reset();
            return;
        }

        // Bước 5: Nếu không ở map đúng, có vấn đề đồng bộ
        System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMap + ", Expected=" + step.from);
        // Being on neither the from nor the to map of the current step drops the plan, and the
        // next tick plans again from the current map, reusing the loaded data.
        path = null;
    }

    /* ================= CONTROL ================= */
    
    public static void start(int mapId) {
        // Starting while running first discards the old run through stop(), so only one target is
        // tracked.
        if (running) {
            stop();
        }

        targetMapId = mapId;
        path = null;
        stepIndex = 0;
        stepSent = false;
        mapArrivedMillis = 0;
        retryCount = 0;
        mapLoading = false;
        // Clearing the loader makes the first update create and request fresh map data.
        MapDataHolder.loader = null;
        resumeAtMillis = 0;
        running = true;

        // ✅ Check if starting on house map and eatChicken is enabled
        boolean isStartingOnHouseMap = false;
        for (int i = 0; i < houseMapIds.length; i++) {
            if (GameState.currentMap == houseMapIds[i]) {
                isStartingOnHouseMap = true;
                break;
            }
        }
        
        // A run that starts on a house map with eatChicken on is held for 3000 ms through
        // resumeAtMillis before any planning.
        if (isStartingOnHouseMap && eatChicken) {
            // ✅ Delay 3s để auto pick nhặt và ăn đùi gà ngay từ đầu
            resumeAtMillis = System.currentTimeMillis() + 3000;
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
        }
    }

    public static void stop() {
        // Resets all run state to idle without touching the settings; targetMapId -1 makes
        // isMapAllowed return true.
        running = false;
        path = null;
        targetMapId = -1;
        stepIndex = 0;
        stepStartMillis = 0;
        stepSent = false;
        mapArrivedMillis = 0;
        retryCount = 0;
        mapLoading = false;
        MapDataHolder.loader = null;
        resumeAtMillis = 0;
    }

    /* ================= MENU ================= */
    
    public static void showMenu() {
        // While travel is running, opening the menu cancels it instead of showing choices.
        if(running) {
            // Đang chạy thì mở menu là hủy
            System.out.println("[xmap][info] Đã hủy Xmap!");
            stop();
            return;
        }
        
        // Ids 30001 to 30010 are group ids handed to showMapGroup, and 30099 opens settings;
        // onMenuSelected switches on these same values.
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
        Display.menuPanel.show(menu);
    }

    public static void onMenuSelected(int id, Object object) {
        switch (id) {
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
                showMapGroup(id);
                break;
            case 30099:
                showSettings();
                break;
            case 30101: // Toggle capsule thường
                useNormalCapsule = !useNormalCapsule;
                System.out.println("[xmap][info] Capsule Thường: " + (useNormalCapsule ? "BẬT" : "TẮT"));
                break;
            case 30102: // Toggle capsule đặc biệt
                useSpecialCapsule = !useSpecialCapsule;
                break;
            case 30103: // Nhập delay
                promptDelay();
                break;
            case 30104: // Apply delay
                applyDelay();
                break;
            case 30105: // Toggle ăn đùi gà
                eatChicken = !eatChicken;
                Storage.saveInt("xmapEatChicken", eatChicken ? 1 : 0);
                break;
            default:
                // Map items carry 40000 plus the map id, so id 40005 starts travel to map 5; ids
                // outside the handled cases and this range are ignored.
                if (id >= 40000 && id < 50000) {
                    selectMap(id - 40000);
                }
                break;
        }
    }

    private static void selectMap(int mapId) {
        start(mapId);
    }

    private static void showMapGroup(int group) {
        // A group with no maps only logs and shows no menu.
        int[] maps = MapGroups.getMaps(group);
        if (maps.length == 0) {
            System.out.println("[xmap][warn] Nhóm map trống!");
            return;
        }
        
        MenuList menu = new MenuList("Danh sách Map");
        for (int i = 0; i < maps.length; i++) {
            int mapId = maps[i];
            // Each map id indexes GameState.mapNames for its label and is encoded as 40000 + mapId
            // for the selection round trip.
            String mapName = GameState.mapNames[mapId];
            menu.addElement(new MenuItem(mapName, 40000 + mapId, null));
        }
        Display.menuPanel.show(menu);
    }

    private static void showSettings() {
        MenuList menu = new MenuList("Cài Đặt Xmap");
        String normalText = useNormalCapsule ? "BẬT" : "TẮT";
        String specialText = useSpecialCapsule ? "BẬT" : "TẮT";
        String eatChickenText = eatChicken ? "BẬT" : "TẮT";
        menu.addElement(new MenuItem("Capsule Thường: " + normalText, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialText, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatChickenText, 30105, null));
        menu.addElement(new MenuItem("Delay: " + stepDelay + "ms", 30103, null));
        Display.menuPanel.show(menu);
    }

    private static void promptDelay() {
        // The OK item carries id 30104 through the display's menu listener, so confirming reaches
        // onMenuSelected and then applyDelay, which reads the text from Display.inputDialog.
        InputDialog dialog = new InputDialog();
        dialog.show("Nhập delay (ms):\n500ms = Nhanh\n1000ms = Mặc định\n1500ms = Chậm\n2000ms = Rất chậm\nHiện tại: " + stepDelay + "ms", 
            new MenuItem("OK", Display.getMenuListener(), 30104, null), 1);
        // The field is pre-filled with the current delay so confirming without editing keeps it.
        dialog.inputField.setText(String.valueOf(stepDelay));
    }

    private static void applyDelay() {
        try {
            InputDialog dialog = (InputDialog) Display.inputDialog;
            // Null checks turn a missing dialog or field into a message instead of an exception.
            if (dialog == null || dialog.inputField == null) {
                Display.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String input = dialog.inputField.getText();
            if (input == null || input.trim().equals("")) {
                Display.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            // Non-numeric text such as "abc" throws NumberFormatException and shows the
            // invalid-number message; surrounding spaces are trimmed first.
            int delay = Integer.parseInt(input.trim());
            // The accepted range is 100 to 5000 inclusive: "50" is rejected and nothing changes,
            // while "1500" is stored and saved.
            if (delay < 100 || delay > 5000) {
                Display.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }
            
            stepDelay = delay;
            Storage.saveInt("xmapDelay", delay);
            Display.showMessage("Đã đặt delay: " + delay + "ms\nĐã lưu cài đặt!");
            System.out.println("[xmap][info] Xmap delay set to: " + delay + "ms");
            
            // The dialog reference is cleared only on success, so after a rejected value the same
            // dialog can be read again.
            Display.inputDialog = null;
            Refresher.refresh();
            
        } catch (NumberFormatException e) {
            Display.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            Display.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /* ================= GETTERS & SETTINGS ================= */
    
    public static boolean isUseNormalCapsule() {
        return useNormalCapsule;
    }

    public static boolean isUseSpecialCapsule() {
        return useSpecialCapsule;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isMapAllowed() {
        // Every map is allowed when travel is idle or has no target; during a run only house maps
        // and the final target are.
        if (!running) {
            return true;
        }

        if (targetMapId == -1) {
            return true;
        }

        int currentMap = GameState.currentMap;
        
        // Check if current map is a house map
        for (int i = 0; i < houseMapIds.length; i++) {
            if (currentMap == houseMapIds[i]) {
                return true;
            }
        }

        return currentMap == targetMapId;
    }

    public static void loadSettings() {
        // A stored -1 is treated as no saved value, and a missing or out-of-range delay is
        // replaced in storage by the current stepDelay.
        int delay = Storage.loadInt("xmapDelay");
        if (delay != -1 && delay >= 100 && delay <= 5000) {
            stepDelay = delay;
        } else {
            Storage.saveInt("xmapDelay", stepDelay);
        }
        
        // Load xmapEatChicken setting
        int eatChick = Storage.loadInt("xmapEatChicken");
        // Any stored value other than 1 turns eatChicken off; when none is stored, the current
        // default is written back.
        if (eatChick != -1) {
            eatChicken = (eatChick == 1);
        } else {
            Storage.saveInt("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }

    public static void clears() {
        // Unlike cinitclone, which restores defaults, this sets every field to zero, false or
        // null, including houseMapIds and both capsule flags.
        useNormalCapsule = false;
        useSpecialCapsule = false;
        loadTimeout = 0;
        stepDelay = 0;
        eatChicken = false;
        houseMapIds = null;
        targetMapId = 0;
        path = null;
        stepIndex = 0;
        running = false;
        mapLoading = false;
        stepStartMillis = 0;
        stepSent = false;
        mapArrivedMillis = 0;
        retryCount = 0;
        resumeAtMillis = 0;
    }

    static {
        // Registration runs before cinitclone, so the defaults are in place once the class is
        // initialized.
        Static.regClass(66);
        cinitclone();
    }
}
