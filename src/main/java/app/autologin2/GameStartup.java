package app.autologin2;

import app.autologin2.main.GameCanvas;

/**
 * XMAP - TỰ ĐỘNG DI CHUYỂN ĐẾN MAP ĐÍCH
 * ═══════════════════════════════════════════════════════════════
 *
 * Chức năng:
 * - Tìm lộ trình và nhảy lần lượt qua các map đến map đích
 * - Menu chọn nhóm map / map đích
 * - Menu cài đặt (capsule, ăn đùi gà, delay)
 */
public class GameStartup {

    // ═══════════════════════════════════════════════════════════
    // CẤU HÌNH
    // ═══════════════════════════════════════════════════════════

    /** Dùng capsule thường */
    private static boolean useNormalCapsule;

    /** Dùng capsule đặc biệt */
    private static boolean useSpecialCapsule;

    private static int loadTimeoutSec;

    /** Delay giữa các bước di chuyển (ms) */
    private static int stepDelayMs;

    /** Delay 3000ms tại map nhà để ăn đùi gà */
    private static boolean eatChicken;
    private static int[] homeMapIds;

    /** ID map đích */
    private static int targetMapId;

    // Các biến trạng thái
    private static Menu pathSteps;
    private static int stepIndex;
    private static boolean running;
    private static boolean waitingMapData;
    private static long stepStartTime;
    private static boolean stepSent;
    private static long delayStartTime;
    private static int retryCount;
    private static long resumeTime;

    static {
        Static.regClass(66);
        cinitclone();
    }

    // ═══════════════════════════════════════════════════════════
    // VÒNG LẶP CHÍNH - MAIN LOOP
    // ═══════════════════════════════════════════════════════════

