/*
 * Builds the settings and configuration menus, sends their command ids back through handleCommand,
 * and keeps the game frame delay in milliseconds. The delay is held in the static gameSpeedMs,
 * which the static initializer sets to 16. loadSettings replaces it with the stored "gameSpeed"
 * value when that value lies in 1–100, and the speed dialog can also change it. Both of these
 * paths pass the new delay to FrameTimer. Each selected item's id leads handleCommand to toggle a
 * flag, open a submenu or dialog, or forward the id to ActionHandler.
 */
package app.autologin2;

import app.autologin2.main.GameCanvas;

/**
 * Settings Menu Handler (Auto Login: ON/OFF)
 */
public class SettingsMenu {

    /**
     * Frame delay in ms, shown in the config menu label and prefilled into the speed dialog; 16
     * after class initialization, 0 after clears().
     */
    private static int gameSpeedMs;

    static {
        Static.regClass(19);
        // Sets the default of 16 before loadSettings can fall back to it.
        cinitclone();
    }

    public static void showSettingsMenu() {
        Menu menu = new Menu("Cai Dat");
        menu.addElement(new MenuItem("Go Goback", SettingsConstants.CMD_SETTINGS_BACK, null));
        // The label reflects the state at build time, which is why toggleAutoLogin rebuilds this
        // menu after toggling.
        menu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), SettingsConstants.CMD_SETTINGS_AUTO_LOGIN, null));
        menu.addElement(new MenuItem("Auto Nhat", SettingsConstants.CMD_SETTINGS_AUTO_PICKUP, null));
        menu.addElement(new MenuItem("Cau Hinh", SettingsConstants.CMD_SETTINGS_CONFIG, null));
        GameCanvas.menuPanel.show(menu);
    }

    public static void openGoBackMenu() {
        ActionHandler.showMenu();
    }

    public static void showConfigMenu() {
        Menu menu = new Menu("Cấu Hình");
        menu.addElement(new MenuItem("Tốc độ game: " + gameSpeedMs + "ms", SettingsConstants.CMD_SETTINGS_CONFIG_SPEED, null));
        menu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getLevelName(), SettingsConstants.CMD_SETTINGS_CONFIG_GRAPHICS, null));
        menu.addElement(new MenuItem("Cấu hình 3", SettingsConstants.CMD_SETTINGS_CONFIG_3, null));
        GameCanvas.menuPanel.show(menu);
    }

    public static void showSpeedInput() {
        InputDialog input = new InputDialog();
        // The OK item carries CMD_SETTINGS_SPEED_INPUT, the id that handleCommand maps to
        // applySpeedInput, and the field is prefilled with the current delay.
        input.show("Nhập tốc độ game (ms):\n", new MenuItem("OK", GameCanvas.instance(), SettingsConstants.CMD_SETTINGS_SPEED_INPUT, null), 1);
        input.textField.setText(String.valueOf(gameSpeedMs));
    }

    /**
     * There is no default branch, so unknown ids are ignored, and data is never read.
     */
    public static void handleCommand(int cmd, Object data) {
        switch (cmd) {
            case SettingsConstants.CMD_SETTINGS_BACK:
                openGoBackMenu();
                break;
            case SettingsConstants.CMD_SETTINGS_AUTO_LOGIN:
                toggleAutoLogin();
                break;
            case SettingsConstants.CMD_SETTINGS_CONFIG:
                showConfigMenu();
                break;
            case SettingsConstants.CMD_SETTINGS_AUTO_PICKUP:
                BotSettings.toggleAutoPickup();
                break;
            // These three ids are forwarded unchanged to ActionHandler.onMenuSelect.
            case SettingsConstants.CMD_SETTINGS_SAVE_MAP:
            case SettingsConstants.CMD_SETTINGS_SAVE_POSITION:
            case SettingsConstants.CMD_SETTINGS_REVIVE:
                ActionHandler.onMenuSelect(cmd);
                break;
            case SettingsConstants.CMD_SETTINGS_CONFIG_SPEED:
                showSpeedInput();
                break;
            case SettingsConstants.CMD_SETTINGS_CONFIG_GRAPHICS:
                toggleGraphics();
                break;
            case SettingsConstants.CMD_SETTINGS_CONFIG_3:
                showConfig3();
                break;
            case SettingsConstants.CMD_SETTINGS_SPEED_INPUT:
                applySpeedInput();
                break;
        }
    }

    private static void toggleAutoLogin() {
        AutoLogin.toggle();
        showSettingsMenu();
    }

    private static void toggleGraphics() {
        GraphicsSettings.toggle();
        // The state is read after toggle, so the message reports the new setting.
        String state = GraphicsSettings.isEnabled() ? "BẬT" : "TẮT";
        GameCanvas.showMessage("Giảm đồ họa: " + state + "\n" +
            (GraphicsSettings.isEnabled() ? "Đã tắt hiệu ứng, mây, mưa, tuyết..." : "Đã bật tất cả hiệu ứng"));
    }

    private static void showConfig3() {
        GameCanvas.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
    }

    private static void applySpeedInput() {
        try {
            // The cast assumes the current dialog is an InputDialog; any other type throws
            // ClassCastException, which lands in the generic catch below.
            InputDialog inputDialog = (InputDialog) GameCanvas.currentDialog;
            if (inputDialog == null || inputDialog.textField == null) {
                GameCanvas.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }

            String text = inputDialog.textField.getText();
            if (text == null || text.trim().equals("")) {
                GameCanvas.showMessage("Vui lòng nhập giá trị!");
                return;
            }

            // Trimming lets " 20 " parse as 20, while "abc" throws NumberFormatException and gets
            // its own message. The 1–100 check keeps speed nonzero for the fps division.
            int speed = Integer.parseInt(text.trim());
            if (speed < 1 || speed > 100) {
                GameCanvas.showMessage("Giá trị phải từ 1-100ms!");
                return;
            }

            gameSpeedMs = speed;
            FrameTimer.setDelay(speed);
            Settings.save("gameSpeed", speed);
            // Integer division gives 16 ms → 62, 1 ms → 1000, 100 ms → 10.
            int fps = 1000 / speed;
            GameCanvas.showMessage("Đã đặt tốc độ: " + speed + "ms\nFPS: ~" + fps + "\nĐã lưu cài đặt!");
            // The dialog is cleared only on success; on each early return it stays open so the
            // user can correct the value.
            GameCanvas.currentDialog = null;
            MenuRefresher.refresh();
        } catch (NumberFormatException e) {
            GameCanvas.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameCanvas.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void loadSettings() {
        int saved = Settings.loadInt("gameSpeed");
        // A missing value (-1) or an out-of-range value saves the current delay instead, so the
        // next load finds a stored value.
        if (saved != -1 && saved >= 1 && saved <= 100) {
            gameSpeedMs = saved;
            FrameTimer.setDelay(saved);
            System.out.println("Loaded game speed from RMS: " + saved + "ms");
        } else {
            Settings.save("gameSpeed", gameSpeedMs);
            FrameTimer.setDelay(gameSpeedMs);
            System.out.println("Using default game speed: " + gameSpeedMs + "ms");
        }
        // The other settings groups load after the speed is settled.
        GameStartup.loadSettings();
        BotSettings.load();
        GraphicsSettings.load();
    }

    public static void cinitclone() {
        // 16 ms per frame is about 62 fps by the formula in applySpeedInput.
        gameSpeedMs = 16;
    }

    public static void clears() {
        // Only the field is zeroed; FrameTimer and the stored value are untouched.
        gameSpeedMs = 0;
    }
}
