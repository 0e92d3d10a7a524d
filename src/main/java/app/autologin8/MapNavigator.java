package app.autologin8;

import app.autologin8.main.GameClient;

/**
 * Map Navigator - Tự động di chuyển và navigate đến map
 */
public class MapNavigator {

    // Trạng thái
    private static boolean navigating;
    private static long lastNavigateTime;

    static {
        Static.regClass(70);
        cinitclone();
    }

    /**
     * Navigate đến map theo MapNext
     */
    public static void navigate(MapNextHolder.MapNext next) {
        long now = System.currentTimeMillis();

        // Debounce
        if (now - lastNavigateTime < 1000) {
            return;
        }

        // Prevent re-entry
        if (navigating) {
            return;
        }

        navigating = true;
        lastNavigateTime = now;

        System.out.println("[xmap][info] NextMap: " + next.toString());

        try {
            switch (next.type) {
                case 0:
                    navigateByMapId(next);
                    break;

                case 1:
                    handleNpcMenu(next);
                    break;

                case 2:
                    handleNpcPanel(next);
                    break;

                case 3:
                    handlePosition(next);
                    break;

                case 4:
                    handleCapsule(next);
                    break;
            }
        } finally {
            navigating = false;
        }
    }

    /**
     * Reset trạng thái khi đổi map
     */
    public static void reset() {
        navigating = false;
        lastNavigateTime = 0;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }

    /**
     * Navigate bằng ID map - Tìm waypoint và nhảy tới
     */
    private static void navigateByMapId(MapNextHolder.MapNext next) {
        // Tìm waypoint trong map hiện tại
        Waypoint wp = WaypointRegistry.find(next.to);
        if (wp != null) {
            navigateToWaypoint(wp);
        } else {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + next.to);
            GameClient.showMessage("Không tìm thấy waypoint!");
        }
    }

    /**
     * Xử lý NPC Menu - Check NPC tồn tại, nếu không thì đi đến map khác
     */
    private static void handleNpcMenu(MapNextHolder.MapNext next) {
        if (next.targets == null || next.targets.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }

        int npcId = next.targets[0];

        // Check NPC tồn tại không
        if (npcId == 38) {
            boolean npcExists = false;

            // Kiểm tra NPC trong danh sách entities
            for (int i = 0; i < GameWorld.entities.size(); i++) {
                Entity e = (Entity) GameWorld.entities.elementAt(i);
                if (e.descriptor.typeId == npcId) {
                    npcExists = true;
                    break;
                }
            }

            if (!npcExists) {
                // NPC không tồn tại → đi đến map khác
                Waypoint npcWp;

                if (GameState.currentMapId == 27 || GameState.currentMapId == 29) {
                    // Đang ở map 29/27 → tìm waypoint đến map 28
                    npcWp = WaypointRegistry.find(28);
                } else {
                    // Chọn ngẫu nhiên waypoint đến map 27 hoặc 29
                    npcWp = WaypointRegistry.find(System.currentTimeMillis() % 2 == 0 ? 27 : 29);
                }

                if (npcWp != null) {
                    navigateToWaypoint(npcWp);
                }
                return; // Không mở NPC cũ
            }
        }

        // Mở NPC
        ActionSender.getInstance().openNpc(npcId);

        // Gửi các option
        for (int i = 1; i < next.targets.length; i++) {
            int option = next.targets[i];
            ActionSender.getInstance().sendNpcOption((short) npcId, (byte) option);
        }
    }

    /**
     * Xử lý NPC Panel
     */
    private static void handleNpcPanel(MapNextHolder.MapNext next) {
        if (next.targets == null || next.targets.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }

        int npcId = next.targets[0];
        int option = next.targets[1];
        int value = next.targets[2];

        ActionSender.getInstance().openNpc(npcId);
        ActionSender.getInstance().sendNpcOption((short) npcId, (byte) option);
        ActionSender.getInstance().sendValue(value);
    }

    /**
     * Xử lý Position - Nhảy đến tọa độ
     */
    private static void handlePosition(MapNextHolder.MapNext next) {
        if (next.targets == null || next.targets.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }

        int x = next.targets[0];
        int y = next.targets[1];

        // Nhảy đến tọa độ
        teleportTo(x, y);
        ActionSender.getInstance().sendPosition();
        ActionSender.getInstance().confirm();
    }

    /**
     * Xử lý Capsule - Chọn map qua capsule
     */
    private static void handleCapsule(MapNextHolder.MapNext next) {
        if (next.targets == null || next.targets.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }

        // Check có capsule không
        if (!WaypointRegistry.hasNormalCapsule() && !WaypointRegistry.hasSpecialCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }

        int mapIndex = next.targets[0];
        System.out.println("[xmap][info] Chọn map thứ " + mapIndex + " qua capsule (không hiện UI)");

        // Gửi lệnh sử dụng capsule với mapIndex đã chỉ định
        ActionSender.getInstance().sendCapsule(mapIndex);
    }

    /**
     * Nhảy đến tọa độ x, y (teleport trực tiếp)
     */
    private static void teleportTo(int x, int y) {
        // Set vị trí trong account manager
        AccountManager.getInstance().posX = x;
        AccountManager.getInstance().posY = y;

        // Gửi 3 lần gói tin tọa độ X, Y+1, Y
        ActionSender.getInstance().sendPosition(); // X, Y

        AccountManager.getInstance().posX = x;
        AccountManager.getInstance().posY = y + 1;
        ActionSender.getInstance().sendPosition(); // X, Y+1

        AccountManager.getInstance().posX = x;
        AccountManager.getInstance().posY = y; // Về lại Y
        ActionSender.getInstance().sendPosition(); // X, Y

        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }

    /**
     * Navigate đến waypoint - Chỉ request chuyển map
     * Dựa vào loại waypoint để quyết định loại request
     */
    private static void navigateToWaypoint(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }

        try {
            // Lấy tâm waypoint
            int midX = WaypointRegistry.centerX(wp);
            int midY = WaypointRegistry.centerY(wp);

            // Debug: In thông tin waypoint
            System.out.println("[xmap][info] Waypoint bounds: (" + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

            // Bước 1: Teleport đến tâm waypoint (3 lần)
            teleportTo(midX, midY);

            // Bước 2: Xác định loại request dựa vào loại waypoint
            if (wp.isOffline) {
                // Waypoint OFFLINE - Request offline map
                System.out.println("[xmap][info] Request OFFLINE map...");

                ActionSender.getInstance().sendPosition();

                // Refresh menu
                MenuRefresher.refresh();

                ActionSender.getInstance().requestOfflineMap();
                AccountManager.isLoadingMap = true;
            } else if (wp.isEnter) {
                // Waypoint ONLINE - Request online map
                System.out.println("[xmap][info] Request ONLINE map...");

                ActionSender.getInstance().sendPosition();
                ActionSender.getInstance().confirm();

                AccountManager.isChangingMap = true;
                AccountManager.isLoadingMap = true;

                // Chuẩn bị loading screen
                GameClient.showLoading();
                GameClient.closeMenu();

                // Refresh menu
                MenuRefresher.refresh();
            } else {
                // Waypoint thường - đã teleport đến
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }

            // KHÔNG click waypoint
            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");

        } catch (Exception e) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void cinitclone() {
        navigating = false;
        lastNavigateTime = 0;
    }

    public static void clears() {
        navigating = false;
        lastNavigateTime = 0;
    }
}
