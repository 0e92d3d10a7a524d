/*
 * Keeps the player at a saved map, zone or position, and handles the death screen. The toggles
 * copy the current map, zone and coordinates into static fields, and checkAutoReturn compares live
 * state against them. showSaveMenu rebuilds the menu, whose commands 20211 to 20213 return through
 * onMenuSelect. Zone save and location save exclude each other; revive is independent. Two
 * timestamps limit how often checkAutoReturn acts.
 */
package app.autologin4;

public class ActionHandler {

    /** Lưu map – tự về map và zone đã lưu */
    private static boolean zoneSaveActive;
    /** Lưu vị trí – tự về tọa độ nếu bị đẩy/tele đi */
    private static boolean locationSaveActive;
    /** Hồi sinh dùng ngọc khi đang ở cửa tử */
    private static boolean reviveSaveActive;

    // ── Lưu trữ trạng thái ─────────────────────────────────
    private static int savedMapId;
    private static int savedZone;
    /**
     * Stays -1 while zone save is on, because only location save compares coordinates.
     */
    private static int savedX;
    private static int savedY;

    // ── Debounce timestamps ───────────────────────────────
    private static long lastCheckTime;
    /**
     * Kept apart from lastCheckTime so the death menu request keeps its own 3 second spacing.
     */
    private static long lastMenuTime;

    static {
        Static.regClass(72);
        // Class loading starts with every mode off and every saved value at -1.
        initialize();
    }

    // HANDLER CHÍNH

    public static void checkAutoReturn() {
        // Nothing is done unless at least one mode is on.
        if (!zoneSaveActive && !locationSaveActive && !reviveSaveActive) return;

        long now = System.currentTimeMillis();
        PlayerState ps = PlayerState.getInstance();

        // Screen 14 or hp at or below zero counts as dead. This branch always returns, so no map,
        // zone or position check runs while dead.
        if (ps.screen == 14 || ps.hp <= 0) {
            // Đang ở cửa tử
            if (reviveSaveActive) {
                // Revive save – gửi về để hồi sinh, tối đa 1 lần / 2s
                if (now - lastCheckTime < 2000) return;
                GameClient.getInstance().cancelSelection();
                // lastCheckTime is shared with the map checks, so the first map check after
                // revival also waits 2 seconds.
                lastCheckTime = now;
            } else {
                // Tối đa 1 lần / 3s để tránh spam menu
                if (now - lastMenuTime < 3000) return;
                GameClient.getInstance().requestMenu();
                lastMenuTime = now;
            }
            return;
        }

        // Revive alone reaches this point only while alive, and then has nothing to check.
        if (!zoneSaveActive && !locationSaveActive) return;

        // Debounce 2s cho các kiểm tra map/vị trí
        if (now - lastCheckTime < 2000) return;
        // Stamped before the checks, so each pass makes at most one correction and the next pass
        // waits 2 seconds.
        lastCheckTime = now;

        // Đang chuyển map? → đừng can thiệp
        if (GameStartup.isActive()) return;

        // Sai map → về map đã lưu
        if (GameState.currentMapId != savedMapId) {
            // Example: saved map 5 while on map 7 starts travel to 5 and returns. Zone and
            // position are checked on a later pass, once on the right map.
            GameStartup.start(savedMapId);
            return;
        }
        // Sai zone → đổi zone
        if (GameState.zoneId != savedZone) {
            GameClient.getInstance().sendZone(savedZone);
            return;
        }
        // Chế độ LƯU VỊ TRÍ: sai vị trí → tele về
        if (locationSaveActive && (ps.x != savedX || ps.y != savedY)) {
            returnToPosition(savedX, savedY);
            return;
        }
    }

    /** Tele về tọa độ yêu cầu: move → move+1 → move-0 */
    private static void returnToPosition(int x, int y) {
        PlayerState ps = PlayerState.getInstance();

        // Bước 1: teleport đến target
        ps.x = x;
        ps.y = y;
        GameClient.getInstance().sendMove();

        // Bước 2: y+1
        ps.x = x;
        // The y value goes target, one below it, then target again. Example: target (100, 200)
        // sends with y 200, 201, 200.
        ps.y = y + 1;
        GameClient.getInstance().sendMove();

        // Bước 3: target lần 2
        ps.x = x;
        ps.y = y;
        GameClient.getInstance().sendMove();
    }

