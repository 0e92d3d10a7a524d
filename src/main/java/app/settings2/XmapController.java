package app.settings2;

import app.settings2.main.Display;

public class XmapController {

    private static boolean normalCapsuleEnabled = false;
    private static boolean specialCapsuleEnabled = true;

    private static int loadTimeout = 60;
    private static int stepDelay = 1000; // Delay giữa các map (ms)

    private static boolean eatChicken = true; // Mặc định bật ăn đùi gà

    // Map nhà để nhặt đồ
    private static int[] homeMapIds = { 21, 22, 23 };

    private static int targetMapId = -1;
    private static NamedList path = null;
    private static int stepIndex = 0;
    private static boolean running = false;
    private static boolean loadingMapData = false;
    private static long stepStartedAt = 0;
    private static boolean stepDispatched = false;
    private static long delayStartedAt = 0;
    private static int retryCount = 0;
    private static final int maxRetry = 10; // Tối đa 10 lần retry
    private static long startDelayUntil = 0; // Delay khi bắt đầu tại map nhà

    static {
        Static.regClass(66);
        cinitclone();
    }

    /**
     * Starting while a route runs cancels it first; the map data is dropped so it is built again
     * for this route.
     */
    public static void startRoute(int mapId) {
        if (running)
            stop();

        targetMapId = mapId;
        path = null;
        stepIndex = 0;
        stepDispatched = false;
        delayStartedAt = 0;
        retryCount = 0;
        loadingMapData = false;

        // Reset map data manager
        MapManager.data = null;

        // Reset start delay
        startDelayUntil = 0;
        running = true;

        // Kiểm tra ngay nếu đang ở map nhà khi bắt đầu
        boolean isAtHomeMap = false;
        for (int i = 0; i < homeMapIds.length; i++) {
            if (GameState.currentMapId == homeMapIds[i]) {
                isAtHomeMap = true;
                break;
            }
        }

        // Starting on a home map with eatChicken on holds the route for 3000 ms before the path
        // search.
        if (isAtHomeMap && eatChicken) {
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay " + 3000 + "ms");
            startDelayUntil = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * Returns every piece of route state to idle, including the shared map data.
     */
    public static void stop() {
        running = false;
        path = null;
        targetMapId = -1;
        stepIndex = 0;
        stepStartedAt = 0;
        stepDispatched = false;
        delayStartedAt = 0;
        retryCount = 0;
        loadingMapData = false;
        MapManager.data = null;
        startDelayUntil = 0;
    }

    /**
     * Called once per tick; it advances the route by at most one phase per call.
     */
    public static void update() {
        if (!running)
            return;

        long nowMS = System.currentTimeMillis();

        // Kiểm tra delay khi bắt đầu tại map nhà
        if (startDelayUntil > 0) {
            if (nowMS < startDelayUntil) {
                return; // Chưa hết delay, đợi
            }
            // Hết delay, tiếp tục
            startDelayUntil = 0;
        }

        // Cần tìm đường
        if (path == null) {
            // Khởi tạo dữ liệu map nếu chưa có
            if (MapManager.data == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                MapManager.data = new MapData();
                MapManager.data.init();
                MapManager.data.startLoading();
                loadingMapData = true;
                return;
            }

            // Đợi load xong
            if (loadingMapData) {
                if (!MapManager.data.isLoaded()) {
                    return; // Đang load, đợi tiếp
                }
                loadingMapData = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }

            // Tìm đường
            try {
                path = MapManager.findPath(GameState.currentMapId, targetMapId);
                if (path != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapManager.formatPath(path));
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
            stepDispatched = false;
            stepStartedAt = 0;
            retryCount = 0;
            MapNavigator.resetState();
        }

        // Reaching the end of the list, including an empty path, ends the route.
        if (stepIndex >= path.size()) {
            stop();
            return;
        }

        MapNavigation.MapNext step = (MapNavigation.MapNext) path.elementAt(stepIndex);

        // Đang ở map source?
        if (GameState.currentMapId == step.from) {
            // Kiểm tra người chơi có chết không
            if (PlayerState.getInstance().isDead()) {
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                path = null; // Bỏ qua đường hiện tại
                return;
            }

            // Dispatch happens once per attempt; stepDispatched stays true until arrival, a
            // timeout or a skip clears it.
            if (AutoRules.canMove() && !stepDispatched) {
                // Kiểm tra delay
                if (delayStartedAt > 0) {
                    if (nowMS - delayStartedAt < stepDelay)
                        return;
                }
                System.out.println("[xmap][info] → Executing step " + stepIndex);
                MapNavigator.dispatch(step);
                stepDispatched = true;
                stepStartedAt = nowMS;
                delayStartedAt = 0;
                return;
            }

            // Đợi dispatch xong (có timeout)
            if (stepDispatched && stepStartedAt > 0) {
                long elapsed = nowMS - stepStartedAt;
                // A dispatched step that has not left the source map within 7000 ms counts as one
                // timeout; since retryCount must exceed maxRetry, the step is skipped on the 11th
                // timeout, about 77 s of waiting plus the step delays between attempts.
                if (elapsed > 7000) { // 7 giây timeout
                    retryCount++;

                    // FORCE RESET loading flags nếu chúng bị stuck
                    if (PlayerState.isLoadingMap || PlayerState.isChangingMap) {
                        System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap="
                                + PlayerState.isLoadingMap + ", ischangingMap=" + PlayerState.isChangingMap + ")");
                        PlayerState.isLoadingMap = false;
                        PlayerState.isChangingMap = false;
                    }

                    // A skipped step leaves the player on its source map, so the next step usually
                    // fails the from/to checks and falls into the mismatch branch, which
                    // recomputes the path.
                    if (retryCount > maxRetry) {
                        System.out.println("[xmap][err] Retry quá " + maxRetry + " lần, skip step " + stepIndex);
                        stepIndex++;
                        stepDispatched = false;
                        stepStartedAt = 0;
                        retryCount = 0;
                    } else {
                        System.out.println(
                                "[xmap][warn] Timeout! Retry step " + stepIndex + " (lần " + retryCount + "/" + maxRetry + ")");
                        stepDispatched = false;
                        stepStartedAt = 0;
                    }
                }
            }
            return;
        }

        // Đã đến map target?
        if (GameState.currentMapId == step.to) {
            System.out.println("[xmap][info] ✓ Đã đến map " + step.to);

            // Kiểm tra nếu đang ở map đích cuối cùng
            if (GameState.currentMapId == targetMapId) {
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!" );
                stop();
                return;
            }

            // Kiểm tra xem có phải map nhà không
            boolean isHomeMap = false;
            for (int i = 0; i < homeMapIds.length; i++) {
                if (GameState.currentMapId == homeMapIds[i]) {
                    isHomeMap = true;
                    break;
                }
            }

            // Chọn delay phù hợp:
            // - Nếu đến MAP NHÀ VÀ eatChicken bật → dùng delay 3 giây để nhặt đồ và ăn gà
            // - Tất cả map khác (bao gồm map nhà khi eatChicken tắt) → dùng delay thường
            int currentDelay = (isHomeMap && eatChicken) ? 3000 : stepDelay;

            // Bắt đầu đếm delay với thời gian phù hợp
            if (delayStartedAt == 0) {
                delayStartedAt = nowMS;
                if (isHomeMap && eatChicken) {
                    System.out
                            .println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + stepDelay + "ms để load resource");
                }
                return;
            }

            // Home maps wait 3000 ms when eatChicken is on, otherwise stepDelay, e.g. 1000 ms by
            // default.
            if (nowMS - delayStartedAt < currentDelay) {
                return;
            }

            // Delay xong, chuyển step tiếp theo
            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            stepIndex++;
            stepDispatched = false;
            stepStartedAt = 0;
            retryCount = 0;
            // Restarting the timer here paces the dispatch of the next step.
            delayStartedAt = System.currentTimeMillis();
            MapNavigator.resetState();
            return;
        }

        // Map không khớp, reset
        System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId +
                ", Expected=" + step.from);
        // The map data is kept, so the next tick recomputes the path from the current map without
        // reloading it.
        path = null;
    }

