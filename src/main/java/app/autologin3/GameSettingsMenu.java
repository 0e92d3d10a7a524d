/*
 * Builds the settings and configuration menus, and sends their numeric command ids to the matching
 * action through onMenuCommand, including the OK id from the game-speed dialog. The game speed
 * lives in one static field. loadSettings restores it from Storage and passes it to FrameTimer.
 * applyGameSpeed checks typed input, then applies, saves and refreshes it. Auto-login, auto-pick,
 * go-back, graphics and Xmap settings are handed to their own classes.
 */
package app.autologin3;

import app.autologin3.main.GameClient;

public class GameSettingsMenu
{
    /**
     * Frame delay in milliseconds, set to 16 by the static initializer; applyGameSpeed and
     * loadSettings only accept values from 1 to 100.
     */
    private static int gameSpeed;
    
    static {
		Static.regClass(19);
        initDefaults();
    }
    
    public static void showSettingsMenu() {
        final Menu menu = new Menu("Cai Dat");
        menu.addElement(new MenuItem("Go Goback", 20201, null));
        // The label shows the current auto-login state, so toggleAutoLogin reopens this menu to
        // redraw it after a change.
        menu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), 20202, null));
        menu.addElement(new MenuItem("Auto Nhat", 20204, null));
        menu.addElement(new MenuItem("Cau Hinh", 20203, null));
        GameClient.menuView.show(menu);
    }
    
    public static void openGoBackMenu() {
        GoBackMenu.showMenu();
    }
    
    public static void showConfigMenu() {
        final Menu menu = new Menu("C\u1ea5u H\u00ecnh");
        // Label values are read when the menu is built, so they show the state at the moment the
        // menu opened.
        menu.addElement(new MenuItem("T\u1ed1c \u0111\u1ed9 game: " + gameSpeed + "ms", 20301, null));
        menu.addElement(new MenuItem("Gi\u1ea3m \u0111\u1ed3 h\u1ecda: " + GraphicsSettings.getLevel(), 20302, null));
        menu.addElement(new MenuItem("C\u1ea5u h\u00ecnh 3", 20303, null));
        GameClient.menuView.show(menu);
    }
    
    public static void promptGameSpeed() {
        final InputDialog input = new InputDialog();
        // The OK item carries id 20311, which onMenuCommand maps to applyGameSpeed; the text field
        // is then prefilled with the current delay.
        input.open("Nh\u1eadp t\u1ed1c \u0111\u1ed9 game (ms):\n", new MenuItem("OK", GameClient.getHandler(), 20311, null), 1);
        input.inputField.setText(String.valueOf(gameSpeed));
    }
    
    /**
     * Runs the action for a menu id; ids not listed fall through with no effect, and obj is not
     * used.
     */
    public static void onMenuCommand(final int id, final Object obj) {
        switch (id) {
            case 20201: {
                openGoBackMenu();
                break;
            }
            case 20202: {
                toggleAutoLogin();
                break;
            }
            case 20203: {
                showConfigMenu();
                break;
            }
            case 20204: {
                AutoPickMenu.toggle();
                break;
            }
            // Ids 20211 to 20213 all go to GoBackMenu, which receives the id to tell them apart.
            case 20211:
            case 20212:
            case 20213: {
                GoBackMenu.onMenuClick(id);
                break;
            }
            case 20301: {
                promptGameSpeed();
                break;
            }
            case 20302: {
                toggleGraphics();
                break;
            }
            case 20303: {
                showConfig3Notice();
                break;
            }
            case 20311: {
                applyGameSpeed();
                break;
            }
        }
    }
    
    private static void toggleAutoLogin() {
        AutoLogin.toggle();
        showSettingsMenu();
    }
    
    private static void toggleGraphics() {
        GraphicsSettings.toggle();
        final String status = GraphicsSettings.isOn() ? "B\u1eacT" : "T\u1eaeT";
        GameClient.showMessage("Gi\u1ea3m \u0111\u1ed3 h\u1ecda: " + status + "\n" + (GraphicsSettings.isOn() ? "\u0110\u00e3 t\u1eaft hi\u1ec7u \u1ee9ng, m\u00e2y, m\u01b0a, tuy\u1ebft..." : "\u0110\u00e3 b\u1eadt t\u1ea5t c\u1ea3 hi\u1ec7u \u1ee9ng"));
    }
    
    private static void showConfig3Notice() {
        GameClient.showMessage("C\u1ea5u h\u00ecnh 3 \u0111\u01b0\u1ee3c ch\u1ecdn!\n(Ch\u01b0a \u0111\u01b0\u1ee3c tri\u1ec3n khai)");
    }
    
    private static void applyGameSpeed() {
        try {
            // Reads the dialog from the shared GameClient.inputDialog; if that holds another type,
            // the ClassCastException is caught by the general handler below.
            final InputDialog dialog = (InputDialog) GameClient.inputDialog;
            if (dialog == null || dialog.inputField == null) {
                GameClient.showMessage("L\u1ed7i: Kh\u00f4ng th\u1ec3 l\u1ea5y gi\u00e1 tr\u1ecb!");
                return;
            }
            final String str = dialog.inputField.getText();
            if (str == null || str.trim().equals("")) {
                GameClient.showMessage("Vui l\u00f2ng nh\u1eadp gi\u00e1 tr\u1ecb!");
                return;
            }
            final int value = Integer.parseInt(str.trim());
            // Only 1 to 100 ms is accepted, which also keeps the FPS division below from dividing
            // by zero.
            if (value < 1 || value > 100) {
                GameClient.showMessage("Gi\u00e1 tr\u1ecb ph\u1ea3i t\u1eeb 1-100ms!");
                return;
            }
            gameSpeed = value;
            FrameTimer.setFrameDelay(value);
            Storage.putInt("gameSpeed", value);
            // Integer division gives an approximate rate, e.g. 16 ms gives 1000 / 16 = 62.
            final int fps = 1000 / value;
            GameClient.showMessage("\u0110\u00e3 \u0111\u1eb7t t\u1ed1c \u0111\u1ed9: " + value + "ms\nFPS: ~" + fps + "\n\u0110\u00e3 l\u01b0u c\u00e0i \u0111\u1eb7t!");
            // After the shared dialog reference is cleared, another 20311 before a new prompt
            // takes the null branch above and shows its error.
            GameClient.inputDialog = null;
            MenuRefresher.refresh();
        }
        catch (NumberFormatException nfe) {
            GameClient.showMessage("Vui l\u00f2ng nh\u1eadp s\u1ed1 h\u1ee3p l\u1ec7!");
        }
        catch (Exception ex) {
            GameClient.showMessage("L\u1ed7i: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    public static void loadSettings() {
        final int saved = Storage.getInt("gameSpeed");
        // A stored value outside 1 to 100 is treated as missing. The current field value is
        // written back to Storage and used instead.
        if (saved != -1 && saved >= 1 && saved <= 100) {
            gameSpeed = saved;
            FrameTimer.setFrameDelay(saved);
            System.out.println("Loaded game speed from RMS: " + saved + "ms");
        }
        else {
            Storage.putInt("gameSpeed", gameSpeed);
            FrameTimer.setFrameDelay(gameSpeed);
            System.out.println("Using default game speed: " + gameSpeed + "ms");
        }
        // After the game speed, the Xmap, auto-pick and graphics settings are loaded in turn.
        XmapController.loadSettings();
        AutoPickMenu.loadSettings();
        GraphicsSettings.load();
    }
    
    public static void initDefaults() {
        gameSpeed = 16;
    }
    
    public static void resetGameSpeed() {
        gameSpeed = 0;
    }
}
