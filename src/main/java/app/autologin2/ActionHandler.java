package app.autologin2;

import app.autologin2.main.GameCanvas;

public class ActionHandler {
    static { Static.regClass(72); cinitclone(); }

    private static boolean savedMapActive;
    private static boolean savedPosActive;
    private static boolean reviveEnabled;
    private static int savedMapId;
    private static int savedZone;
    private static int savedX;
    private static int savedY;

    private static long lastActionMillis;
    private static long lastSyncMillis;

    public static void tick() {
        if (!savedMapActive && !savedPosActive && !reviveEnabled) return;

        long now = System.currentTimeMillis();
        PlayerState ps = PlayerState.getInstance();

        // mode 14 or no hp: the player is down
        if (ps.mode == 14 || ps.hp <= 0) {
            if (reviveEnabled) {
                if (now - lastActionMillis >= 2000) {
                    ActionSender.getInstance().sendRevive();
                    lastActionMillis = now;
                }
            } else {
                if (now - lastSyncMillis >= 3000) {
                    ActionSender.getInstance().sendSync();
                    lastSyncMillis = now;
                }
            }
            return;
        }

        if (!savedMapActive && !savedPosActive) return;

        if (now - lastActionMillis < 2000) {
            return;
        }
        lastActionMillis = now;

        if (GameStartup.isRunning()) return;

        if (GameState.Index != savedMapId) {
            GameStartup.start(savedMapId);
            return;
        }

        if (GameState.zone != savedZone) {
            ActionSender.getInstance().sendZone(savedZone);
            return;
        }

        if (savedPosActive && (ps.x != savedX || ps.y != savedY)) {
            restorePosition(savedX, savedY);
            return;
        }
    }

    private static void restorePosition(int x, int y) {
        PlayerState ps = PlayerState.getInstance();
        ps.x = x;
        ps.y = y;
        ActionSender.getInstance().sendPosition();

        ps.x = x;
        ps.y = y + 1;
        ActionSender.getInstance().sendPosition();

        ps.x = x;
        ps.y = y;
        ActionSender.getInstance().sendPosition();
    }

    public static void toggleMapSave() {
        if (!savedMapActive) {
            savedMapActive = true;
            savedPosActive = false;
            savedMapId = GameState.Index;
            savedZone = GameState.zone;
            savedX = -1;
            savedY = -1;
        } else {
            savedMapActive = false;
        }
        showMenu();
    }

    public static void togglePosSave() {
        if (!savedPosActive) {
            savedPosActive = true;
            savedMapActive = false;
            PlayerState ps = PlayerState.getInstance();

            savedMapId = GameState.Index;
            savedZone = GameState.zone;
            savedX = ps.x;
            savedY = ps.y;
        } else {
            savedPosActive = false;
        }
        showMenu();
    }

    public static void toggleRevive() {
        reviveEnabled = !reviveEnabled;
        showMenu();
    }

    public static void showMenu() {
        Menu m = new Menu("Go Goback");

        String mapTxt = "Lưu Map\n";
        if (savedMapActive) {
            mapTxt += "Bật\nZone " + savedZone;
        } else {
            mapTxt += "Tắt";
        }
        m.addElement(new MenuItem(mapTxt, SettingsConstants.CMD_SETTINGS_SAVE_MAP, null));

        String posTxt = "Lưu Vị Trí\n";
        if (savedPosActive) {
            posTxt += "Bật\n[" + savedX + "-" + savedY + "]";
        } else {
            posTxt += "Tắt";
        }
        m.addElement(new MenuItem(posTxt, SettingsConstants.CMD_SETTINGS_SAVE_POSITION, null));

        String reviveTxt = "Hồi sinh\nngọc\n";
        if (reviveEnabled) {
            reviveTxt += "Bật";
        } else {
            reviveTxt += "Tắt";
        }
        m.addElement(new MenuItem(reviveTxt, SettingsConstants.CMD_SETTINGS_REVIVE, null));

        GameCanvas.menuPanel.show(m);
    }

    public static void onMenuSelect(int id) {
        switch (id) {
            case SettingsConstants.CMD_SETTINGS_SAVE_MAP:
                toggleMapSave();
                break;
            case SettingsConstants.CMD_SETTINGS_SAVE_POSITION:
                togglePosSave();
                break;
            case SettingsConstants.CMD_SETTINGS_REVIVE:
                toggleRevive();
                break;
        }
    }

    public static boolean isMapSaved() {
        return savedMapActive;
    }

    public static void saveState() {
        if (!savedMapActive) {
            savedMapActive = true;
            savedPosActive = false;
            savedMapId = GameState.Index;
            savedZone = GameState.zone;
            savedX = -1;
            savedY = -1;
        }
    }

    public static void clearSaved() {
        if (savedMapActive || savedPosActive) {
            savedMapActive = false;
            savedPosActive = false;
        }
    }

    public static void updateZone() {
        if (savedMapActive) {
            savedZone = GameState.zone;
        }
    }

    public static void setZone(int zone) {
        if (savedMapActive) {
            savedZone = zone;
        }
    }

    public static void cinitclone() {
        savedMapActive = false;
        savedPosActive = false;
        reviveEnabled = false;
        savedMapId = -1;
        savedZone = -1;
        savedX = -1;
        savedY = -1;
        lastActionMillis = 0L;
        lastSyncMillis = 0L;
    }

    public static void clears() {
        savedMapActive = false;
        savedPosActive = false;
        reviveEnabled = false;
        savedMapId = 0;
        savedZone = 0;
        savedX = 0;
        savedY = 0;
        lastActionMillis = 0L;
        lastSyncMillis = 0L;
    }
}