    // =========================================================================
    // HIỆN MENU CHÍNH
    // =========================================================================
    public static void showMenu() {
        // While a route runs, opening the menu cancels it instead of showing the menu.
        if (running) {
            System.out.println("[xmap][info] Đã hủy Xmap!");
            stop();
            return;
        }

        NamedList menu = new NamedList("Menu Xmap");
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
        Display.menuView.show(menu);

    }

    // =========================================================================
    // XỬ LÝ SỰ KIỆN
    // =========================================================================
    public static void handleMenuAction(int command, Object data) {
        switch (command) {
            // --- VÀO CÁC NHÓM MAP ---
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

            // --- CÀI ĐẶT ---
            case 30099: 
                showSettingsMenu(); 
                break;

            // --- LOGIC CÀI ĐẶT ---
            case 30101: // Toggle Capsule Thường
                normalCapsuleEnabled = !normalCapsuleEnabled;
                System.out.println("[xmap][info] Capsule Thường: " + (normalCapsuleEnabled ? "BẬT" : "TẮT"));
                break;

            case 30102: // Toggle Capsule Đặc biệt
                specialCapsuleEnabled = !specialCapsuleEnabled;
                break;

            case 30103: // Sửa Delay
                editDelay();
                break;

            case 30104: // Lưu Delay
                applyDelayInput();
                break;

            case 30105: // Toggle Ăn đùi gà
                eatChicken = !eatChicken;
                Prefs.saveInt("xmapEatChicken", eatChicken ? 1 : 0);
                break;
        }

        // --- ĐỘNG: CHẠY ĐẾN MAP ---
        // 40000 + MapID = ID lệnh (Ví dụ: 40000 + 21 = 40021)
        if (command >= 40000 && command < 50000) {
            int targetId = command - 40000;
            routeToMap(targetId);
        }
    }