    // TOGGLE ZONE SAVE
    public static void toggleZoneSave() {
        if (!zoneSaveActive) {
            // Enabling zone save turns location save off and sets the coordinates to -1, since
            // this mode checks only map and zone.
            zoneSaveActive    = true;
            locationSaveActive= false;   // tắt location save
            savedMapId        = GameState.currentMapId;
            savedZone         = GameState.zoneId;
            savedX            = -1;
            savedY            = -1;
        } else {
            // Disabling keeps savedMapId and savedZone; the next enable overwrites them.
            zoneSaveActive = false;
        }
        // Rebuilt after every toggle so the labels show the new state.
        showSaveMenu();   // cập nhật label hiển thị
    }

    // TOGGLE LOCATION SAVE
    public static void toggleLocationSave() {
        if (!locationSaveActive) {
            locationSaveActive= true;
            zoneSaveActive    = false;   // tắt zone save
            PlayerState ps    = PlayerState.getInstance();
            savedMapId        = GameState.currentMapId;
            savedZone         = GameState.zoneId;
            // Coordinates come from the player at the moment of the toggle.
            savedX            = ps.x;
            savedY            = ps.y;
        } else {
            locationSaveActive = false;
        }
        showSaveMenu();
    }

    // TOGGLE REVIVE
    public static void toggleRevive() {
        reviveSaveActive = !reviveSaveActive;
        // Revive does not touch the other modes or the saved values.
        showSaveMenu();
    }

    // HIỂN THỊ MENU
    public static void showSaveMenu() {
        Menu saveMenu = new Menu("Go Goback");

        // Lưu map
        String mapLabel = "Lưu Map\n";
        if (zoneSaveActive) {
            mapLabel += "Bật\n" + "Zone " + savedZone;
        } else {
            mapLabel += "Tắt";
        }
        // Each item's command id is the one onMenuSelect dispatches on.
        saveMenu.addElement(new MenuItem(mapLabel, 20211, null));

        // Lưu vị trí
        String locLabel = "Lưu Vị Trí\n";
        if (locationSaveActive) {
            locLabel += "Bật\n[" + savedX + "-" + savedY + "]";
        } else {
            locLabel += "Tắt";
        }
        saveMenu.addElement(new MenuItem(locLabel, 20212, null));

        // Hồi sinh bằng ngọc
        String reviveLabel = "Hồi sinh\nngọc\n";
        if (reviveSaveActive) {
            reviveLabel += "Bật";
        } else {
            reviveLabel += "Tắt";
        }
        saveMenu.addElement(new MenuItem(reviveLabel, 20213, null));

        app.autologin4.main.GameClient.menuPanel.show(saveMenu);
    }

    // ROUTER MỆNH LỆNH
    public static void onMenuSelect(int cmd) {
        // Any other command is ignored.
        switch (cmd) {
            case 20211:     toggleZoneSave();     break;
            case 20212:     toggleLocationSave(); break;
            case 20213:     toggleRevive();       break;
        }
    }

    // TIỆN ÍCH
    public static boolean isZoneSaving() { return zoneSaveActive; }

    public static void startZoneSave() {
        // Unlike toggleZoneSave, this does nothing when zone save is already on and shows no menu,
        // so an existing saved zone is kept.
        if (!zoneSaveActive) {
            zoneSaveActive     = true;
            locationSaveActive = false;
            savedMapId         = GameState.currentMapId;
            savedZone          = GameState.zoneId;
            savedX             = -1;
            savedY             = -1;
        }
    }

    public static void stopSaves() {
        // Revive is left as it is.
        if (zoneSaveActive || locationSaveActive) {
            zoneSaveActive     = false;
            locationSaveActive = false;
        }
    }

    public static void updateSavedZone() {
        // Applies only while zone save is on; otherwise the saved zone keeps its value.
        if (zoneSaveActive) savedZone = GameState.zoneId;
    }

    public static void setSavedZone(int zone) {
        if (zoneSaveActive) savedZone = zone;
    }

    public static void initialize() {
        // Saved values become -1 here, while clear() sets them to 0.
        zoneSaveActive     = false;
        locationSaveActive = false;
        reviveSaveActive   = false;
        savedMapId         = -1;
        savedZone          = -1;
        savedX             = -1;
        savedY             = -1;
        lastCheckTime      = 0;
        lastMenuTime       = 0;
    }

    public static void clear() {
        zoneSaveActive     = false;
        locationSaveActive = false;
        reviveSaveActive   = false;
        // With every mode off, checkAutoReturn returns before reading these zeros.
        savedMapId         = 0;
        savedZone          = 0;
        savedX             = 0;
        savedY             = 0;
        lastCheckTime      = 0;
        lastMenuTime       = 0;
    }
}
