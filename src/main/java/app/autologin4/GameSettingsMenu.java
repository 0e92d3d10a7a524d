/*
 * Builds the settings and configuration menus, and routes each selected numeric command through
 * handleCommand to a toggle, a dialog or the speed setter. One static frame delay, gameSpeed, is
 * shared by several methods. The static initializer sets it to 16. loadSettings then replaces it
 * with a stored value in 1–100, or writes the current value back. applyGameSpeed reads
 * GameClient.currentDialog, so showSpeedDialog must have opened the input dialog first.
 */
package app.autologin4;

import app.autologin4.main.GameClient;

public class GameSettingsMenu {
    /**
     * Frame delay in milliseconds. It is kept within 1–100 when set from input or storage, but
     * clears sets it to 0.
     */
    private static int gameSpeed;
    
    public static void showSettingsMenu() {
        Menu menu = new Menu("Cai Dat");
        menu.addElement(new MenuItem("Go Goback", 20201, null));
        // The label is fixed when the menu is built, so toggleAutoLogin rebuilds the whole menu to
        // show the new state.
        menu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), 20202, null));
        menu.addElement(new MenuItem("Auto Nhat", 20204, null));
        menu.addElement(new MenuItem("Cau Hinh", 20203, null));
        GameClient.menuPanel.show(menu);
    }

    public static void openGoBackMenu() {
        ActionHandler.showSaveMenu();
    }
    
    public static void showConfigMenu() {
        Menu menu = new Menu("Cấu Hình");
        menu.addElement(new MenuItem("Tốc độ game: " + gameSpeed + "ms", 20301, null));
        menu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getLevelLabel(), 20302, null));
        menu.addElement(new MenuItem("Cấu hình 3", 20303, null));
        GameClient.menuPanel.show(menu);
    }
    
    public static void showSpeedDialog() {
        InputDialog dialog = new InputDialog();
        dialog.open(
            "Nhập tốc độ game (ms):\n",
            new MenuItem("OK", GameClient.getOkListener(), 20311, null),
            1
        );
        // The field is filled after open so the user edits the current delay.
        dialog.inputField.setText(String.valueOf(gameSpeed));
    }

    /**
     * Codes not listed fall through the switch and do nothing, and extra is never read.
     */
    public static void handleCommand(int command, Object extra) {
        switch (command) {
            case 20201:
                openGoBackMenu();
                break;
            case 20202:
                toggleAutoLogin();
                break;
            case 20203:
                showConfigMenu();
                break;
            case 20204:
                BotSettings.toggleAutoPickup();
                break;
            case 20211:
            case 20212:
            case 20213:
                // These three codes are passed on unchanged so ActionHandler can tell them apart.
                ActionHandler.onMenuSelect(command);
                break;
            case 20301:
                showSpeedDialog();
                break;
            case 20302:
                toggleGraphics();
                break;
            case 20303:
                showConfigThreeNotice();
                break;
            case 20311:
                applyGameSpeed();
                break;
        }
    }
    
    private static void toggleAutoLogin() {
        AutoLogin.toggle();
        showSettingsMenu();
    }

    private static void toggleGraphics() {
        GraphicsSettings.toggle();
        String label = GraphicsSettings.isReduced() ? "BẬT" : "TẮT";
        GameClient.showMessage(
            "Giảm đồ họa: " + label + "\n" +
            (GraphicsSettings.isReduced() ? "Đã tắt hiệu ứng, mây, mưa, tuyết..." : "Đã bật tất cả hiệu ứng")
        );
    }

    private static void showConfigThreeNotice() {
        GameClient.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
    }
    
    private static void applyGameSpeed() {
        try {
            // The cast assumes the current dialog is an InputDialog. Any other type throws
            // ClassCastException, which the generic catch reports.
            InputDialog dialog = (InputDialog) GameClient.currentDialog;
            if (dialog == null || dialog.inputField == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String input = dialog.inputField.getText();
            if (input == null || input.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            // Text that is not a number throws NumberFormatException, which the first catch
            // handles.
            int speed = Integer.parseInt(input.trim());
            
            if (speed < 1 || speed > 100) {
                GameClient.showMessage("Giá trị phải từ 1-100ms!");
                return;
            }
            
            gameSpeed = speed;
            FrameTimer.setFrameDelay(speed);
            
            ConfigReader.save("gameSpeed", speed);
            
            // Validation guarantees speed is at least 1, so this cannot divide by zero. For
            // example, 16 ms gives 1000/16 = 62 by integer division.
            int fps = 1000 / speed;
            GameClient.showMessage("Đã đặt tốc độ: " + speed + "ms\nFPS: ~" + fps + "\nĐã lưu cài đặt!");
            
            // The reference is cleared only on success, so every error path leaves the dialog
            // reference in place.
            GameClient.currentDialog = null;
            
            MenuRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void loadSettings() {
        int savedSpeed = ConfigReader.readInt("gameSpeed");
        // Only stored values from 1 to 100 are accepted. A missing entry (-1), 0 or 250 all take
        // the fallback branch.
        if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
            gameSpeed = savedSpeed;
            FrameTimer.setFrameDelay(savedSpeed);
            System.out.println("Loaded game speed from RMS: " + savedSpeed + "ms");
        } else {
            // The current value (16 after the static initializer) is written back so the next load
            // finds a valid entry.
            ConfigReader.save("gameSpeed", gameSpeed);
            FrameTimer.setFrameDelay(gameSpeed);
            System.out.println("Using default game speed: " + gameSpeed + "ms");
        }
        // The other settings load only after the frame delay has been applied.
        GameStartup.loadSettings();
        BotSettings.load();
        GraphicsSettings.load();
    }
    
    public static void cinitclone() {
        gameSpeed = 16;
    }
    
    public static void clears() {
        gameSpeed = 0;
    }
    
    static {
        // This runs once when the class loads, so gameSpeed starts at 16 before any menu or load
        // call.
        Static.regClass(19);
        cinitclone();
    }
}
