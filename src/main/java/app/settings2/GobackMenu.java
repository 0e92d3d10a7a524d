package app.settings2;

import app.settings2.main.Display;

/**
 * GobackMenu - GUI Go Goback
 * 3 options:
 * 1. Lưu Map - save mapId + zoneId, return to it when saved
 * 2. Lưu Vị Trí - save mapId + zoneId + tile X + tile Y (precise position)
 * 3. Hồi sinh ngọc - tự hồi sinh bằng ngọc khi chết
 */
public class GobackMenu {

    // === FLAG: Lưu Map ===
    private static boolean mapSaved = false;

    // === FLAG: Lưu Vị Trí ===
    private static boolean posSaveEnabled = false;

    // === FLAG: Hồi sinh ngọc ===
    private static boolean reviveEnabled = false;

    // Map/zone/tọa độ đã lưu
    private static int savedMapId = -1;
    private static int savedZone = -1;
    private static int savedX = -1;
    private static int savedY = -1;

    // Throttle cho maintain() - tránh spam
    private static long lastActionTime = 0;

    static {
        Static.regClass(72);
        cinitclone();
    }

    /**
     * Main maintain(): auto về map/pos khi bật, auto hồi sinh khi bật.
     */
    public static void maintain() {
        if (!mapSaved && !posSaveEnabled && !reviveEnabled)
            return;

        long now = System.currentTimeMillis();
        PlayerState pl = PlayerState.getInstance();

        // Check player dead: trạng thái 14 hoặc HP <= 0
        boolean dead = (pl.status == 14
                || pl.hp <= 0);
        if (!dead) {
            // Player ALIVE -> auto về map/vị trí đã lưu
            if (!mapSaved && !posSaveEnabled)
                return;
            if (now - lastActionTime < 2000)
                return;
            lastActionTime = now;
            if (XmapController.isRunning()) return;

            // Check map changed
            if (GameState.currentMapId != savedMapId) {
                XmapController.startRoute(savedMapId);
                return;
            }
            // Check zone changed
            if (GameState.currentZoneId != savedZone) {
                ActionSender.getInstance().requestChangeZone(savedZone);
                return;
            }
            // Nếu lệch tọa độ đã lưu: tele về tọa độ cũ
            if (posSaveEnabled
                    && (pl.x != savedX
                            || pl.y != savedY)) {
                restorePosition(savedX, savedY);
            }
            return;
        }

        // Player DEAD
        if (reviveEnabled) {
            // Hồi sinh bằng ngọc, tối đa mỗi 2 giây
            if (now - lastActionTime >= 2000) {
                ActionSender.getInstance().reviveWithGem();
                lastActionTime = now;
            }
        } else {
            // Hồi sinh thường, tối đa mỗi 3 giây
            if (now - lastMenuTime >= 3000) {
                ActionSender.getInstance().reviveNearest();
                lastMenuTime = now;
            }
        }
    }

    // Throttle cho hồi sinh thường (3s)
    private static long lastMenuTime = 0;

    private static void restorePosition(int x, int y) {
        PlayerState pl = PlayerState.getInstance();
        pl.x = x;
        pl.y = y;
        ActionSender.getInstance().sendPlayerMove();
        pl.x = x;
        pl.y = y + 1;
        ActionSender.getInstance().sendPlayerMove();
        pl.x = x;
        pl.y = y;
        ActionSender.getInstance().sendPlayerMove();
    }

    // ==================== PUBLIC TOGGLE ACTIONS ====================

    /**
     * Bật/ tắt Lưu Map
     * Luôn cập nhật mapId + zoneId hiện tại khi BẬT
     * Hiển thị ở menu: "Lưu Map: Zone X"
     */
    public static void toggleMapSave() {
        if (!mapSaved) {
            // Bật: lưu mapId + hiện tại + clear posSave cũ
            mapSaved = true;
            posSaveEnabled = false;
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZoneId;
            savedX = -1; // reset X/Y
            savedY = -1;
        } else {
            // Tắt
            mapSaved = false;
        }
        showMenu();
    }

