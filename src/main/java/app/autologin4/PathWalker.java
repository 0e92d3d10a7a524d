package app.autologin4;

public class PathWalker {
    private static boolean navBusy;
    private static long lastNavTime;

    static {
        Static.regClass(70);
        initialize();
    }

    public static void navigate(MapNext.Target target) {
        long now = System.currentTimeMillis();
        if (now - lastNavTime < 1000) return;  // debounce 1s
        if (navBusy) return;
        navBusy = true;
        lastNavTime = now;

        System.out.println("[xmap][info] NextMap: " + target.toString());

        try {
            switch (target.type) {
                case 0:
                    navigateToMap(target);
                    break;
                case 1:
                    handleNpcMenu(target);
                    break;
                case 2:
                    handleNpcPanel(target);
                    break;
                case 3:
                    handlePosition(target);
                    break;
                case 4:
                    handleCapsule(target);
                    break;
            }
        } finally {
            navBusy = false;
        }
    }
    
    public static void resetState() {
        navBusy = false;
        lastNavTime = 0;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }

    private static void navigateToMap(MapNext.Target target) {
        Waypoint wp = WaypointFinder.findWaypoint(target.toMap);
        if (wp == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + target.toMap);
            app.autologin4.main.GameClient.showMessage("Không tìm thấy waypoint!");
            return;
        }
        navigateToWaypoint(wp);
    }

    private static void handleNpcMenu(MapNext.Target target) {
        if (target.linkIds == null || target.linkIds.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }
        int npcId = target.linkIds[0];
        
        // Special handling for NPC 38: if it is not in the current map, move to map 27/29 or 28 first
        if (npcId == 38) {
            boolean hasNpc38 = false;
            for (int i = 0; i < MapList.entries.size(); i++) {
                MapEntry e = (MapEntry) MapList.entries.elementAt(i);
                if (e.info.id == 38) {
                    hasNpc38 = true;
                    break;
                }
            }
            
            if (!hasNpc38) {
                if (GameState.currentMapId == 27 || GameState.currentMapId == 29) {
                    Waypoint wp = WaypointFinder.findWaypoint(28);
                    if (wp != null) navigateToWaypoint(wp);
                } else {
                    int choice = (int) (System.currentTimeMillis() % 2);
                    Waypoint wp = WaypointFinder.findWaypoint(choice == 0 ? 27 : 29);
                    if (wp != null) navigateToWaypoint(wp);
                }
                return;
            }
        }
        
        // Send NPC request
        GameClient.getInstance().selectNpc(npcId);
        
        // Auto-click options
        for (int i = 1; i < target.linkIds.length; i++) {
            int optionId = target.linkIds[i];
            GameClient.getInstance().sendNpcOption((short) npcId, (byte) optionId);
        }
    }

    private static void handleNpcPanel(MapNext.Target target) {
        if (target.linkIds == null || target.linkIds.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }
        int npcId = target.linkIds[0];
        int panelId = target.linkIds[1];
        int option = target.linkIds[2];
        
        GameClient.getInstance().selectNpc(npcId);
        GameClient.getInstance().sendNpcOption((short) npcId, (byte) panelId);
        GameClient.getInstance().sendZone(option);
    }

    private static void handlePosition(MapNext.Target target) {
        if (target.linkIds == null || target.linkIds.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }
        int x = target.linkIds[0];
        int y = target.linkIds[1];
        
        teleportTo(x, y);
        GameClient.getInstance().sendMove();
        GameClient.getInstance().requestOnlineMap();
    }

    private static void handleCapsule(MapNext.Target target) {
        if (target.linkIds == null || target.linkIds.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }
        
        // Check if player has capsule
        if (!WaypointFinder.hasSpecialCapsule() && !WaypointFinder.hasNormalCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }
        
        // Chọn map theo số thứ tự trong danh sách capsule
        int slotIndex = target.linkIds[0];
        
        System.out.println("[xmap][info] Chọn map thứ " + slotIndex + " qua capsule (không hiện UI)");
        GameClient.getInstance().sendCapsuleUse(slotIndex);
    }

    private static void teleportTo(int x, int y) {
        PlayerState ps = PlayerState.getInstance();
        ps.x = x;
        ps.y = y;
        GameClient.getInstance().sendMove();
        ps.x = x;
        ps.y = y + 1;
        GameClient.getInstance().sendMove();
        ps.x = x;
        ps.y = y;
        GameClient.getInstance().sendMove();
        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }

    private static void navigateToWaypoint(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }

        try {
            int targetX = WaypointFinder.centerX(wp);
            int targetY = WaypointFinder.centerY(wp);

            System.out.println("[xmap][info] Waypoint bounds: (" + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

            // Teleport player đến GIỮA waypoint area
            teleportTo(targetX, targetY);

            // Request map change based on waypoint type
            if (wp.isOffline) {
                System.out.println("[xmap][info] Request OFFLINE map...");
                GameClient.getInstance().sendMove();
                MenuRefresher.refresh();
                GameClient.getInstance().requestOfflineMap();
                PlayerState.isLoadingMap = true;
            } else if (wp.isEnter) {
                System.out.println("[xmap][info] Request ONLINE map...");
                GameClient.getInstance().sendMove();
                GameClient.getInstance().requestOnlineMap();
                PlayerState.isChangingMap = true;
                PlayerState.isLoadingMap = true;
                app.autologin4.main.GameClient.hideWindows();
                app.autologin4.main.GameClient.showWindows();
                MenuRefresher.refresh();
            } else {
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }

            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");

        } catch (Exception e) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void initialize() {
        navBusy = false;
        lastNavTime = 0;
    }

    public static void clear() {
        navBusy = false;
        lastNavTime = 0;
    }
}
