package app.autologin5;

import h.main.MainCanvas;

// Action Handler: Other actions menu + tick logic
public class ActionHandler {

    private static boolean zoneSaved = false;
    private static boolean positionSaved = false;
    private static boolean autoReviveEnabled = false;
    
    private static int savedZone = -1;
    private static int savedMode = -1;
    private static int savedX = -1;
    private static int savedY = -1;
    
    private static long lastCheck = 0;
    private static long lastSendTime = 0;

    public static void tick() {
        if (!zoneSaved && !positionSaved) return;
        
        long now = System.currentTimeMillis();
        
        PlayerState player = PlayerState.getInstance();
        if (player.state != 14 && player.mapCount > 0) {
            if (now - lastCheck < 2000) return;
            lastCheck = now;

            // KHÔNG xử lý khi xmap đang chạy
            if (GameStartup.isRunning()) return;
            
            if (GameState.currentMap != savedZone) {
                GameStartup.start(savedZone);
                return;
            }
            
            if (GameState.zoneId != savedMode) {
                ClientActions.getInstance().sendOption(savedMode);
                return;
            }
            
            if (positionSaved) {
                if (player.posX != savedX || player.posY != savedY) {
                    sendPosition(savedX, savedY);
                }
            }
        } else {
            if (autoReviveEnabled) {
                ClientActions.getInstance().sendRevive();
            } else {
                if (now - lastSendTime >= 3000) {
                    ClientActions.getInstance().sendPing();
                    lastSendTime = now;
                }
            }
        }
    }

    private static void sendPosition(int x, int y) {
        PlayerState player = PlayerState.getInstance();
        
        player.posX = x;
        player.posY = y;
        ClientActions.getInstance().sendStep();
        
        player.posX = x;
        player.posY = y + 1;
        ClientActions.getInstance().sendStep();
        
        player.posX = x;
        player.posY = y;
        ClientActions.getInstance().sendStep();
    }

    public static void toggleZoneSave() {
        if (!zoneSaved) {
            zoneSaved = true;
            positionSaved = false; // Tắt lưu vị trí
            savedZone = GameState.currentMap;
            savedMode = GameState.zoneId;
            savedX = -1;
            savedY = -1;
        } else {
            zoneSaved = false;
        }
        showMenu();
    }

    public static void togglePositionSave() {
        if (!positionSaved) {
            positionSaved = true;
            zoneSaved = false; // Tắt lưu zone
            PlayerState player = PlayerState.getInstance();
            savedZone = GameState.currentMap;
            savedMode = GameState.zoneId;
            savedX = player.posX;
            savedY = player.posY;
        } else {
            positionSaved = false;
        }
        showMenu();
    }

    public static void toggleRevive() {
        autoReviveEnabled = !autoReviveEnabled;
        showMenu();
    }

    public static void showMenu() {
        MenuForm menu = new MenuForm("Go Goback");

        String s1 = "Lưu Map\n";
        if (zoneSaved) s1 += "Bật\nZone " + savedMode;
        else s1 += "Tắt";
        menu.addElement(new MenuItem(s1, 20211, null));

        String s2 = "Lưu Vị Trí\n";
        if (positionSaved) s2 += "Bật\n[" + savedX + "-" + savedY + "]";
        else s2 += "Tắt";
        menu.addElement(new MenuItem(s2, 20212, null));
        
        String s3 = "Hồi sinh\nngọc\n";
        if (autoReviveEnabled) s3 += "Bật";
        else s3 += "Tắt";
        menu.addElement(new MenuItem(s3, 20213, null));
        
        MainCanvas.display.show(menu);
    }
    
    public static void onMenuClick(int command) {
        switch (command) {
            case 20211:
                toggleZoneSave();
                break;
            case 20212:
                togglePositionSave();
                break;
            case 20213:
                toggleRevive();
                break;
        }
    }

    public static boolean isZoneSaved() { return zoneSaved; }

    public static void startZoneSave() {
        if (!zoneSaved) {
            zoneSaved = true;
            positionSaved = false;
            savedZone = GameState.currentMap;
            savedMode = GameState.zoneId;
            savedX = -1;
            savedY = -1;
        }
    }

    public static void cancelSave() {
        if (zoneSaved || positionSaved) {
            zoneSaved = false;
            positionSaved = false;
        }
    }

    public static void refreshZoneFromGame() {
        if (zoneSaved) {
            savedMode = GameState.zoneId;
        }
    }

    public static void setSavedZone(int zone) {
        if (zoneSaved) {
            savedMode = zone;
        }
    }
    
    static {
        Static.regClass(72);
        cinitclone();
    }
    
    public static void cinitclone() {
        zoneSaved = false;
        positionSaved = false;
        autoReviveEnabled = false;
        savedZone = -1;
        savedMode = -1;
        savedX = -1;
        savedY = -1;
        lastCheck = 0;
        lastSendTime = 0;
    }
    
    public static void clears() {
        zoneSaved = false;
        positionSaved = false;
        autoReviveEnabled = false;
        savedZone = 0;
        savedMode = 0;
        savedX = 0;
        savedY = 0;
        lastCheck = 0;
        lastSendTime = 0;
    }
}
