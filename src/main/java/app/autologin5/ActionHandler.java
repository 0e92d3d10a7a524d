/*
 * Keeps one saved target in static state and, on each tick() call, steers the player back to it.
 * Zone mode saves the map and zone. Position mode also saves the x/y coordinates. On a normal tick
 * it corrects the map first via GameStartup, then the zone via sendOption, then the position via
 * step packets. Each correction waits for a later tick before the next stage runs. When the
 * player's state is 14 or mapCount is 0, tick instead sends a revive or a throttled ping. The menu
 * toggles switch between the modes and redraw the menu, and onMenuClick routes the menu's three
 * command ids to those toggles.
 */
package app.autologin5;

import h.main.MainCanvas;

// Action Handler: Other actions menu + tick logic
public class ActionHandler {

    /**
     * zoneSaved and positionSaved are never both set by the toggles or startZoneSave; tick does
     * anything only while one of them is true.
     */
    private static boolean zoneSaved = false;
    private static boolean positionSaved = false;
    private static boolean autoReviveEnabled = false;
    
    /**
     * -1 marks "nothing saved" after cinitclone; clears() resets these to 0 instead.
     */
    private static int savedMapId = -1;
    private static int savedZone = -1;
    private static int savedX = -1;
    private static int savedY = -1;
    
    /**
     * lastCheck limits the return-to-target pass to one per 2000 ms; lastSendTime limits pings to
     * one per 3000 ms.
     */
    private static long lastCheck = 0;
    private static long lastSendTime = 0;

    public static void tick() {
        // With neither mode on, even auto revive is skipped, so autoReviveEnabled alone does
        // nothing.
        if (!zoneSaved && !positionSaved) return;
        
        long now = System.currentTimeMillis();
        
        PlayerState player = PlayerState.getInstance();
        if (player.state != 14 && player.mapCount > 0) {
            // For example, last check at 10000 and now 11500 gives 1500 < 2000, so it returns; at
            // 12000 it proceeds.
            if (now - lastCheck < 2000) return;
            // Stamped before the GameStartup check, so a tick skipped because navigation is
            // running still uses up the 2 s slot.
            lastCheck = now;

            // KHÔNG xử lý khi xmap đang chạy
            if (GameStartup.isRunning()) return;
            
            // Order is map, then zone, then position; each fix returns so the next stage runs only
            // after the game state has caught up on a later pass.
            if (GameState.currentMap != savedMapId) {
                GameStartup.start(savedMapId);
                return;
            }
            
            if (GameState.zoneId != savedZone) {
                ClientActions.getInstance().sendOption(savedZone);
                return;
            }
            
            // In zone mode savedX/savedY are -1, so coordinates are enforced only in position
            // mode.
            if (positionSaved) {
                if (player.posX != savedX || player.posY != savedY) {
                    sendPosition(savedX, savedY);
                }
            }
        } else {
            if (autoReviveEnabled) {
                // Unlike the ping, revive is sent on every tick with no time limit.
                ClientActions.getInstance().sendRevive();
            } else {
                // lastSendTime starts at 0, so the first ping goes out immediately.
                if (now - lastSendTime >= 3000) {
                    ClientActions.getInstance().sendPing();
                    lastSendTime = now;
                }
            }
        }
    }

    /**
     * Writes the target into the player state and sends a step, then one at y+1, then back at y.
     * Three packets go out and the local position ends at (x, y).
     */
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

    /**
     * Turning on captures the current map and zone and turns off position mode. Turning off keeps
     * the saved values, and the menu is redrawn either way.
     */
    public static void toggleZoneSave() {
        if (!zoneSaved) {
            zoneSaved = true;
            positionSaved = false; // Tắt lưu vị trí
            savedMapId = GameState.currentMap;
            savedZone = GameState.zoneId;
            savedX = -1;
            savedY = -1;
        } else {
            zoneSaved = false;
        }
        showMenu();
    }

    /**
     * Turning on captures the current map, zone and coordinates and turns off zone mode.
     */
    public static void togglePositionSave() {
        if (!positionSaved) {
            positionSaved = true;
            zoneSaved = false; // Tắt lưu zone
            PlayerState player = PlayerState.getInstance();
            savedMapId = GameState.currentMap;
            savedZone = GameState.zoneId;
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

    /**
     * Each label shows its flag's state; the ids 20211–20213 are exactly the ones onMenuClick
     * handles.
     */
    public static void showMenu() {
        MenuForm menu = new MenuForm("Go Goback");

        String mapText = "Lưu Map\n";
        if (zoneSaved) mapText += "Bật\nZone " + savedZone;
        else mapText += "Tắt";
        menu.addElement(new MenuItem(mapText, 20211, null));

        String posText = "Lưu Vị Trí\n";
        if (positionSaved) posText += "Bật\n[" + savedX + "-" + savedY + "]";
        else posText += "Tắt";
        menu.addElement(new MenuItem(posText, 20212, null));
        
        String reviveText = "Hồi sinh\nngọc\n";
        if (autoReviveEnabled) reviveText += "Bật";
        else reviveText += "Tắt";
        menu.addElement(new MenuItem(reviveText, 20213, null));
        
        MainCanvas.display.show(menu);
    }
    
    /**
     * Any other command value is ignored.
     */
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

    /**
     * Same as the "on" branch of toggleZoneSave but without the menu; if zone mode is already on,
     * the existing saved zone is kept.
     */
    public static void startZoneSave() {
        if (!zoneSaved) {
            zoneSaved = true;
            positionSaved = false;
            savedMapId = GameState.currentMap;
            savedZone = GameState.zoneId;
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

    /**
     * Has an effect only in zone mode; setSavedZone below follows the same rule.
     */
    public static void refreshZoneFromGame() {
        if (zoneSaved) {
            savedZone = GameState.zoneId;
        }
    }

    public static void setSavedZone(int zone) {
        if (zoneSaved) {
            savedZone = zone;
        }
    }
    
    static {
        Static.regClass(72);
        cinitclone();
    }
    
    /**
     * Restores the -1 "unset" markers and zero timers; the static block runs it once when the
     * class loads.
     */
    public static void cinitclone() {
        zoneSaved = false;
        positionSaved = false;
        autoReviveEnabled = false;
        savedMapId = -1;
        savedZone = -1;
        savedX = -1;
        savedY = -1;
        lastCheck = 0;
        lastSendTime = 0;
    }
    
    public static void clears() {
        zoneSaved = false;
        positionSaved = false;
        autoReviveEnabled = false;
        savedMapId = 0;
        savedZone = 0;
        savedX = 0;
        savedY = 0;
        lastCheck = 0;
        lastSendTime = 0;
    }
}
