package unnamed;

import main.game;

public class GoBackManager {

    private static boolean mapSaved = false;
    private static boolean locationSaved = false;
    private static boolean reviveEnabled = false;

    private static int savedMapId = -1;
    private static int savedZone  = -1;
    private static int savedX     = -1;
    private static int savedY     = -1;

    private static long lastCheckTime  = 0;
    private static long lastReviveTime = 0;

    public static void checkAutoReturn() {
        if (!mapSaved && !locationSaved) return;

        long now = System.currentTimeMillis();
        PlayerState p = PlayerState.get();


        if (p.stateCode == 14 || p.hp <= 0) {
            if (reviveEnabled) {
                PlayerController.instance().sendRevive();
            } else if (now - lastReviveTime >= 3000) {
                PlayerController.instance().sendReturnRequest();
                lastReviveTime = now;
            }
            return;
        }


        if (now - lastCheckTime < 2000) return;
        lastCheckTime = now;

        if (ZoneHelper.isBusy()) return;

        if (GameState.mapId != savedMapId) { ZoneHelper.goTo(savedMapId);  return; }
        if (GameState.zoneId != savedZone) { PlayerController.instance().setZone(savedZone);  return; }
        if (locationSaved && (p.posX != savedX || p.posY != savedY)) {
            moveToSavedLocation(savedX, savedY);  return;
        }
    }

    private static void moveToSavedLocation(int x, int y) {
        PlayerState p = PlayerState.get();
        p.posX = x; p.posY = y;
        PlayerController.instance().sendMove();
        p.posX = x; p.posY = y + 1;
        PlayerController.instance().sendMove();
        p.posX = x; p.posY = y;
        PlayerController.instance().sendMove();
    }

    public static void toggleSaveMap() {
        if (!mapSaved) {
            mapSaved = true; locationSaved = false;
            savedMapId = GameState.mapId; savedZone = GameState.zoneId;
            savedX = -1; savedY = -1;
        } else {
            mapSaved = false;
        }
        showMenu();
    }

    public static void toggleSaveLocation() {
        if (!locationSaved) {
            locationSaved = true; mapSaved = false;
            PlayerState p = PlayerState.get();
            savedMapId = GameState.mapId; savedZone = GameState.zoneId;
            savedX = p.posX; savedY = p.posY;
        } else {
            locationSaved = false;
        }
        showMenu();
    }

    public static void toggleRevive() { reviveEnabled = !reviveEnabled; showMenu(); }

    public static void showMenu() {
        PopupMenu menu = new PopupMenu("Go Goback");

        String mapText = "L\u01b0u Map\n";
        if (mapSaved) mapText += "B\u1eadt\nZone " + savedZone;
        else mapText += "T\u1eaft";
        menu.addElement(new MenuItem(mapText, 20211, null));

        String posText = "L\u01b0u V\u1ecb Tr\u00ed\n";
        if (locationSaved) posText += "B\u1eadt\n[" + savedX + "-" + savedY + "]";
        else posText += "T\u1eaft";
        menu.addElement(new MenuItem(posText, 20212, null));

        String reviveText = "H\u1ed3i sinh\nng\u1ecdc\n";
        if (reviveEnabled) reviveText += "B\u1eadt";
        else reviveText += "T\u1eaft";
        menu.addElement(new MenuItem(reviveText, 20213, null));

        game.menu.show(menu);
    }

    public static void onMenuClick(int id) {
        switch (id) {
        case 20211: toggleSaveMap();      break;
        case 20212: toggleSaveLocation(); break;
        case 20213: toggleRevive();       break;
        }
    }

    public static boolean isActive() { return mapSaved; }

    public static void startSaveMap() {
        if (!mapSaved) {
            mapSaved = true; locationSaved = false;
            savedMapId = GameState.mapId; savedZone = GameState.zoneId;
            savedX = -1; savedY = -1;
        }
    }

    public static void stopSaveMap() {
        if (mapSaved || locationSaved) { mapSaved = false; locationSaved = false; }
    }

    public static void updateSavedZone() {
        if (mapSaved) {
            savedZone = GameState.zoneId;
        }
    }
    
    public static void setSavedZone(int zone) {
        if (mapSaved) savedZone = zone;
    }
    
    public static void cinitclone() {
    	mapSaved = false;
    	locationSaved = false;
    	reviveEnabled = false;
    	savedMapId = -1;
        savedZone  = -1;
        savedX     = -1;
        savedY     = -1;
        lastCheckTime  = 0;
        lastReviveTime = 0;
    }
    
    public static void clears(){
    	mapSaved = false;
    	locationSaved = false;
    	reviveEnabled = false;
    	savedMapId = 0;
        savedZone  = 0;
        savedX     = 0;
        savedY     = 0;
        lastCheckTime  = 0;
        lastReviveTime = 0;
    }
    
    static {
    	Static.regClass(72);
    	cinitclone();
    }
}
