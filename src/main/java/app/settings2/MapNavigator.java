package app.settings2;

import app.settings2.main.Display;

/**
 * MapNavigator - Xử lý chuyển map qua NextMap
 * 5 phương thức trực tiếp:
 * 0 - WAYPOINT (tele tới waypoint trong map)
 * 1 - NPC_MENU (gửi câu lệnh NPC)
 * 2 - NPC_PANEL (chọn mục trong panel NPC)
 * 3 - POSITION (tele trực tiếp tới X Y)
 * 4 - CAPSULE (chọn map qua capsule)
 */
public class MapNavigator {

    // Status
    private static boolean navigating = false;
    private static long lastNavTime = 0;

    static {
        Static.regClass(70);
        cinitclone();
    }

    /**
     * Main dispatcher
     */
    public static void dispatch(MapNavigation.MapNext next) {
        long now = System.currentTimeMillis();

        // Throttle: tối thiểu 1 giây giữa các lần navigate
        if (now - lastNavTime < 1000) return;

        // Đang navigate thì skip
        if (navigating) return;

        navigating = true;
        lastNavTime = now;

        System.out.println("[xmap][info] NextMap: " + next.toString());

        try {
            switch (next.type) {
                case 0:
                    handleWaypointMap(next);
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

                default:
                    break;
            }
        } finally {
            navigating = false;
        }
    }

    /**
     * Reset state khi đổi map xong
     */
    public static void resetState() {
        navigating = false;
        lastNavTime = 0;
        System.out.println("[xmap][info] Map changed, reset navigator state");
    }

    // ==================== TYPE 0: WAYPOINT ====================
    
    private static void handleWaypointMap(MapNavigation.MapNext next) {
        Waypoint wp = AutoRules.findWaypoint(next.to);
        if (wp == null) {
            System.out.println("[xmap][err] Không tìm thấy waypoint đến map " + next.to);
            Display.showNotice("Không tìm thấy waypoint!");
            return;
        }
        navigateTo(wp);
    }

    // ==================== TYPE 1: NPC_MENU ====================
    // Format: ids[0]=npcId, ids[1..n]=chỉ số menu items cần chọn
    
    private static void handleNpcMenu(MapNavigation.MapNext next) {
        if (next.ids == null || next.ids.length < 1) {
            System.out.println("[xmap][err] NpcMenu thiếu info");
            return;
        }
        
        int npcId = next.ids[0];

        // NPC 38: nếu map hiện tại không có NPC này thì đi qua waypoint sang map khác
        if (npcId == 38) {
            boolean hasNpc38 = false;
            for (int i = 0; i < GameScreen.npcs.size(); i++) {
                Entity e = (Entity) GameScreen.npcs.elementAt(i);
                if (e.template.templateId == npcId) {
                    hasNpc38 = true;
                    break;
                }
            }

            if (!hasNpc38) {
                int targetMap;
                if (GameState.currentMapId != 27 && GameState.currentMapId != 29) {
                    // Chọn ngẫu nhiên map 27 hoặc 29
                    targetMap = (System.currentTimeMillis() % 2 == 0) ? 27 : 29;
                } else {
                    targetMap = 28;
                }
                
                Waypoint wp = AutoRules.findWaypoint(targetMap);
                if (wp != null) {
                    navigateTo(wp);
                }
                return;
            }
        }
        
        // Gửi packet chọn NPC
        ActionSender.getInstance().openNpcMenu(npcId);
        
        // Gửi từng mục menu
        for (int i = 1; i < next.ids.length; i++) {
            int option = next.ids[i];
            ActionSender.getInstance().confirmMenu((short) npcId, (byte) option);
        }
    }

    // ==================== TYPE 2: NPC_PANEL ====================
    // Format: ids[0]=npcId, ids[1]=mainIndex, ids[2]=subIndex
    
    private static void handleNpcPanel(MapNavigation.MapNext next) {
        if (next.ids == null || next.ids.length < 3) {
            System.out.println("[xmap][err] NpcPanel thiếu info");
            return;
        }
        
        int npcId = next.ids[0];
        int mainIndex = next.ids[1];
        int subIndex = next.ids[2];
        
        // Chọn NPC trước
        ActionSender.getInstance().openNpcMenu(npcId);

        // Gửi chọn menu với mainIndex trực tiếp
        ActionSender.getInstance().confirmMenu((short) npcId, (byte) mainIndex);

        // Gửi chỉ số mục đã chọn trong panel
        ActionSender.getInstance().requestChangeZone(subIndex);
    }

