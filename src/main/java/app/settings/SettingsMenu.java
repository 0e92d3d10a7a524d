/*
 * Builds the settings and configuration menus as lists of items tagged with integer action codes.
 * When a menu item is picked, handleCommand maps its code to an action: open a submenu, toggle a
 * feature, show a notice, or apply the speed typed into the input dialog. The static gameSpeed
 * field is shared by the configuration label, the dialog prefill, applyGameSpeed and loadSettings.
 * Each change to it is also pushed to SpeedTimer and, when valid, saved to Storage. loadSettings
 * restores the saved speed first, then has the other features load their own settings.
 */
package app.settings;

import d.main.Display;

public class SettingsMenu {
    // Game speed setting (redundant storage with SpeedTimer)
    private static int gameSpeed;
    static {
        // Registration runs before cinitclone, so gameSpeed holds 16 once the class has been
        // initialised.
        Static.regClass(19);  // Register in Static system
        cinitclone();
    }

    public static void showSettingsMenu() {
        MenuList menu = new MenuList("Cai Dat");
        menu.addElement(new MenuItem("Go Goback", 20201, null));

        // The label text is fixed when the menu is built, so a toggle has to rebuild the menu for
        // the label to change.
        String autoLoginStatus = AutoLogin.isEnabled() ? "BAT" : "TAT";
        menu.addElement(new MenuItem("Auto Login: " + autoLoginStatus, 20202, null));
        menu.addElement(new MenuItem("Auto Nhat", 20204, null));
        menu.addElement(new MenuItem("Cau Hinh", 20203, null));

        Display.menuPanel.show(menu);
    }

    // 20201: Go Goback
    public static void openGoBackMenu() {
        // Navigate to GoBack
        GoBackFeature.showMenu();
    }

    public static void showConfigMenu() {
        MenuList menu = new MenuList("C\u1ea5u H\u00ecnh");
        // The label shows gameSpeed as it is when the menu is built, for example "16ms" after
        // static initialisation.
        menu.addElement(new MenuItem("T\u1ed1c \u0111\u1ed9 game: " + gameSpeed + "ms", 20301, null));
        menu.addElement(new MenuItem("Gi\u1ea3m \u0111\u1ed3 h\u1ecda: " + GraphicsSettings.getStatus(), 20302, null));
        menu.addElement(new MenuItem("C\u1ea5u h\u00ecnh 3", 20303, null));
        Display.menuPanel.show(menu);
    }

    public static void showGameSpeedDialog() {
        InputDialog dialog = new InputDialog();
        // The OK item carries code 20311, which handleCommand maps to applyGameSpeed; the field is
        // then prefilled with the current speed.
        dialog.show("Nh\u1eadp t\u1ed1c \u0111\u1ed9 game (ms):\n", new MenuItem("OK", Display.getMenuListener(), 20311, null), 1);
        dialog.inputField.setText(String.valueOf(gameSpeed));

    }

    /**
     * Codes without a case, including any code no menu here produces, fall through the switch and
     * do nothing.
     */
    public static void handleCommand(int action, Object source) {
        switch (action) {
            case 20201: // Go Goback
                openGoBackMenu();
                break;
            case 20202:
                toggleAutoLogin();
                break;

            case 20203: // Cấu Hình
                showConfigMenu();
                break;

            case 20204: // Auto Nhat
                AutoPickup.toggle();
                break;

            case 20211: // Goback submenu options
            case 20212:
            case 20213:
                // Handle submenu selection in GoBackFeature
                GoBackFeature.onMenuSelect(action);
                break;

            case 20301: // Tốc độ game
                showGameSpeedDialog();
                break;

            case 20302: // Giảm đồ họa: toggle mode and report the new state
                toggleGraphics();
                break;

            case 20303: // Cấu hình 3
                showConfig3Notice();
                break;

            case 20311: // OK button trong dialog
                applyGameSpeed();
                break;
        }
    }

    // 20202: Toggle AutoLogin and refresh menu immediately (UI label)
    private static void toggleAutoLogin() {
        // The menu is shown again after the toggle, so its label reflects the new state.
        AutoLogin.toggle();
        showSettingsMenu();

    }

