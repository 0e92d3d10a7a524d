package app.settings;

import d.main.Display;

/**
 * Điều hướng đến map theo dữ liệu MapNextHolder
 */
public class MapNavigator {

    private static boolean navBusy = false;
    // tránh spam nav liên tục
    private static long lastNavTime = 0;

    static {
        Static.regClass(70);
        cinitclone();
    }

    /**
     * Thực hiện điều hướng theo dữ liệu MapNext
     */
    public static void navigate(MapNextHolder.MapNext mapNext) {
        long now = System.currentTimeMillis();
        if (now - lastNavTime < 1000) {
            // cooldown 1 giây
            return;
        }
        if (navBusy) {
            // đang nav thì bỏ qua
            return;
        }

        navBusy = true;
        lastNavTime = now;

        System.out.println("[xmap][info] NextMap: " + mapNext.toString());

        try {
            switch (mapNext.type) {
                case 0:
                    navigateCapsule(mapNext);
                    break;

                case 1:
                    navigateNpcMenu(mapNext);
                    break;

                case 2:
                    navigateNpcPanel(mapNext);
                    break;

                case 3:
                    navigatePosition(mapNext);
                    break;

                case 4:
                    selectCapsuleMap(mapNext);
                    break;

                default:
                    break;
            }
        } finally {
            navBusy = false;
        }
    }

    /**
     * Reset trạng thái khi đổi map
     */
    public static void reset() {
        navBusy = false;
        lastNavTime = 0;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }

    // ================================
    // Navigate qua waypoint
    // ================================

    private static void navigateCapsule(MapNextHolder.MapNext mapNext) {
        Waypoint wp = WaypointRegistry.find(mapNext.to);
        if (wp == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + mapNext.to);
            Display.showMessage("Không tìm thấy waypoint!");
            return;
        }
        requestWaypoint(wp);
    }

    // ================================
    // Navigate kiểu NPC Menu
    // ================================

    private static void navigateNpcMenu(MapNextHolder.MapNext mapNext) {
        if (mapNext.ids == null || mapNext.ids.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }

        int npcId = mapNext.ids[0];

        // npc 38 phải có mặt trong map
        if (npcId == 38) {
            boolean found = false;
            for (int i = 0; i < GameScreen.entities.size(); i++) {
                Entity e = (Entity) GameScreen.entities.elementAt(i);
                if (e.descriptor.id == npcId) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // không thấy npc -> đi qua waypoint đến map khác
                int waypointMapId = 27;
                if (GameState.currentMap == 27 || GameState.currentMap == 29) {
                    waypointMapId = 28;
                } else {
                    long timer = System.currentTimeMillis() % 2;
                    if (timer == 0) {
                        waypointMapId = 27;
                    } else {
                        waypointMapId = 29;
                    }
                }

                Waypoint wp = WaypointRegistry.find(waypointMapId);
                if (wp != null) {
                    requestWaypoint(wp);
                }
                return;
            }
        }

        // chọn npc
        ActionSender.get().selectNpc(npcId);

        // gửi các option menu
        for (int i = 1; i < mapNext.ids.length; i++) {
            int menuId = mapNext.ids[i];
            ActionSender.get().sendNpcOption((short) npcId, (byte) menuId);
        }
    }

    // ================================
    // Navigate kiểu NPC Panel
    // ================================

    private static void navigateNpcPanel(MapNextHolder.MapNext mapNext) {
        if (mapNext.ids == null || mapNext.ids.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }

        int npcId = mapNext.ids[0];
        int menuId = mapNext.ids[1];
        int mapId = mapNext.ids[2];

        // chọn npc
        ActionSender.get().selectNpc(npcId);

        // gửi option
        ActionSender.get().sendNpcOption((short) npcId, (byte) menuId);

        // gửi changeMap
        ActionSender.get().sendMapId(mapId);
    }

    // ================================
    // Navigate kiểu Position
    // ================================

    private static void navigatePosition(MapNextHolder.MapNext mapNext) {
        if (mapNext.ids == null || mapNext.ids.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }

        int x = mapNext.ids[0];
        int y = mapNext.ids[1];

        teleport(x, y);

        ActionSender.get().sendStep();
        ActionSender.get().sendConfirm();
    }

    // ================================
    // Navigate kiểu Capsule Select
    // ================================

    private static void selectCapsuleMap(MapNextHolder.MapNext mapNext) {
        if (mapNext.ids == null || mapNext.ids.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }

        // kiểm tra có capsule không
        if (!WaypointRegistry.hasNormalCapsule() && !WaypointRegistry.hasSpecialCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }

        int index = mapNext.ids[0];
        System.out.println("[xmap][info] Chọn map thứ " + index + " qua capsule (không hiện UI)");

        // logic chọn map capsule qua packet
        ActionSender.get().useCapsule(index);
    }

    // ================================
    // Utility functions
    // ================================

    private static void teleport(int x, int y) {
        PlayerState.current().x = x;
        PlayerState.current().y = y;
        ActionSender.get().sendStep();

        PlayerState.current().x = x;
        PlayerState.current().y = y + 1;
        ActionSender.get().sendStep();

        PlayerState.current().x = x;
        PlayerState.current().y = y;
        ActionSender.get().sendStep();

        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }

    private static void requestWaypoint(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }

        try {
            int x = WaypointRegistry.centerX(wp);
            int y = WaypointRegistry.centerY(wp);

            System.out.println("[xmap][info] Waypoint bounds: (" + wp.minX + "," + wp.minY + ") -> (" + wp.maxX + "," + wp.maxY + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

            // bước 1: teleport đến vị trí waypoint
            teleport(x, y);

            // bước 2: gửi request vào map tùy loại
            if (wp.isOffline) {
                System.out.println("[xmap][info] Request OFFLINE map...");

                // gửi step rồi refresh xong mới gửi offline
                ActionSender.get().sendStep();
                Refresher.refresh();
                ActionSender.get().sendOfflineMap();
                PlayerState.isLoadingMap = true;

            } else if (wp.isEnter) {
                System.out.println("[xmap][info] Request ONLINE map...");

                ActionSender.get().sendStep();
                ActionSender.get().sendConfirm();

                PlayerState.changingMap = true;
                PlayerState.isLoadingMap = true;
                Display.showLoading();
                Display.hideLoading();
                Refresher.refresh();

            } else {
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }

            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");

        } catch (Exception e) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Khởi tạo static fields
     */
    public static void cinitclone() {
        navBusy = false;
        lastNavTime = 0;
    }

    /**
     * Dọn dẹp static fields
     */
    public static void clears() {
        navBusy = false;
        lastNavTime = 0;
    }
}
