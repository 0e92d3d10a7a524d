package app.autologin3;

import app.autologin3.main.GameClient;

public class GoBackMenu {
    // State
    private static boolean mapSaved = false;
    private static boolean posSaved = false;
    private static boolean reviveGemEnabled = false;
    
    // Saved location
    private static int savedMapId = -1;
    private static int savedZone = -1;
    private static int savedX = -1;
    private static int savedY = -1;
    
    // Timers
    private static long lastCheckTime = 0;
    private static long lastPromptTime = 0;

    static {
        Static.regClass(72);
        cinitclone();
    }
    
    // ===== MAIN UPDATE LOOP =====
    
    public static void update() {
        if (!mapSaved && !posSaved && !reviveGemEnabled) return;
        
        long now = System.currentTimeMillis();
        AccountManager account = AccountManager.instance();
        
        // Check if player died
        if (account.state == 14 || account.mapId <= 0) {
            // Player dead
            if (reviveGemEnabled) {
                // Auto revive (every 2 seconds)
                if (now - lastCheckTime >= 2000) {
                    ActionSender.instance().reviveGem();
                    lastCheckTime = now;
                }
            } else {
                // Prompt to revive normally (every 3 seconds)
                if (now - lastPromptTime >= 3000) {
                    ActionSender.instance().requestMap();
                    lastPromptTime = now;
                }
            }
            return;
        }
        
        if (!mapSaved && !posSaved) return;
        
        // Check every 2 seconds if alive
        if (now - lastCheckTime < 2000) return;
        lastCheckTime = now;
        
        // Don't check if special map processing in progress (XmapController)
        if (XmapController.isRunning()) {
            return;
        }
        
        // Check map
        if (GameState.currentMapId != savedMapId) {
            // Wrong map, trigger sequence again
            XmapController.start(savedMapId);
            return;
        }
        
        // Check zone
        if (GameState.currentZone != savedZone) {
            // Wrong zone, go to correct zone
            ActionSender.instance().sendValue(savedZone);
            return;
        }
        
        // Only check position when POS mode is active
        if (posSaved) {
            // Check position
            if (account.posX != savedX || account.posY != savedY) {
                // Wrong position, teleport back
                teleportTo(savedX, savedY);
                return;
            }
        }
    }
    

    
    private static void teleportTo(int x, int y) {
        AccountManager account = AccountManager.instance();
        
        // For go back with coords, teleport 3 times like MapNavigator.teleport
        account.posX = x;
        account.posY = y;
        ActionSender.instance().sendMove();
        
        account.posX = x;
        account.posY = y + 1;
        ActionSender.instance().sendMove();
        
        account.posX = x;
        account.posY = y;
        ActionSender.instance().sendMove();
    }
    
    // ===== MENU HANDLING =====
    
    public static void toggleMapSave() {
        if (!mapSaved) {
            // Turn on map save
            mapSaved = true;
            posSaved = false;
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZone;
            savedX = -1;
            savedY = -1;
        } else {
            // Turn off
            mapSaved = false;
        }
        
        // Show menu update
        showMenu();
    }
    
    public static void toggleCoordSave() {
        if (!posSaved) {
            // Turn on coordinate save
            posSaved = true;
            mapSaved = false;
            
            AccountManager account = AccountManager.instance();
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZone;
            savedX = account.posX;
            savedY = account.posY;
        } else {
            // Turn off
            posSaved = false;
        }
        
        // Show menu update
        showMenu();
    }
    
    public static void toggleRevive() {
        reviveGemEnabled = !reviveGemEnabled;
        showMenu();
    }
    
    public static void showMenu() {
        Menu menu = new Menu("Go Goback");
        
        // Map save
        String mapText = "L\u01b0u Map\n";
        if (mapSaved) {
            mapText += "B\u1eadt\nZone " + savedZone;
        } else {
            mapText += "T\u1eaft";
        }
        menu.addElement(new MenuItem(mapText, 20211, null));
        
        // Coordinate save
        String coordText = "L\u01b0u V\u1ecb Tr\u00ed\n";
        if (posSaved) {
            coordText += "B\u1eadt\n[" + savedX + "-" + savedY + "]";
        } else {
            coordText += "T\u1eaft";
        }
        menu.addElement(new MenuItem(coordText, 20212, null));
        
        // Revive gem
        String reviveText = "H\u1ed3i sinh\nng\u1ecdc\n";
        if (reviveGemEnabled) {
            reviveText += "B\u1eadt";
        } else {
            reviveText += "T\u1eaft";
        }
        menu.addElement(new MenuItem(reviveText, 20213, null));
        
        GameClient.menuView.show(menu);
    }
    
    public static void onMenuClick(int menuId) {
        switch (menuId) {
            case 20211:
                toggleMapSave();
                break;
            case 20212:
                toggleCoordSave();
                break;
            case 20213:
                toggleRevive();
                break;
        }
    }
    
    // ===== API =====
    
    public static boolean isMapSaved() {
        return mapSaved;
    }
    
    public static void saveMap() {
        // Turn on "Save Map" mode
        // Only save map (no coordinates)
        if (!mapSaved) {
            mapSaved = true;
            posSaved = false; // ensure POS is off
            savedMapId = GameState.currentMapId;
            savedZone = GameState.currentZone;
            savedX = -1; // no coordinate save
            savedY = -1;
        }
    }
    
    public static void clearSaved() {
        if (mapSaved || posSaved) {
            mapSaved = false;
            posSaved = false;
        }
    }
    
    public static void updateZone() {
        if (mapSaved) {
            savedZone = GameState.currentZone;
        }
    }
    
    public static void setZone(int zone) {
        // Update saved zone
        if (mapSaved) {
            savedZone = zone;
        }
    }

    
    public static void cinitclone() {
        mapSaved = false;
        posSaved = false;
        reviveGemEnabled = false;
        savedMapId = -1;
        savedZone = -1;
        savedX = -1;
        savedY = -1;
        lastCheckTime = 0;
        lastPromptTime = 0;
    }
    public static void clears() {
    	mapSaved = false;
        posSaved = false;
        reviveGemEnabled = false;
        savedMapId = 0;
        savedZone = 0;
        savedX = 0;
        savedY = 0;
        lastCheckTime = 0;
        lastPromptTime = 0;
    }
}