    /**
     * Cập nhật xmap mỗi tick
     * 
     * Quy trình:
     * 1. Kiểm tra trạng thái có đang chạy
     * 2. Load dữ liệu map và tìm lộ trình
     * 3. Thực thi từng bước nhảy map
     */
    public static void update() {
        if (!running)
            return;
        long now = System.currentTimeMillis();

        // Kiểm tra timeout delay
        if (resumeTime > 0) {
            if (now < resumeTime)
                return;
            resumeTime = 0;
        }

        // === KHI CHƯA TÌM ĐƯỢC LỘ TRÌNH ===
        if (pathSteps == null) {
            // Tạo loader dữ liệu map
            if (MapDataHolder.loader == null) {
                System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
                // start and stop both null the loader, so every run builds map data afresh. The
                // return lets loading finish over later ticks.
                MapDataHolder.loader = new MapDataLoader();
                MapDataHolder.loader.init();
                MapDataHolder.loader.load();
                waitingMapData = true;
                return;
            }

            // Đợi load xong
            if (waitingMapData) {
                if (!MapDataHolder.loader.isLoaded())
                    return;

                waitingMapData = false;
                System.out.println("[xmap][dbg] Capsule data đã load xong");
            }

            // TÌM LỘ TRÌNH MỚI
            try {
                // If findPath throws, pathSteps stays null and the check below stops the run.
                pathSteps = MapDataHolder.findPath(GameState.Index, targetMapId);
                if (pathSteps != null) {
                    System.out.println("[xmap][dbg] Tìm thấy đường đi:");
                    System.out.println(MapDataHolder.describePath(pathSteps));
                }
            } catch (Exception e) {
                System.out.println("[xmap][err] Lỗi tìm đường đi");
                e.printStackTrace();
            }
            // Every newly found path is walked from its first step.
            stepIndex = 0;

            if (pathSteps == null) {
                System.out.println("[xmap][err] Không tìm thấy đường đi!");
                stop();
                return;
            }
            stepSent = false;
            stepStartTime = 0;
            retryCount = 0;
            PathWalker.reset();
        }

        // === KIỂM TRA ĐÃ HOÀN THÀNH HAY CHƯA ===
        if (stepIndex >= pathSteps.size()) {
            stop();
            return;
        }

        // Lấy yêu cầu điều hướng cho bước hiện tại
        MapPath.NavRequest navRequest = (MapPath.NavRequest) pathSteps.elementAt(stepIndex);

        // Kiểm tra có khớp map hiện tại không
        if (GameState.Index == navRequest.fromId) {
            // ĐÚNG MAP - THỰC THI NHẢY MAP
            if (PlayerState.getInstance().isDead()) {
                // Chết thì bỏ lộ trình hiện tại
                System.out.println("[xmap][warn] Xmap dừng vì chết!");
                // Dropping the path makes the next tick call findPath again from the current map.
                // running stays true, so the run continues after the path is rebuilt.
                pathSteps = null;
            } else if (WaypointRegistry.isReady() && !stepSent) {
                // Đợi delay nếu cần
                if (delayStartTime > 0 && (now - delayStartTime) < stepDelayMs) {
                    return;
                }

                // Gửi lệnh di chuyển
                System.out.println("[xmap][info] → Executing step " + stepIndex);
                PathWalker.dispatch(navRequest);

                // While stepSent is true the step is not dispatched again. Only the 7000 ms
                // timeout below clears it.
                stepSent = true;
                stepStartTime = now;
                delayStartTime = 0;
            } else if (stepSent && stepStartTime > 0) {
                // Kiểm tra timeout
                if (now - stepStartTime > 7000) {
                    retryCount++;

                    // Force reset flags nếu bị stuck
                    if (PlayerState.isLoadingMap || PlayerState.isChangingMap) {
                        System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap="
                                + PlayerState.isLoadingMap
                                + ", ischangingMap=" + PlayerState.isChangingMap + ")");
                        PlayerState.isLoadingMap = false;
                        PlayerState.isChangingMap = false;
                    }

                    // BỎ QUA BƯỚC NÀY SAU 10 LẦN RETRY
                    if (retryCount > 10) {
                        System.out.println("[xmap][err] Retry quá 10 lần, skip step " + stepIndex);
                        stepIndex++;
                        stepSent = false;
                        stepStartTime = 0;
                        retryCount = 0;
                    } else {
                        // Thử lại
                        System.out.println(
                                "[xmap][warn] Timeout! Retry step " + stepIndex + " (lần " + retryCount + "/" + 10 + ")");
                        stepSent = false;
                        stepStartTime = 0;
                    }
                }
            }
        } else if (GameState.Index == navRequest.toId) {
            // QUA ĐẾN MAP ĐÍCH
            System.out.println("[xmap][info] ✓ Đã đến map " + navRequest.toId);

            // Nếu là map đích CUỐI CÙNG thì dừng luôn
            if (GameState.Index == targetMapId) {
                System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
                stop();
                return;
            }

            // Kiểm tra map nhà
            boolean isHomeMap = false;
            for (int i = 0; i < homeMapIds.length; i++) {
                if (GameState.Index == homeMapIds[i]) {
                    isHomeMap = true;
                    break;
                }
            }

            // Map nhà (khi bật ăn đùi gà) = 3000ms, map trung gian = stepDelayMs
            int delayForThisMap = (isHomeMap && eatChicken) ? 3000 : stepDelayMs;

            // Xử lý delay
            if (delayStartTime == 0) {
                delayStartTime = now;

                if (isHomeMap && eatChicken) {
                    System.out.println("[xmap][info] Map nhà, delay 3000ms để auto pick nhặt và ăn đùi gà");
                } else {
                    System.out.println("[xmap][info] Map trung gian, delay " + stepDelayMs + "ms để load resource");
                }
                return;
            }

            // Đợi hết delay
            if ((now - delayStartTime) < delayForThisMap) {
                return;
            }

            // Chuyển sang bước tiếp theo
            System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");
            stepIndex++;
            stepSent = false;
            stepStartTime = 0;
            retryCount = 0;
            // The next step's dispatch check waits stepDelayMs counted from this moment. Sending
            // that step sets delayStartTime back to 0, so the following map's arrival wait starts
            // when that map is reached.
            delayStartTime = System.currentTimeMillis();
            PathWalker.reset();
        } else {
            System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.Index + ", Expected=" + navRequest.fromId);
            // The path is rebuilt from wherever the player actually is, because findPath starts
            // from GameState.Index.
            pathSteps = null; // Tính lại đường đi
        }
    }

    // ═══════════════════════════════════════════════════════════
    // KIỂM SOÁT CHU TRÌNH VIỆC
    // ═══════════════════════════════════════════════════════════

    /**
     * Bắt đầu chạy autoxmap đến map đích
     * 
     * Quy trình:
     * 1. Reset tất cả trạng thái cũ
     * 2. Lưu map đích
     * 3. Nếu đang ở map nhà và bật ăn đùi gà thì chờ delay 3000ms
     * 4. Bắt đầu chạy
     * 
     * @param targetMap ID map muốn đến
     */
    public static void start(int targetMap) {
        // Dừng chu trình hiện tại nếu đang chạy
        if (running)
            stop();

        // Lưu map đích
        targetMapId = targetMap;

        // Reset tất cả trạng thái
        pathSteps = null;
        stepIndex = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        waitingMapData = false;
        MapDataHolder.loader = null;
        resumeTime = 0;
        // running is set before the home-map check. The 3000 ms pause set below holds update()
        // back before the map-data loader is even created.
        running = true;

        // Kiểm tra nếu đang ở map nhà thì delay 3000ms
        boolean isHomeMap = false;
        for (int i = 0; i < homeMapIds.length; i++) {
            if (GameState.Index == homeMapIds[i]) {
                isHomeMap = true;
                break;
            }
        }

        if (isHomeMap && eatChicken) {
            System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
            resumeTime = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * Dừng chu trình xmap và reset tất cả
     */
    public static void stop() {
        running = false;
        pathSteps = null;
        targetMapId = -1;
        stepIndex = 0;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        waitingMapData = false;
        MapDataHolder.loader = null;
        resumeTime = 0;
    }

    // ═══════════════════════════════════════════════════════════
    // MENU & GIAO DIỆN
    // ═══════════════════════════════════════════════════════════

    /**
     * Hiển thị menu chính của xmap (hoặc hủy xmap nếu đang chạy)
     */
    public static void showMenu() {
        // While a run is active, this menu entry acts as cancel instead of opening the menu.
        if (running) {
            System.out.println("[xmap][info] Đã hủy Xmap!");
            stop();
            return;
        }

        Menu menu = new Menu("Menu Xmap");

        // Ids 30001 to 30010 are passed unchanged to MapGroups.getMapIds as group ids. 30099 opens
        // settings, 301xx ids are settings actions, and 40000 + mapId picks a target.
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

        GameCanvas.menuPanel.show(menu);
    }

    /**
     * Xử lý lựa chọn menu
     * 
     * @param id   ID của item được chọn
     * @param data Dữ liệu của item
     */
    public static void handleMenuSelect(int id, Object data) {
        switch (id) {
            // Các Categories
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
                applyDelayInput(); // Nút OK từ InputDialog
                break;
            case 30105:
                eatChicken = !eatChicken;
                // Only this toggle is saved. The capsule toggles last only until the next
                // cinitclone.
                Settings.saveInt("xmapEatChicken", eatChicken ? 1 : 0);
                break;

            default:
                // 40000 + mapId: chọn map đích
                if (id >= 40000 && id < 50000)
                    startFromMenu(id - 40000);
                break;
        }
    }

    private static void startFromMenu(int mapId) {
        start(mapId);
    }

    private static void showMapGroup(int groupId) {
        int[] mapIds = MapGroups.getMapIds(groupId);

        if (mapIds.length == 0) {
            System.out.println("[xmap][warn] Nhóm map trống!");
            return;
        }

        Menu menu = new Menu("Danh sách Map");

        for (int i = 0; i < mapIds.length; i++) {
            int id = mapIds[i];
            String mapName = GameState.mapNames[id];
            // GameState.mapNames is indexed by map id, so every id from the group must be a valid
            // index. The item id 40000 + id is decoded back in handleMenuSelect.
            menu.addElement(new MenuItem(mapName, 40000 + id, null));
        }

        GameCanvas.menuPanel.show(menu);
    }

    private static void showSettings() {
        Menu menu = new Menu("Cài Đặt Xmap");
        String normalStatus = useNormalCapsule ? "BẬT" : "TẮT";
        String specialStatus = useSpecialCapsule ? "BẬT" : "TẮT";
        String statusChicken = eatChicken ? "BẬT" : "TẮT";

        menu.addElement(new MenuItem("Capsule Thường: " + normalStatus, 30101, null));
        menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialStatus, 30102, null));
        menu.addElement(new MenuItem("Ăn Đùi Gà: " + statusChicken, 30105, null));
        menu.addElement(new MenuItem("Delay: " + stepDelayMs + "ms", 30103, null));

        GameCanvas.menuPanel.show(menu);
    }

    private static void promptDelay() {
        InputDialog dialog = new InputDialog();
        String info = "Nhập delay (ms):\n" +
                "500ms = Nhanh\n" +
                "1000ms = Mặc định\n" +
                "1500ms = Chậm\n" +
                "2000ms = Rất chậm\n" +
                "Hiện tại: " + stepDelayMs + "ms";

        // The OK item carries id 30104, which handleMenuSelect routes to applyDelayInput.
        dialog.show(info, new MenuItem("OK", GameCanvas.instance(), 30104, null), 1);
        // The field is prefilled with the current delay so that pressing OK unchanged keeps it.
        dialog.textField.setText(String.valueOf(stepDelayMs));
    }

    private static void applyDelayInput() {
        try {
            InputDialog input = (InputDialog) GameCanvas.currentDialog;
            if (input == null || input.textField == null) {
                GameCanvas.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }

            String value = input.textField.getText();

            if (value == null || value.trim().equals("")) {
                GameCanvas.showMessage("Vui lòng nhập giá trị!");
                return;
            }

            int newDelay = Integer.parseInt(value.trim());

            // The accepted range is 100 to 5000 ms inclusive, the same range loadSettings
            // enforces.
            if (newDelay < 100 || newDelay > 5000) {
                GameCanvas.showMessage("Giá trị phải từ 100-5000ms!");
                return;
            }

            stepDelayMs = newDelay;
            Settings.saveInt("xmapDelay", newDelay);

            GameCanvas.showMessage("Đã đặt delay: " + newDelay + "ms\n" +
                    "Đã lưu cài đặt!");
            System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");

            // The dialog is closed only on success. Empty, non-numeric or out-of-range input
            // leaves it open and shows a message.
            GameCanvas.currentDialog = null;
            MenuRefresher.refresh();

        } catch (NumberFormatException e) {
            GameCanvas.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameCanvas.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean getNormalCapsule() {
        return useNormalCapsule;
    }

    public static boolean getSpecialCapsule() {
        return useSpecialCapsule;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isAtAllowedMap() {
        // When idle or without a target, every map counts as allowed. During a run only the home
        // maps and the target do.
        if (!running)
            return true;
        if (targetMapId == -1)
            return true;

        int currentMapId = GameState.Index;

        // Kiểm tra nếu đang ở map nhà
        for (int i = 0; i < homeMapIds.length; i++) {
            if (currentMapId == homeMapIds[i])
                return true;
        }

        // Kiểm tra nếu đã đến đúng map đích
        if (currentMapId == targetMapId)
            return true;

        return false;
    }

    // Load settings đã lưu
    public static void loadSettings() {
        int savedDelay = Settings.loadInt("xmapDelay");
        // A missing value (-1) or an out-of-range saved value is replaced by the current
        // stepDelayMs, which is 1000 after cinitclone, and written back.
        if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
            stepDelayMs = savedDelay;
        } else {
            Settings.saveInt("xmapDelay", stepDelayMs); // Lưu giá trị mặc định
        }

        // Load auto eat chicken setting
        int savedEat = Settings.loadInt("xmapEatChicken");
        if (savedEat != -1) {
            // Any saved value other than 1 (and other than -1) turns eating off.
            eatChicken = (savedEat == 1);
        } else {
            Settings.saveInt("xmapEatChicken", eatChicken ? 1 : 0);
        }
    }

    // Khởi tạo giá trị mặc định
    public static void cinitclone() {
        useNormalCapsule = false;
        useSpecialCapsule = true;
        loadTimeoutSec = 60;
        stepDelayMs = 1000; // Default: 1000ms
        eatChicken = true;
        // These are the maps treated as home by start, update and isAtAllowedMap.
        homeMapIds = new int[] { 21, 22, 23 };
        targetMapId = -1;
        pathSteps = null;
        stepIndex = 0;
        running = false;
        waitingMapData = false;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        resumeTime = 0;
    }

    public static void clears() {
        useNormalCapsule = false;
        useSpecialCapsule = false;
        loadTimeoutSec = 0;
        stepDelayMs = 0;
        eatChicken = false;
        // With homeMapIds null, start, update and isAtAllowedMap (while running) cannot loop over
        // it until cinitclone runs again.
        homeMapIds = null;
        targetMapId = 0;
        pathSteps = null;
        stepIndex = 0;
        running = false;
        waitingMapData = false;
        stepStartTime = 0;
        stepSent = false;
        delayStartTime = 0;
        retryCount = 0;
        resumeTime = 0;
    }

}