    // Hàm nối dây chạy x-map
    private static void routeToMap(int targetId) {
        startRoute(targetId); // Gọi hàm tìm đường của module x-map
    }

    private static void showMapGroup(int groupId) {
        // Every id in the group must be a valid index into GameState.mapNames.
        int[] mapIds = MapGroups.getMapIds(groupId);

        if (mapIds.length == 0) {
            System.out.println("[xmap][warn] Nhóm map trống!");
            return;
        }

        // Tạo Menu từ danh sách ID
        NamedList menu = new NamedList("Danh sách Map");
        for (int i = 0; i < mapIds.length; i++) {
            int id = mapIds[i];
            String name = GameState.mapNames[id];

            // Command = 40000 + ID Map để phân biệt với các lệnh khác
            menu.addElement(new MenuItem(name, 40000 + id, null));
        }

        Display.menuView.show(menu);
    }

    private static void showSettingsMenu() {
        NamedList menu = new NamedList("Cài Đặt Xmap");

        String normalText = normalCapsuleEnabled ? "BẬT" : "TẮT";
        String specialText = specialCapsuleEnabled ? "BẬT" : "TẮT";
        String eatChickenText = eatChicken ? "BẬT" : "TẮT";

        menu.addElement(new MenuItem("Capsule Thường: " + normalText, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialText, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatChickenText, 30105, null));
        menu.addElement(new MenuItem("Delay: " + stepDelay + "ms", 30103, null));

        Display.menuView.show(menu);
    }

    private static void editDelay() {
        InputDialog dlg = new InputDialog();
        String msg = "Nhập delay (ms):\n500ms = Nhanh\n1000ms = Mặc định\n1500ms = Chậm\n2000ms = Rất chậm\nHiện tại: " + stepDelay + "ms";

        // Lưu ý: Mở popup này yêu cầu bấm OK -> sẽ gọi ID 30104
        dlg.show(msg, new MenuItem("OK", Display.getInstance(), 30104, null), 1);

        // Set giá trị cũ vào textbox
        dlg.textField.setText(String.valueOf(stepDelay));
    }