    /**
     * Bật/tắt Lưu Vị Trí
     * Luôn cập nhật cả mapId + zoneId + tile X + tile Y khi bật
     * Hiển thị ở menu: "[282-343]"
     */
    public static void togglePosSave() {
        if (!posSaveEnabled) {
            // Bật: lưu map + zone + pos hiện tại + clear mapSave cũ
            posSaveEnabled = true;
            mapSaved = false;
            PlayerState pl = PlayerState.getInstance();
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZoneId;
            savedX = pl.x;
            savedY = pl.y;
        } else {
            // Tắt
            posSaveEnabled = false;
        }
        showMenu();
    }

    /**
     * Bật/tắt Hồi sinh ngọc
     * Hiển thị ở menu: "Bật" / "Tắt"
     */
    public static void toggleRevive() {
        reviveEnabled = !reviveEnabled;
        showMenu();
    }

    // ==================== MENU DISPLAY ====================

    /**
     * Hiển thị menu Goback GUI
     */
    public static void showMenu() {
        NamedList menu = new NamedList("Go Goback");
        String label;
        // Nút 1: Lưu Map - 2 dòng: "Lưu Map Zone X"
        label = "Lưu Map\n";
        if (mapSaved) {
            label += "Bật\nZone " + savedZone;
        } else {
            label += "Tắt";
        }
        menu.addElement(new MenuItem(label, 20211, null));
        // Nút 2: Lưu Vị Trí - 2 dòng: "Lưu Vị Trí [282-343]"
        label = "Lưu Vị Trí\n";
        if (posSaveEnabled) {
            label += "Bật\n[" + savedX + "-" + savedY + "]";
        } else {
            label += "Tắt";
        }
        menu.addElement(new MenuItem(label, 20212, null));
        // Nút 3: Hồi sinh ngọc - 2 dòng: "Hồi sinh ngọc Bật"
        label = "Hồi sinh\nngọc\n";
        if (reviveEnabled) {
            label += "Bật";
        } else {
            label += "Tắt";
        }
        menu.addElement(new MenuItem(label, 20213, null));
        Display.menuScreen.show(menu);
    }

    /**
     * Xử lý action từ menu Goback
     */
    public static void onMenuAction(int action) {
        switch (action) {
            case 20211:
                toggleMapSave();
                break;
            case 20212:
                togglePosSave();
                break;
            case 20213:
                toggleRevive();
                break;
        }
    }

    // ==================== PUBLIC GETTERS ====================

    public static boolean isMapSaved() {
        return mapSaved;
    }

    /**
     * Bật Lưu Map nếu chưa bật, lưu map/zone hiện tại
     */
    public static void autoSaveMap() {
        if (!mapSaved) {
            mapSaved = true;
            posSaveEnabled = false;
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZoneId;
            savedX = -1;
            savedY = -1;
        }
    }

    /** Tắt Lưu Map và Lưu Vị Trí */
    public static void cancelSave() {
        if (mapSaved || posSaveEnabled) {
            mapSaved = false;
            posSaveEnabled = false;
        }
    }

    /** Cập nhật zone đã lưu theo zone hiện tại */
    public static void updateZone() {
        if (mapSaved) {
            savedZone = GameState.currentZoneId;
        }
    }

    /** Đặt zone đã lưu */
    public static void setZone(int zone) {
        if (mapSaved) {
            savedZone = zone;
        }
    }

    public static void cinitclone() {
        mapSaved = false;
        posSaveEnabled = false;
        reviveEnabled = false;
        savedMapId = -1;
        savedZone = -1;
        savedX = -1;
        savedY = -1;
        lastActionTime = 0;
        lastMenuTime = 0;
    }

    public static void clears() {
        mapSaved = false;
        posSaveEnabled = false;
        reviveEnabled = false;
        savedMapId = 0;
        savedZone = 0;
        savedX = 0;
        savedY = 0;
        lastActionTime = 0;
        lastMenuTime = 0;
    }
}