    // ==================== TYPE 3: POSITION ====================
    // Format: ids[0]=X, ids[1]=Y
    
    private static void handlePosition(MapNavigation.MapNext next) {
        if (next.ids == null || next.ids.length < 2) {
            System.out.println("[xmap][err] Position thiếu info");
            return;
        }
        
        int x = next.ids[0];
        int y = next.ids[1];
        teleportTo(x, y);
        
        // Gửi packet chuyển map ở tọa độ mới
        ActionSender.getInstance().sendPlayerMove();
        ActionSender.getInstance().requestChangeMap();
    }

    // ==================== TYPE 4: CAPSULE ====================
    // Format: ids[0]=thứ tự map capsule trong menu
    
    private static void handleCapsule(MapNavigation.MapNext next) {
        if (next.ids == null || next.ids.length < 1) {
            System.out.println("[xmap][err] Capsule thiếu info");
            return;
        }
        
        if (!(AutoRules.hasNormalCapsule() || AutoRules.hasSpecialCapsule())) {
            System.out.println("[xmap][err] Không có capsule để sử dụng!");
            return;
        }
        
        int choice = next.ids[0];
        System.out.println("[xmap][info] Chọn map thứ " + choice + " qua capsule (không hiện UI)");
        
        // Không cần đợi menu hiện ra, gửi packet thẳng
        ActionSender.getInstance().selectCapsuleMap(choice);
    }

    // ==================== HELPER METHODS ====================
    
    private static void teleportTo(int x, int y) {
        // Nhảy qua lại (y -> y+1 -> y) để trigger exit zone
        PlayerState.getInstance().x = x;
        PlayerState.getInstance().y = y;
        ActionSender.getInstance().sendPlayerMove();

        PlayerState.getInstance().x = x;
        PlayerState.getInstance().y = y + 1;
        ActionSender.getInstance().sendPlayerMove();
        
        PlayerState.getInstance().x = x;
        PlayerState.getInstance().y = y;
        ActionSender.getInstance().sendPlayerMove();

        System.out.println("[xmap][info] Teleported to (" + x + ", " + y + ")");
    }

    private static void navigateTo(Waypoint wp) {
        if (wp == null) {
            System.out.println("[xmap][err] Waypoint null");
            return;
        }
        
        try {
            // Lấy tọa độ trong vùng waypoint
            int x = AutoRules.waypointX(wp);
            int y = AutoRules.waypointY(wp);

            // Debug: Hiển thị thông tin waypoint
            System.out.println("[xmap][info] Waypoint bounds: (" + wp.minX + "," + wp.minY + ") -> (" + wp.maxX + "," + wp.maxY + ")");
            System.out.println("[xmap][info] Waypoint type: isEnter=" + wp.isEnter + ", isOffline=" + wp.isOffline);

            // CHỈ tele đến vị trí waypoint, KHÔNG click
            teleportTo(x, y);

            // Với waypoint OFFLINE: Request map từ server + vào offline session
            if (wp.isOffline) {
                System.out.println("[xmap][info] Request OFFLINE map...");

                ActionSender.getInstance().sendPlayerMove();

                // Vào offline session
                ConfigRefresher.refresh();
                ActionSender.getInstance().returnHome();
                PlayerState.isLoadingMap = true;
                
            }
            // Với waypoint NORMAL: Request map từ server (không cần offline teleport)
            else if (wp.isEnter) {
                System.out.println("[xmap][info] Request ONLINE map...");

                ActionSender.getInstance().sendPlayerMove();
                ActionSender.getInstance().requestChangeMap();
                PlayerState.isChangingMap = true;
                PlayerState.isLoadingMap = true;
                Display.closeMenu();
                Display.closePanel();
                ConfigRefresher.refresh();
            }
            else {
                System.out.println("[xmap][info] Normal waypoint, player đã tele đến");
            }

            System.out.println("[xmap][info] Đã request chuyển map (KHÔNG click waypoint)");

        } catch (Exception e) {
            System.out.println("[xmap][err] Lỗi request chuyển map: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ==================== COMPATIBILITY METHODS ====================
    
    public static void cinitclone() {
        navigating = false;
        lastNavTime = 0;
    }

    public static void clears() {
        navigating = false;
        lastNavTime = 0;
    }
}
