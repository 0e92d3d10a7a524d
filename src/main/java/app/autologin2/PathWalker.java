package app.autologin2;

import app.autologin2.main.GameCanvas;

public class PathWalker {
    static { Static.regClass(70); cinitclone(); }

    private static boolean navigating;
    private static long lastNavMillis;

    public static void dispatch(MapPath.NavRequest req) {
        long now = System.currentTimeMillis();
        if (now - lastNavMillis < 1000L) return;
        if (navigating) return;

        navigating = true;
        lastNavMillis = now;
        System.out.println("[xmap][info] NextMap: " + req.toString());
        try {
            switch (req.type) {
                case 0:
                    navigateToWaypoint(req);
                    break;
                case 1:
                    selectNpcMenu(req);
                    break;
                case 2:
                    handleNpcPanel(req);
                    break;
                case 3:
                    handlePosition(req);
                    break;
                case 4:
                    useCapsule(req);
                    break;
            }
        } finally {
            navigating = false;
        }
    }

    public static void reset() {
        navigating = false;
        lastNavMillis = 0L;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }

    private static void navigateToWaypoint(MapPath.NavRequest req) {
        Waypoint wp = WaypointRegistry.findByMapId(req.toId);
        if (wp == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + req.toId);
            GameCanvas.showMessage("Không tìm thấy waypoint!");
            return;
        }
        requestWaypoint(wp);
    }

    private static void selectNpcMenu(MapPath.NavRequest req) {
        if (req.params == null || req.params.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }

        final int npcId = req.params[0];

        if (npcId == 38) {
            boolean exists = false;
            for (int i = 0; i < GameScreen.entities.size(); ++i) {
                if (((Npc) GameScreen.entities.elementAt(i)).npcInfo.id == npcId) {
                    exists = true;
                    break;
                }
            }

            // NPC 38 is not on the current map: walk to map 28, or from there to 27 or 29
            if (!exists) {

                Waypoint wp = null;

                if (GameState.Index == 27 || GameState.Index == 29) {
                    wp = WaypointRegistry.findByMapId(28);
                } else {
                    int targetMapId = (System.currentTimeMillis() % 2 == 0) ? 27 : 29;
                    wp = WaypointRegistry.findByMapId(targetMapId);
                }

                if (wp != null) requestWaypoint(wp);

                return;
            }
        }
        ActionSender.getInstance().sendNpcSelect(npcId);
        for (int i = 1; i < req.params.length; ++i) {
            int menuIdx = req.params[i];
            ActionSender.getInstance().sendNpcOption((short) npcId, (byte) menuIdx);
        }
    }

    private static void handleNpcPanel(MapPath.NavRequest req) {
        if (req.params == null || req.params.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }
        int npcId = req.params[0];
        int menuId = req.params[1];
        int selectId = req.params[2];

        ActionSender.getInstance().sendNpcSelect(npcId);
        ActionSender.getInstance().sendNpcOption((short) npcId, (byte) menuId);
        ActionSender.getInstance().sendZone(selectId);
    }

    private static void handlePosition(MapPath.NavRequest req) {
        if (req.params == null || req.params.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }
        teleportTo(req.params[0], req.params[1]);
        ActionSender.getInstance().sendPosition();
        ActionSender.getInstance().sendConfirm();
    }

    private static void useCapsule(MapPath.NavRequest req) {
        if (req.params == null || req.params.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }

        if (!WaypointRegistry.hasSpecialCapsule() && !WaypointRegistry.hasNormalCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }

        int opt = req.params[0];
        System.out.println("[xmap][info] Chọn map thứ " + opt + " qua capsule (không hiện UI)");
        ActionSender.getInstance().useCapsuleMap(opt);
    }

    // sends the position three times, with y shifted by one on the second send
    private static void teleportTo(int targetX, int targetY) {
        PlayerState.getInstance().x = targetX;
        PlayerState.getInstance().y = targetY;
        ActionSender.getInstance().sendPosition();
        PlayerState.getInstance().x = targetX;
        PlayerState.getInstance().y = targetY + 1;
        ActionSender.getInstance().sendPosition();
        PlayerState.getInstance().x = targetX;
        PlayerState.getInstance().y = targetY;
        ActionSender.getInstance().sendPosition();
        System.out.println("[xmap][info] Teleported to (" + targetX + ", " + targetY + ")");
    }

    private static void requestWaypoint(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }
        try {
            int triggerX = WaypointRegistry.xOf(wp);
            int triggerY = WaypointRegistry.yOf(wp);
            System.out.println("[xmap][info] Waypoint bounds: (" 
                + wp.x1 + "," + wp.y1 + ") -> (" + wp.x2 + "," + wp.y2 + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter 
                + ", isOffline=" + wp.isOffline);
            teleportTo(triggerX, triggerY);
            if (wp.isOffline) {
                System.out.println("[xmap][info] Request OFFLINE map...");
                ActionSender.getInstance().sendPosition();
                MenuRefresher.refresh();
                ActionSender.getInstance().sendOfflineRequest();
                PlayerState.isLoadingMap = true;
            } else if (wp.isEnter) {
                System.out.println("[xmap][info] Request ONLINE map...");
                ActionSender.getInstance().sendPosition();
                ActionSender.getInstance().sendConfirm();
                PlayerState.isChangingMap = true;
                PlayerState.isLoadingMap = true;
                GameCanvas.closeMenus();
                GameCanvas.repaintAll();
                MenuRefresher.refresh();
            } else {
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }
            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");
        } catch (Exception ex) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void cinitclone() {
        navigating = false;
        lastNavMillis = 0L;
    }

    public static void clears() {
        navigating = false;
        lastNavMillis = 0L;
    }
}