    private static void toggleGraphics() {
        GraphicsSettings.toggle();
        // The state is read after toggling, so the message describes the mode just entered.
        String status = GraphicsSettings.isEnabled() ? "B\u1eacT" : "T\u1eaeT";
        Display.showMessage("Gi\u1ea3m \u0111\u1ed3 h\u1ecda: " + status + "\n" +
                (GraphicsSettings.isEnabled() ? "\u0110\u00e3 t\u1eaft hi\u1ec7u \u1ee9ng, m\u00e2y, m\u01b0a, tuy\u1ebft..." : "\u0110\u00e3 b\u1eadt t\u1ea5t c\u1ea3 hi\u1ec7u \u1ee9ng"));
    }

    private static void showConfig3Notice() {
        Display.showMessage("C\u1ea5u h\u00ecnh 3 \u0111\u01b0\u1ee3c ch\u1ecdn!\n(Ch\u01b0a \u0111\u01b0\u1ee3c tri\u1ec3n khai)");
    }

    private static void applyGameSpeed() {
        try {
            // An open dialog that is not an InputDialog throws ClassCastException, reported by the
            // generic catch.
            InputDialog dialog = (InputDialog) Display.inputDialog;
            if (dialog == null || dialog.inputField == null) {
                Display.showMessage("L\u1ed7i: Kh\u00f4ng th\u1ec3 l\u1ea5y gi\u00e1 tr\u1ecb!");
                return;
            }
            String input = dialog.inputField.getText();
            // Input made only of whitespace counts as empty.
            if (input == null || input.trim().equals("")) {
                Display.showMessage("Vui l\u00f2ng nh\u1eadp gi\u00e1 tr\u1ecb!");
                return;
            }
            // Text that is not an integer, or that overflows int, raises NumberFormatException,
            // which is caught below.
            int newSpeed = Integer.parseInt(input.trim());
            // Accepted range is 1 to 100, which also keeps the FPS division below from dividing by
            // zero.
            if (newSpeed < 1 || newSpeed > 100) {
                Display.showMessage("Gi\u00e1 tr\u1ecb ph\u1ea3i t\u1eeb 1-100ms!");
                return;
            }
            // The field is set before anything else, so the config menu label and the next dialog
            // prefill show the new value.
            gameSpeed = newSpeed;
            SpeedTimer.setSpeed(newSpeed);
            Storage.saveInt("gameSpeed", newSpeed);
            // Integer division: 16 ms gives 62, 100 ms gives 10, and 1 ms gives 1000.
            int fps = 1000 / newSpeed;
            Display.showMessage("\u0110\u00e3 \u0111\u1eb7t t\u1ed1c \u0111\u1ed9: " + newSpeed + "ms\nFPS: ~" + fps + "\n\u0110\u00e3 l\u01b0u c\u00e0i \u0111\u1eb7t!");
            // Cleared only on success; every error path leaves the dialog in place.
            Display.inputDialog = null;
            Refresher.refresh();
        } catch (NumberFormatException e) {
            Display.showMessage("Vui l\u00f2ng nh\u1eadp s\u1ed1 h\u1ee3p l\u1ec7!");
        } catch (Exception e) {
            Display.showMessage("L\u1ed7i: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // === STORAGE METHODS ===
    public static void loadSettings() {
        int savedSpeed = Storage.loadInt("gameSpeed");
        // A missing value (-1) or one outside 1 to 100 is ignored, and the current gameSpeed is
        // saved over it.
        if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
            gameSpeed = savedSpeed;
            SpeedTimer.setSpeed(gameSpeed);
            System.out.println("Loaded game speed from RMS: " + gameSpeed + "ms");
        } else {
            Storage.saveInt("gameSpeed", gameSpeed);
            SpeedTimer.setSpeed(gameSpeed);
            System.out.println("Using default game speed: " + gameSpeed + "ms");
        }

        // Load Xmap settings
        XmapController.loadSettings();
        // Each feature's loader runs after the speed has been applied.
        AutoPickup.loadSettings();
        GraphicsSettings.load();
    }

    // Sets gameSpeed to its initial value
    public static void cinitclone() {
        gameSpeed = 16;
    }

    public static void clears() {
        // Zero is outside the 1 to 100 range that applyGameSpeed accepts, and cinitclone sets the
        // field back to 16.
        gameSpeed = 0;
    }

}
