package unnamed;

import main.game;

public class MapNavigator {

    private static boolean navBusy = false;
    private static long lastNavTime = 0;

    // ================= MAIN NAV =================
    public static void navigate(NavCommands.Command cmd) {
        long now = System.currentTimeMillis();
        if (now - lastNavTime < 1000) return;
        if (navBusy) return;

        navBusy = true;
        lastNavTime = now;

        System.out.println("[xmap][info] NextMap: " + cmd.toString());

        try {
            switch (cmd.type) {
                case 0:
                    navigateToWaypoint(cmd);
                    break;

                case 1:
                    handleNpcMenu(cmd);
                    break;

                case 2:
                    handleNpcPanel(cmd);
                    break;

                case 3:
                    handlePosition(cmd);
                    break;

                case 4:
                    requestCapsule(cmd);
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

    // ================= WAYPOINT =================
    private static void navigateToWaypoint(NavCommands.Command cmd) {

        Waypoint wp = WaypointFinder.findWaypoint(cmd.mapId);
        if (wp == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + cmd.mapId);
            game.show("Không tìm thấy waypoint!");
            return;
        }

        requestMap(wp);
    }

    // ================= NPC MENU =================
    private static void handleNpcMenu(NavCommands.Command cmd) {

        if (cmd.args == null || cmd.args.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }

        int npcId = cmd.args[0];

        /* ================= SPECIAL NPC ================= */

        // NPC 38 without a matching menu entry: go straight to a waypoint
        if (npcId == 38) {

            boolean hasMenu = false;
            for (int i = 0; i < MenuRegistry.menuEntries.size(); i++) {
                MenuEntry entry = (MenuEntry) MenuRegistry.menuEntries.elementAt(i);
                if (entry.item.id == npcId) {
                    hasMenu = true;
                    break;
                }
            }

            if (!hasMenu) {

                Waypoint wp;

                if (GameState.mapId == 27 || GameState.mapId == 29) {
                    wp = WaypointFinder.findWaypoint(28);
                } else {
                    long r = System.currentTimeMillis() % 2;
                    wp = (r == 0)
                            ? WaypointFinder.findWaypoint(27)
                            : WaypointFinder.findWaypoint(29);
                }

                if (wp != null) {
                    requestMap(wp);
                }

                return;
            }
        }

        /* ================= NORMAL NPC MENU ================= */

        PlayerController.instance().openNpcMenu(npcId);

        for (int i = 1; i < cmd.args.length; i++) {
            int menuIndex = cmd.args[i];
            PlayerController.instance().sendMenuClick((short) npcId, (byte) menuIndex);
        }
    }

    // ================= NPC PANEL =================
    private static void handleNpcPanel(NavCommands.Command cmd) {
        if (cmd.args == null || cmd.args.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }

        int npcId = cmd.args[0];
        int menuScreen = cmd.args[1];
        int zone = cmd.args[2];

        PlayerController.instance().openNpcMenu(npcId);
        PlayerController.instance().sendMenuClick((short) npcId, (byte) menuScreen);
        PlayerController.instance().setZone(zone);
    }

    // ================= POSITION =================
    private static void handlePosition(NavCommands.Command cmd) {
        if (cmd.args == null || cmd.args.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }

        int x = cmd.args[0];
        int y = cmd.args[1];

        teleportTo(x, y);

        PlayerController.instance().sendMove();
        PlayerController.instance().sendAction();
    }

    // ================= CAPSULE =================
    private static void requestCapsule(NavCommands.Command cmd) {

        if (cmd.args == null || cmd.args.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }

        if (!WaypointFinder.hasSpecialCapsule() && !WaypointFinder.hasNormalCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }

        int mapIndex = cmd.args[0];

        System.out.println("[xmap][info] Chọn map thứ " + mapIndex + " qua capsule (không hiện UI)");
        PlayerController.instance().useCapsule(mapIndex);
    }

    // ================= TELEPORT =================
    private static void teleportTo(int x, int y) {
        PlayerState.get().posX = x;
        PlayerState.get().posY = y;

        // spam move
        PlayerController.instance().sendMove();
        PlayerState.get().posX = x;
        PlayerState.get().posY = y + 1;

        PlayerController.instance().sendMove();
        PlayerState.get().posX = x;
        PlayerState.get().posY = y;

        PlayerController.instance().sendMove();

        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }

    // ================= REQUEST MAP =================
    private static void requestMap(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }

        try {
            int targetX = WaypointFinder.centerX(wp);
            int targetY = WaypointFinder.centerY(wp);

            System.out.println("[xmap][info] Waypoint bounds: (" + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

            teleportTo(targetX, targetY);

            if (wp.isOffline) {
                System.out.println("[xmap][info] Request OFFLINE map...");
                PlayerController.instance().sendMove();
                MapLoader.reload();
                PlayerController.instance().sendOfflineRequest();
                PlayerState.mapRequested = true;

            } else if (wp.isEnter) {
                System.out.println("[xmap][info] Request ONLINE map...");
                PlayerController.instance().sendMove();
                PlayerController.instance().sendAction();
                PlayerState.onlineMapRequested = true;
                PlayerState.mapRequested = true;
                
                game.reset();
                game.refresh();
                MapLoader.reload();
            } else {
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }

            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");

        } catch (Exception e) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void cinitclone() {
        navBusy = false;
        lastNavTime = 0;
    }

    public static void clears() {
        navBusy = false;
        lastNavTime = 0;
    }
    
    static {
    	Static.regClass(70);
    	cinitclone();
    }
}
