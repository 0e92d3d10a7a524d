package app.autologin8;

/**
 * GoBack Menu - Lưu map và vị trí để quay về tự động
 */
public class GoBackMenu {

    // Flags
    private static boolean mapSaved;
    private static boolean positionSaved;
    private static boolean reviveEnabled;

    // Saved data
    private static int savedMapId;
    private static int savedZone;
    private static int savedX;
    private static int savedY;

    // Timing
    private static long lastUpdateTime;
    private static long lastMenuTime;

    static {
        Static.regClass(72);
        cinitclone();
    }

    /**
     * Cập nhật - Tự động đi về map/vị trí đã lưu
     */
    public static void update() {
        if (!mapSaved && !positionSaved && !reviveEnabled) {
            return;
        }

        long now = System.currentTimeMillis();
        AccountManager am = AccountManager.getInstance();

        // Check trạng thái player
        if (am.mapState == 14 || am.pendingCount <= 0) {
            // Player chết - hồi sinh nếu bật
            if (reviveEnabled) {
                // Hồi sinh bằng ngọc - tối đa mỗi 2 giây
                if (now - lastUpdateTime >= 2000) {
                    ActionSender.getInstance().sendRevive();
                    lastUpdateTime = now;
                }
            } else {
                // Không bật hồi sinh - gửi yêu cầu mỗi 3 giây
                if (now - lastMenuTime >= 3000) {
                    ActionSender.getInstance().requestStatus();
                    lastMenuTime = now;
                }
            }
            return;
        }

        if (!mapSaved && !positionSaved) {
            return;
        }

        // Player còn sống - cập nhật mỗi 2 giây
        if (now - lastUpdateTime < 2000) {
            return;
        }
        lastUpdateTime = now;

        // Kiểm tra XmapController đã active chưa
        if (GameStartup.isRunning()) {
            return;
        }

        // Kiểm tra map
        if (GameState.currentMapId != savedMapId) {
            // Bắt đầu chạy bằng Xmap cho map khác map đã lưu
            GameStartup.start(savedMapId);
            return;
        }

        // Kiểm tra zone
        if (GameState.currentZone != savedZone) {
            // Đổi zone
            ActionSender.getInstance().sendValue(savedZone);
            return;
        }

        // Kiểm tra vị trí (nếu đã lưu)
        if (positionSaved) {
            if (am.posX != savedX || am.posY != savedY) {
                // Di chuyển về vị trí đã lưu
                moveToSavedPosition(savedX, savedY);
                return;
            }
        }
    }

    /**
     * Di chuyển về vị trí đã lưu (gửi tọa độ 3 lần)
     */
    private static void moveToSavedPosition(int x, int y) {
        AccountManager am = AccountManager.getInstance();

        am.posX = x;
        am.posY = y;
        ActionSender.getInstance().sendPosition(); // X, Y

        am.posX = x;
        am.posY = y + 1;
        ActionSender.getInstance().sendPosition(); // X, Y+1

        am.posX = x;
        am.posY = y;
        ActionSender.getInstance().sendPosition(); // X, Y
    }

    /**
     * Toggle lưu map ID
     */
    public static void toggleMapSave() {
        if (!mapSaved) {
            // Bật lưu map
            mapSaved = true;
            positionSaved = false; // Tắt lưu vị trí

            // Lưu map và zone hiện tại NGAY
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZone;
            savedX = -1;
            savedY = -1;

        } else {
            // Tắt lưu map
            mapSaved = false;
        }
        showMenu();
    }

    /**
     * Toggle lưu vị trí chi tiết
     */
    public static void togglePositionSave() {
        if (!positionSaved) {
            // Bật lưu vị trí
            positionSaved = true;
            mapSaved = false; // Tắt lưu map

            // Lưu map, zone và tọa độ hiện tại
            AccountManager am = AccountManager.getInstance();
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZone;
            savedX = am.posX;
            savedY = am.posY;

        } else {
            // Tắt lưu vị trí
            positionSaved = false;
        }
        showMenu();
    }

    /**
     * Toggle hồi sinh
     */
    public static void toggleRevive() {
        reviveEnabled = !reviveEnabled;
        showMenu();
    }

    /**
     * Hiển thị menu GoBack
     */
    public static void showMenu() {
        Menu menu = new Menu("Go Goback");

        // Option 1: Lưu Map
        String mapLabel = "Lưu Map\n";
        if (mapSaved) {
            mapLabel += "Bật\nZone " + savedZone;
        } else {
            mapLabel += "Tắt";
        }
        menu.addElement(new MenuItem(mapLabel, 20211, null));

        // Option 2: Lưu Vị Trí
        String posLabel = "Lưu Vị Trí\n";
        if (positionSaved) {
            posLabel += "Bật\n[" + savedX + "-" + savedY + "]";
        } else {
            posLabel += "Tắt";
        }
        menu.addElement(new MenuItem(posLabel, 20212, null));

        // Option 3: Hồi sinh ngọc
        String reviveLabel = "Hồi sinh\nngọc\n";
        if (reviveEnabled) {
            reviveLabel += "Bật";
        } else {
            reviveLabel += "Tắt";
        }
        menu.addElement(new MenuItem(reviveLabel, 20213, null));

        app.autologin8.main.GameClient.menuPanel.show(menu);
    }

    /**
     * Xử lý click menu
     */
    public static void handleMenuClick(int id) {
        switch (id) {
            case 20211:
                toggleMapSave();
                break;
            case 20212:
                togglePositionSave();
                break;
            case 20213:
                toggleRevive();
                break;
        }
    }

    /**
     * Kiểm tra có đang LƯU MAP không
     */
    public static boolean isMapSaved() {
        return mapSaved;
    }

    /**
     * Kích hoạt lưu map
     */
    public static void saveMap() {
        if (!mapSaved) {
            mapSaved = true;
            positionSaved = false;
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZone;
            savedX = -1;
            savedY = -1;
        }
    }

    /**
     * Tắt lưu map và lưu vị trí
     */
    public static void cancelSave() {
        if (mapSaved || positionSaved) {
            mapSaved = false;
            positionSaved = false;
        }
    }

    /**
     * Cập nhật zone hiện tại - Gọi khi zone thay đổi
     */
    public static void refreshZone() {
        if (mapSaved) {
            savedZone = GameState.currentZone;
        }
    }

    /**
     * Set zone mục tiêu
     */
    public static void setZone(int zone) {
        if (mapSaved) {
            savedZone = zone;
        }
    }

    public static void cinitclone() {
        mapSaved = false;
        positionSaved = false;
        reviveEnabled = false;
        savedMapId = -1;
        savedZone = -1;
        savedX = -1;
        savedY = -1;
        lastUpdateTime = 0;
        lastMenuTime = 0;
    }

    public static void clears() {
        mapSaved = false;
        positionSaved = false;
        reviveEnabled = false;
        savedMapId = 0;
        savedZone = 0;
        savedX = 0;
        savedY = 0;
        lastUpdateTime = 0;
        lastMenuTime = 0;
    }
}
