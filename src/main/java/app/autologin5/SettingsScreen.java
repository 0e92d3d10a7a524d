/*
 * Builds the settings and configuration menus, routes their numeric command codes to actions, and
 * checks, applies and saves the game speed. handleCommand is the single dispatcher: every menu
 * item here carries a code, and selecting it sends that code back to exactly one case. The speed
 * lives in the static gameSpeed field, which is shared by the config menu label, the input dialog,
 * applySpeed and loadSettings. The static initializer sets it to 16 before any of these run.
 */
package app.autologin5;

import h.main.MainCanvas;
import h.AutoLogin;

public class SettingsScreen
{
    /**
     * Frame delay in milliseconds. applySpeed and loadSettings only accept values from 1 to 100.
     */
    private static int gameSpeed;
    
    static {
        Static.regClass(19);
        // Runs inside the static block so gameSpeed already holds 16 when a menu label or
        // loadSettings first reads it.
        cinitclone();
    }
    
    /**
     * The menu is rebuilt on every call, so the auto-login label shows the current state;
     * toggleAutoLogin calls this again right after toggling for that reason.
     */
    public static void showSettingsMenu() {
        final MenuForm menu = new MenuForm("Cai Dat");
        menu.addElement(new MenuItem("Go Goback", 20201, null));
        menu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), 20202, null));
        menu.addElement(new MenuItem("Auto Nhat", 20204, null));
        menu.addElement(new MenuItem("Cau Hinh", 20203, null));
        MainCanvas.display.show(menu);
    }
    
    public static void openGoBackMenu() {
        ActionHandler.showMenu();
    }
    
    public static void showConfigMenu() {
        final MenuForm menu = new MenuForm("C\u1ea5u H\u00ecnh");
        menu.addElement(new MenuItem("T\u1ed1c \u0111\u1ed9 game: " + SettingsScreen.gameSpeed + "ms", 20301, null));
        menu.addElement(new MenuItem("Gi\u1ea3m \u0111\u1ed3 h\u1ecda: " + GraphicsSettings.getStatusLabel(), 20302, null));
        menu.addElement(new MenuItem("C\u1ea5u h\u00ecnh 3", 20303, null));
        MainCanvas.display.show(menu);
    }
    
    public static void showSpeedDialog() {
        final InputDialog inputDialog = new InputDialog();
        // Code 20311 comes back through handleCommand to applySpeed, which reads the text from
        // MainCanvas.dialog, not from this local dialog.
        final MenuItem menuItem = new MenuItem("OK", MainCanvas.commandListener(), 20311, null);
        inputDialog.open("Nh\u1eadp t\u1ed1c \u0111\u1ed9 game (ms):\n", menuItem, 1);
        // Pre-fills the field with the current speed, so pressing OK without editing re-applies
        // the same value.
        inputDialog.textField.setText(String.valueOf(SettingsScreen.gameSpeed));
    }
    
    /**
     * Codes without a case fall through the switch and do nothing.
     */
    public static void handleCommand(final int command, final Object data) {
        switch (command) {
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
                BotSettings.toggleAutoPick();
                break;
            }
            // These three codes are forwarded unchanged, so ActionHandler can tell them apart.
            case 20211:
            case 20212:
            case 20213: {
                ActionHandler.onMenuClick(command);
                break;
            }
            case 20301: {
                showSpeedDialog();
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
                applySpeed();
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
        final String s = GraphicsSettings.isEnabled() ? "B\u1eacT" : "T\u1eaeT";
        MainCanvas.showMessage("Gi\u1ea3m \u0111\u1ed3 h\u1ecda: " + s + "\n" + (GraphicsSettings.isEnabled() ? "\u0110\u00e3 t\u1eaft hi\u1ec7u \u1ee9ng, m\u00e2y, m\u01b0a, tuy\u1ebft..." : "\u0110\u00e3 b\u1eadt t\u1ea5t c\u1ea3 hi\u1ec7u \u1ee9ng"));
    }
    
    private static void showConfig3Notice() {
        MainCanvas.showMessage("C\u1ea5u h\u00ecnh 3 \u0111\u01b0\u1ee3c ch\u1ecdn!\n(Ch\u01b0a \u0111\u01b0\u1ee3c tri\u1ec3n khai)");
    }
    
    private static void applySpeed() {
        try {
            // If the current dialog is not an InputDialog, the cast throws ClassCastException,
            // which the generic Exception branch below reports.
            final InputDialog currentDialog = (InputDialog)MainCanvas.dialog;
            if (currentDialog == null || currentDialog.textField == null) {
                MainCanvas.showMessage("L\u1ed7i: Kh\u00f4ng th\u1ec3 l\u1ea5y gi\u00e1 tr\u1ecb!");
                return;
            }
            final String text = currentDialog.textField.getText();
            if (text == null || text.trim().equals("")) { MainCanvas.showMessage("Vui lòng nhập giá trị!"); return; }
            // Input that is not a number, such as "abc", throws NumberFormatException and gets its
            // own message from the first catch.
            final int speed = Integer.parseInt(text.trim());
            // The range is checked before anything is stored, so a rejected value such as 0 or 150
            // leaves the field, the timer and the saved config unchanged.
            if (speed < 1 || speed > 100) { MainCanvas.showMessage("Giá trị phải từ 1-100ms!"); return; }
            // Apply speed
            SettingsScreen.gameSpeed = speed;
            FrameTimer.setDelay(speed);
            ConfigReader.putInt("gameSpeed", speed);
            // Integer division: 16 ms gives 1000 / 16 = 62. Because speed is at least 1, this
            // never divides by zero.
            final int fps = 1000 / speed;
            MainCanvas.showMessage("\u0110\u00e3 \u0111\u1eb7t t\u1ed1c \u0111\u1ed9: " + speed + "ms\nFPS: ~" + fps + "\n\u0110\u00e3 l\u01b0u c\u00e0i \u0111\u1eb7t!");
            // The dialog is cleared only on this success path; every error path returns or throws
            // before reaching this line.
            MainCanvas.dialog = null;
            MenuRefresher.refresh();
        }
        catch (NumberFormatException e) {
            MainCanvas.showMessage("Vui l\u00f2ng nh\u1eadp s\u1ed1 h\u1ee3p l\u1ec7!");
        }
        catch (Exception e) {
            MainCanvas.showMessage("L\u1ed7i: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void loadSettings() {
        final int speed = ConfigReader.getInt("gameSpeed");
        // A missing or out-of-range stored value, such as 250, falls back to the current field
        // value. That value is written back to the config and the timer, so both agree with
        // gameSpeed.
        if (speed == -1 || speed < 1 || speed > 100) {
            ConfigReader.putInt("gameSpeed", SettingsScreen.gameSpeed);
            FrameTimer.setDelay(SettingsScreen.gameSpeed);
            System.out.println("Using default game speed: " + SettingsScreen.gameSpeed + "ms");
        }
        else {
            SettingsScreen.gameSpeed = speed;
            FrameTimer.setDelay(speed);
            System.out.println("Loaded game speed from RMS: " + speed + "ms");
        }
        // These loaders run after the speed in both branches, in this fixed order.
        GameStartup.loadSettings();
        BotSettings.loadSettings();
        GraphicsSettings.load();
    }
    
    /**
     * Called from the static block. It restores the 16 ms starting delay that loadSettings falls
     * back to.
     */
    public static void cinitclone() {
        SettingsScreen.gameSpeed = 16;
    }
    
    public static void clears() {
        SettingsScreen.gameSpeed = 0;
    }
    
}
