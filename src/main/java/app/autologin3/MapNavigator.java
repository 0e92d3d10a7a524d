package app.autologin3;

import app.autologin3.main.GameClient;

public class MapNavigator {
    private static boolean navigating = false;
    private static long lastRequestTime = 0;

    static {
        Static.regClass(70);
        cinitclone();
    }
    
    public static void dispatch(MapPath.NextMap step) {
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 1000) return;
        if (navigating) return;
        
        navigating = true;
        lastRequestTime = now;
        System.out.println("[xmap][info] NextMap: " + step.toString());
        
        try {
            switch (step.type) {
                case 0:
                    navigateToMap(step);
                    break;
                case 1:
                    selectNpcMenuOption(step);
                    break;
                case 2:
                    npcPanelAction(step);
                    break;
                case 3:
                    teleportToPosition(step);
                    break;
                case 4:
                    useCapsuleMap(step);
                    break;
            }
        } finally {
            navigating = false;
        }
    }
    
    // Reset state khi map thay đổi
    public static void reset() {
        navigating = false;
        lastRequestTime = 0;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }
    
    private static void navigateToMap(MapPath.NextMap step) {
        Waypoint wp = WaypointRegistry.findByMap(step.to);
        if (wp == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + step.to);
            GameClient.showMessage("Không tìm thấy waypoint!");
            return;
        }
        navigateToWaypoint(wp);
    }
    
    private static void selectNpcMenuOption(MapPath.NextMap step) {
        if (step.ids == null || step.ids.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }
        
        int npcId = step.ids[0];
        
        if (npcId == 38) {
            boolean npcExists = false;
            for (int i = 0; i < ChatPanel.entities.size(); i++) {
                Npc npc = (Npc) ChatPanel.entities.elementAt(i);
                if (npc.info.id == npcId) {
                    npcExists = true;
                    break;
                }
            }
            
            if (!npcExists) {
                // NPC 38 is not on this map: move to another of maps 27-29 first
                int targetMap;
                if (GameState.currentMapId == 27 || GameState.currentMapId == 29) {
                    targetMap = 28;
                } else {
                    targetMap = (System.currentTimeMillis() % 2 == 0) ? 27 : 29;
                }
                
                Waypoint wp = WaypointRegistry.findByMap(targetMap);
                if (wp != null) {
                    navigateToWaypoint(wp);
                }
                return;
            }
        }
        
        ActionSender.instance().selectNpc(npcId);
        
        for (int i = 1; i < step.ids.length; i++) {
            int menuId = step.ids[i];
            ActionSender.instance().selectNpcOption((short) npcId, (byte) menuId);
        }
    }
    
    private static void npcPanelAction(MapPath.NextMap step) {    	
        if (step.ids == null || step.ids.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }
        
        int npcId = step.ids[0];
        int npcOption = step.ids[1];
        int selectId = step.ids[2];
                
        ActionSender.instance().selectNpc(npcId);
        ActionSender.instance().selectNpcOption((short)npcId, (byte)npcOption);
        ActionSender.instance().sendValue(selectId);        
    }
    
    private static void teleportToPosition(MapPath.NextMap step) {
        if (step.ids == null || step.ids.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }
        teleport(step.ids[0], step.ids[1]);
        ActionSender.instance().sendMove();
        ActionSender.instance().confirm();
    }
    
    private static void useCapsuleMap(MapPath.NextMap step) {
        if (step.ids == null || step.ids.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }
        if (!WaypointRegistry.hasNormalCapsule() && !WaypointRegistry.hasSpecialCapsule()) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }
        int mapGroupIndex = step.ids[0];
        System.out.println("[xmap][info] Chọn map thứ " + mapGroupIndex + " qua capsule (không hiện UI)");
        ActionSender.instance().sendMapGroup(mapGroupIndex);
    }
    
    private static void teleport(int x, int y) {
        AccountManager.instance().posX = x;
        AccountManager.instance().posY = y;
        ActionSender.instance().sendMove();
        AccountManager.instance().posX = x;
        AccountManager.instance().posY = y + 1;
        ActionSender.instance().sendMove();
        AccountManager.instance().posX = x;
        AccountManager.instance().posY = y;
        ActionSender.instance().sendMove();
        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }
    
    // REQUEST CHUYỂN MAP (KHÔNG CLICK WAYPOINT)
    private static void navigateToWaypoint(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }
        
        try {
            int wpPosX = WaypointRegistry.centerX(wp);
            int wpPosY = WaypointRegistry.centerY(wp);
            
            System.out.println("[xmap][info] Waypoint bounds: (" + wp.minX + "," + wp.minY + ") -> (" + wp.maxX + "," + wp.maxY + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);
            
            teleport(wpPosX, wpPosY);
            
            // Gửi packet request chuyển map
            if (wp.isOffline) {
                // Offline request
                System.out.println("[xmap][info] Request OFFLINE map...");
                ActionSender.instance().sendMove();
                MenuRefresher.refresh();
                ActionSender.instance().requestOffline();
                AccountManager.isLoadingMap = true;
            } else if (wp.isEnter) {
                // Online request
                System.out.println("[xmap][info] Request ONLINE map...");
                ActionSender.instance().sendMove();
                ActionSender.instance().confirm();
                AccountManager.isChangingMap = true;
                AccountManager.isLoadingMap = true;
                GameClient.closeOverlay();
                GameClient.openMenu();
                MenuRefresher.refresh();
            } else {
                // Normal waypoint - đã tele đến rồi, không cần request
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }
            
            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");
        } catch (Exception e) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    
    public static void cinitclone() {
        navigating = false;
        lastRequestTime = 0;
    }
    public static void clears() {
        navigating = false;
        lastRequestTime = 0;
    }
}