    private static void applyDelayInput() {
        try {
            // Any dialog that is not an InputDialog throws here and ends up in the generic handler
            // below.
            InputDialog dlg = (InputDialog) Display.currentDialog;

            if (dlg == null || dlg.textField == null) {
                Display.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }

            String val = dlg.textField.getText();

            if (val == null || val.trim().equals("")) {
                Display.showMessage("Vui lòng nhập giá trị!");
                return;
            }

            int newDelay = Integer.parseInt(val.trim());

            // Same 100 to 5000 ms range that loadSettings accepts, so a saved value always loads
            // back.
            if (newDelay < 100 || newDelay > 5000) {
                Display.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }

            // Lưu vào biến và Prefs
            stepDelay = newDelay;
            Prefs.saveInt("xmapDelay", newDelay);

            // Thông báo thành công
            Display.showMessage("Đã đặt delay: " + newDelay + "ms\n" + "Đã lưu cài đặt!");

            System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");
            // The dialog is cleared only on success; on an error message it stays open for another
            // try.
            Display.currentDialog = null;

            ConfigRefresher.refresh();
        } catch (NumberFormatException e) {
            Display.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            Display.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean isNormalCapsuleEnabled() {
        return normalCapsuleEnabled;
    }

    public static boolean isSpecialCapsuleEnabled() {
        return specialCapsuleEnabled;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Returns false only while a route runs and the player is on a map that is neither a home map
     * nor the target.
     */
    public static boolean isOnRoute() {
        // Nếu không chạy Xmap thì coi như đang "on route"
        if (!running)
            return true;

        // Nếu không có target thì cũng coi như on route
        if (targetMapId == -1)
            return true;

        // Map hiện tại
        int curId = GameState.currentMapId;

        // Nếu map hiện tại LÀ MAP NHÀ → luôn coi như on route
        for (int i = 0; i < homeMapIds.length; i++) {
            if (curId == homeMapIds[i]) {
                return true;
            }
        }

        // Nếu đã ở đúng map đích thì cũng on route
        if (curId == targetMapId)
            return true;

        // Còn lại: đang ở map trung gian
        return false;
    }

    // =========================================================================
    // QUẢN LÝ CÀI ĐẶT X-MAP
    // =========================================================================

    public static void loadSettings() {
        // --- 1. Load Delay ---
        int savedDelay = Prefs.loadInt("xmapDelay");

        // -1 nghĩa là chưa có dữ liệu lưu; chỉ nhận giá trị trong khoảng 100-5000
        if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
            stepDelay = savedDelay;
        } else {
            // Chưa có hoặc không hợp lệ -> Ghi giá trị hiện tại vào Prefs
            Prefs.saveInt("xmapDelay", stepDelay);
        }

        // --- 2. Load Ăn đùi gà ---
        int savedEat = Prefs.loadInt("xmapEatChicken");
        // Any stored value other than 1 turns eatChicken off.
        if (savedEat != -1) {
            eatChicken = (savedEat == 1);
        } else {
            Prefs.saveInt("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }
    /**
     * Repeats the field initializers and runs from the static block, so both must stay in step
     * when a default changes.
     */
    public static void cinitclone() {
        normalCapsuleEnabled = false;
        specialCapsuleEnabled = true;
        loadTimeout = 60;
        stepDelay = 1000;
        eatChicken = true;
        homeMapIds = new int[]{21, 22, 23};
        targetMapId = -1;
        path = null;
        stepIndex = 0;
        running = false;
        loadingMapData = false;
        stepStartedAt = 0;
        stepDispatched = false;
        delayStartedAt = 0;
        retryCount = 0;
        startDelayUntil = 0;
    }    

    /**
     * homeMapIds becomes null, so cinitclone must run again before startRoute, update or
     * isOnRoute, whose home map loops would otherwise throw.
     */
    public static void clears() {
        normalCapsuleEnabled = false;
        specialCapsuleEnabled = false;
        loadTimeout = 0;
        stepDelay = 0;
        eatChicken = false;
        homeMapIds = null;
        targetMapId = 0;
        path = null;
        stepIndex = 0;
        running = false;
        loadingMapData = false;
        stepStartedAt = 0;
        stepDispatched = false;
        delayStartedAt = 0;
        retryCount = 0;
        startDelayUntil = 0;
    }
}
