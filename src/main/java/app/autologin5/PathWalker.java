/*
 * Carries out one step of a map route: navigate() dispatches a MapNext.Waypoint by its type. Type
 * 0 walks to an exit waypoint, 1 drives an NPC menu, 2 an NPC panel, 3 moves to coordinates and 4
 * uses a capsule. Calls are rate-limited to one per second. Movement is done by writing the
 * player's position and sending step packets.
 */
package app.autologin5;

import h.main.MainCanvas;
import h.MapNext;

public class PathWalker {

    /**
     * Because finally clears busy before navigate returns, it only blocks calls made while a
     * dispatch is still in progress.
     */
    private static boolean busy = false;
    private static long lastRunTime = 0;

    public static void navigate(MapNext.Waypoint wp) {
        long now = System.currentTimeMillis();

        // For example, lastRunTime 5000 and now 5800 skips the call; skipped waypoints are
        // dropped, not queued.
        if (now - lastRunTime < 1000) {
            return;
        }
        
        if (busy) {
            return;
        }

        busy = true;
        // Stamped before dispatch, so a step that fails or has an unknown type still starts the 1
        // s window.
        lastRunTime = now;

        System.out.println("[xmap][info] NextMap: " + wp.toString());

        try {
            switch (wp.type) {
                case 0: gotoMap(wp); break;
                case 1: selectNpcMenu(wp); break;
                case 2: useNpcPanel(wp); break;
                case 3: moveToPosition(wp); break;
                case 4: useCapsule(wp); break;
            }
        } finally {
            busy = false;
        }
    }

    /**
     * Zeroing lastRunTime lets the next navigate run without waiting.
     */
    public static void reset() {
        busy = false;
        lastRunTime = 0;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }

    private static void gotoMap(MapNext.Waypoint wp) {
        // Finds a waypoint that leads to map wp.to; if none exists, it shows a message and stops.
        Waypoint src = WaypointLookup.findByMap(wp.to);
        if (src == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + wp.to);
            MainCanvas.showMessage("Không tìm thấy waypoint!");
            return;
        }
        navigateToWaypoint(src);
    }
    
    private static void selectNpcMenu(MapNext.Waypoint wp) {
        if (wp.args == null || wp.args.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }
        // args[0] is the NPC id; the remaining args are option ids, sent in order.
        int npcId = wp.args[0];

        // For NPC 38 missing from NpcRegistry.npcs, it heads to the map 28 waypoint when on map 27
        // or 29. Otherwise it heads to 27 or 29, chosen by the parity of the current millisecond,
        // and does nothing if no waypoint is found.
        if (npcId == 38) {
            // Kiểm tra xem có NPC 38 trong danh sách không
            boolean hasNpc38 = false;
            for (int i = 0; i < NpcRegistry.npcs.size(); i++) {
                NpcEntry entry = (NpcEntry) NpcRegistry.npcs.elementAt(i);
                if (entry.info.id == npcId) {
                    hasNpc38 = true;
                    break;
                }
            }
            
            // Nếu không có NPC 38 → Lấy waypoint về đích
            if (!hasNpc38) {
                Waypoint target;
                
                // Nếu đang ở map 27 hoặc 29 → Về đích 28
                if (GameState.currentMap == 27 || GameState.currentMap == 29) {
                    target = WaypointLookup.findByMap(28);
                } else {
                    // Nếu ở map khác → Chọn ngẫu nhiên 27 hoặc 29
                    int targetId = (System.currentTimeMillis() % 2 == 0) ? 27 : 29;
                    target = WaypointLookup.findByMap(targetId);
                }
                
                if (target != null) {
                    navigateToWaypoint(target);
                }
                return;
            }
        }

        ClientActions.getInstance().selectNpc(npcId);

        for (int i = 1; i < wp.args.length; i++) {
            int optionId = wp.args[i];
            // The option id is cast to byte, so values above 127 wrap to negative.
            ClientActions.getInstance().sendNpcAction((short) npcId, (byte) optionId);
        }
    }

    private static void useNpcPanel(MapNext.Waypoint wp) {
        // Needs three args: NPC id, the action index sent as a byte, and the option id passed to
        // sendOption.
        if (wp.args == null || wp.args.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }
        int npcId    = wp.args[0];
        int panelIdx = wp.args[1];
        int optionId = wp.args[2];

        ClientActions.getInstance().selectNpc(npcId);
        ClientActions.getInstance().sendNpcAction((short) npcId, (byte) panelIdx);
        ClientActions.getInstance().sendOption(optionId);
    }

    private static void moveToPosition(MapNext.Waypoint wp) {
        if (wp.args == null || wp.args.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }

        int x = wp.args[0];
        int y = wp.args[1];

        // teleport already ends with a step at (x, y); one more step follows, then confirmMove.
        teleport(x, y);
        ClientActions.getInstance().sendStep();
        ClientActions.getInstance().confirmMove();
    }

    private static void useCapsule(MapNext.Waypoint wp) {
        if (wp.args == null || wp.args.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }

        // Gives up unless a special or a normal capsule is held; args[0] is the index in the
        // capsule's map list.
        if (!WaypointLookup.hasSpecialCapsule() && !WaypointLookup.hasNormalCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }

        int menuIndex = wp.args[0];
        System.out.println("[xmap][info] Chọn map thứ " + menuIndex + " qua capsule (không hiện UI)");

        ClientActions.getInstance().useCapsuleItem(menuIndex);
    }
    
    /**
     * Same three-step pattern as ActionHandler.sendPosition, ending at (x, y) with a log line.
     */
    private static void teleport(int x, int y) {
    	PlayerState.getInstance().posX = x;
    	PlayerState.getInstance().posY = y;
        ClientActions.getInstance().sendStep();
        
        PlayerState.getInstance().posX = x;
    	PlayerState.getInstance().posY = y + 1;
        ClientActions.getInstance().sendStep();
        
        PlayerState.getInstance().posX = x;
        PlayerState.getInstance().posY = y;
        ClientActions.getInstance().sendStep();
        
        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }

    private static void navigateToWaypoint(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }
        
        try {
            // Aims at the centre of the waypoint's bounds as computed by WaypointLookup.
            int targetX = WaypointLookup.centerX(wp);
            int targetY = WaypointLookup.centerY(wp);
            
            // Debug: Hiển thị bounds của waypoint
            System.out.println("[xmap][info] Waypoint bounds: (" + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

            // Teleport đến waypoint
            teleport(targetX, targetY);
            
            // Offline waypoints request a map load; enter waypoints confirm the move, set the
            // changing and loading flags and refresh the view. Any other waypoint only gets the
            // teleport.
            if (wp.isOffline) {
                System.out.println("[xmap][info] Request OFFLINE map...");
                ClientActions.getInstance().sendStep();
                MenuRefresher.refresh();
                ClientActions.getInstance().requestMapLoad();
                PlayerState.isLoadingMap = true;
            } else if (wp.isEnter) {
                System.out.println("[xmap][info] Request ONLINE map...");
                ClientActions.getInstance().sendStep();
                ClientActions.getInstance().confirmMove();
                PlayerState.isChangingMap = true;
                PlayerState.isLoadingMap = true;
                MainCanvas.showMap();
                MainCanvas.refresh();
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
    
    static {
        Static.regClass(70);
        cinitclone();
    }
    
    public static void cinitclone() {
        busy = false;
        lastRunTime = 0;
    }
    
    public static void clears() {
        busy = false;
        lastRunTime = 0;
    }
}
