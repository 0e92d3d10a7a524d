package app.settings;

import d.main.Display;

/**
 * Go Back Feature - Tự động quay về map/vị trí đã lưu
 */
public class GoBackFeature {
    private static boolean mapSaved = false;      // Đã lưu map
    private static boolean posSaved = false;      // Đã lưu vị trí
    private static boolean reviveOn = false;      // Đã bật hồi sinh ngọc
    
    private static int savedMapId = -1;           // Map đã lưu
    private static int savedZone = -1;            // Zone đã lưu
    private static int savedX = -1;               // X đã lưu
    private static int savedY = -1;               // Y đã lưu
    
    private static long lastCheckTime = 0;       // Lần check cuối
    private static long lastPromptTime = 0;      // Lần gửi hồi sinh cuối

    static {
        Static.regClass(72);
        cinitclone();
    }
    
    /**
     * Main update function
     */
    public static void update() {
        if (!mapSaved && !posSaved && !reviveOn) {
            return; // Không có gì để theo dõi
        }
        
        long currentTime = System.currentTimeMillis();
        PlayerState playerState = PlayerState.current();
        
        // CASE 1: Còn sống
        if (playerState.state != 14 && playerState.hp > 0) {
            if (!mapSaved && !posSaved) {
                return;
            }
            // Spam check mỗi 2s
            if (currentTime - lastCheckTime < 2000) {
                return;
            }
            lastCheckTime = currentTime;
            
            // 1.1: Xmap đang chạy thì bỏ qua
            if (XmapController.isRunning()) {
                return;
            }
            
            // 1.2: Phải vào đúng map
            if (GameState.currentMap != savedMapId) {
                XmapController.start(savedMapId);
                return;
            }
            
            // 1.3: Cần vào đúng zone
            if (GameState.map != savedZone) {
                ActionSender.get().sendMapId(savedZone);
                return;
            }

            // 1.4: Xử lý quay về vị trí đã lưu
            if (posSaved && 
                (playerState.x != savedX || playerState.y != savedY)) {
                
                // Directly set position without pathfinding
                teleportTo(savedX, savedY);
            }
            return;
        }
        
        // CASE 2: Đã chết - xử lý hồi sinh
        if (reviveOn) {
            // Hồi sinh ngọc đang bật: gửi cách nhau ít nhất 2s
            if (currentTime - lastCheckTime >= 2000) {
                ActionSender.get().stopRevive();
                lastCheckTime = currentTime;
            }
        } else {
            // Chưa bật ngọc: gửi cách nhau ít nhất 3s
            if (currentTime - lastPromptTime >= 3000) {
                ActionSender.get().sendRevive();
                lastPromptTime = currentTime;
            }
        }
    }
    
    /**
     * Teleport nhanh đến vị trí
     */
    private static void teleportTo(int x, int y) {
        PlayerState playerState = PlayerState.current();
        
        // Directly set position for instant movement
        playerState.x = x;
        playerState.y = y;
        
        // Send multiple step packets
        ActionSender.get().sendStep();
        playerState.x = x;
        playerState.y = y + 1;
        ActionSender.get().sendStep();
        playerState.x = x;
        playerState.y = y;
        ActionSender.get().sendStep();
    }
    
    /**
     * Toggle lưu map (menu 20211)
     */
    public static void toggleMapSave() {
        if (!mapSaved) {
            // Bật lưu map
            mapSaved = true;
            posSaved = false; // Tắt lưu vị trí khi bật lưu map
            savedMapId = GameState.currentMap;
            savedZone = GameState.map;
            savedX = -1;
            savedY = -1;
        } else {
            // Tắt lưu map
            mapSaved = false;
        }
        showMenu();
    }
    
    /**
     * Toggle lưu vị trí (menu 20212)
     */
    public static void togglePosSave() {
        if (!posSaved) {
            // Bật lưu vị trí
            posSaved = true;
            mapSaved = false; // Tắt lưu map khi bật lưu vị trí
            PlayerState ps = PlayerState.current();
            savedMapId = GameState.currentMap;
            savedZone = GameState.map;
            savedX = ps.x;
            savedY = ps.y;
        } else {
            // Tắt lưu vị trí
            posSaved = false;
        }
        showMenu();
    }
    
    /**
     * Toggle hồi sinh ngọc (menu 20213)
     */
    public static void toggleRevive() {
        reviveOn = !reviveOn;
        showMenu();
    }
    
    /**
     * Hiển thị menu GoBack
     */
    public static void showMenu() {
        MenuList menu = new MenuList("Go Goback");
        
        // Menu: Lưu Map
        String mapText = "Lưu Map\n";
        if (mapSaved) {
            mapText += "Bật\n" + "Zone " + savedZone;
        } else {
            mapText += "Tắt";
        }
        menu.addElement(new MenuItem(mapText, 20211, null));
        
        // Menu: Lưu Vị Trí
        String posText = "Lưu Vị Trí\n";
        if (posSaved) {
            posText += "Bật\n" + "[" + savedX + "-" + savedY + "]";
        } else {
            posText += "Tắt";
        }
        menu.addElement(new MenuItem(posText, 20212, null));
        
        // Menu: Hồi sinh ngọc
        String reviveText = "Hồi sinh\nngọc\n";
        if (reviveOn) {
            reviveText += "Bật";
        } else {
            reviveText += "Tắt";
        }
        menu.addElement(new MenuItem(reviveText, 20213, null));

        
        Display.menuPanel.show(menu);
    }
    
    /**
     * Xử lý khi người dùng chọn menu
     */
    public static void onMenuSelect(int menuId) {
        switch (menuId) {
            case 20211:
                toggleMapSave();
                break;
                
            case 20212:
                togglePosSave();
                break;
                
            case 20213:
                toggleRevive();
                break;

            default:
                break;
        }
    }
    
    /**
     * Đã bật lưu map chưa
     */
    public static boolean isMapSaved() {
        return mapSaved;
    }
    
    /**
     * Bật lưu map với map hiện tại nếu chưa bật
     */
    public static void saveMapState() {
        if (!mapSaved) {
            mapSaved = true;
            posSaved = false;
            savedMapId = GameState.currentMap;
            savedZone = GameState.map;
            savedX = -1;
            savedY = -1;
        }
    }
    
    /**
     * Clear dữ liệu lưu
     */
    public static void clearSave() {
        if (mapSaved || posSaved) {
            mapSaved = false;
            posSaved = false;
        }
    }
    
    /**
     * Cập nhật map đã lưu theo map hiện tại
     */
    public static void updateZone() {
        if (mapSaved) {
            savedZone = GameState.map;
        }
    }
    
    /**
     * Đặt map đã lưu khi đang bật lưu map
     */
    public static void setZone(int newZone) {
        if (mapSaved) {
            savedZone = newZone;
        }
    }
    
    /**
     * Khởi tạo static fields
     */
    public static void cinitclone() {
        mapSaved = false;
        posSaved = false;
        reviveOn = false;
        savedMapId = -1;
        savedZone = -1;
        savedX = -1;
        savedY = -1;
        lastCheckTime = 0;
        lastPromptTime = 0;
    }
    
    /**
     * Dọn dẹp static fields
     */
    public static void clears() {
        mapSaved = false;
        posSaved = false;
        reviveOn = false;
        savedMapId = 0;
        savedZone = 0;
        savedX = 0;
        savedY = 0;
        lastCheckTime = 0;
        lastPromptTime = 0;
    }
}
