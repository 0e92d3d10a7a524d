/*
 * Builds the settings and configuration menus, turns their numeric command ids into actions, and
 * keeps the game tick interval in milliseconds. Menu items carry ids that come back through
 * onCommand: 20201–20204 from the settings menu, 20211–20213 passed on to SaveMapController,
 * 20301–20303 from the config menu, and 20311 from the speed dialog's OK button. The interval
 * lives in the static gameSpeedMs. It is set to 16 when the class initialises, restored or seeded
 * by loadSettings, and replaced by applyGameSpeedInput, which reads the dialog opened by
 * promptGameSpeed. Each accepted value is also written to SpeedStore and to Prefs under
 * "gameSpeed".
 */
package app.autologin6;

import app.autologin6.main.GameMain;

public class GameSettings {
    /**
     * Tick interval in ms: 16 after class initialisation, 0 after clears, and in 1..100 whenever
     * it comes from user input or storage.
     */
    private static int gameSpeedMs;
    
    static {
        Static.regClass(19);
        // Runs after regClass, so gameSpeedMs already holds 16 before any menu reads it.
        cinitclone();
    }
    
    public static void showSettingsMenu() {
        MenuList menu = new MenuList("Cai Dat");
        // Each id here must match a case in onCommand, or selecting the item does nothing.
        menu.addElement(new MenuItem("Go Goback", 20201, null));
        // The label is fixed when the menu is built, so toggleAutoLogin rebuilds the menu to
        // refresh it.
        menu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), 20202, null));
        menu.addElement(new MenuItem("Auto Nhat", 20204, null));
        menu.addElement(new MenuItem("Cau Hinh", 20203, null));
        GameMain.menuList.show(menu);
    }
    public static void openGoBackMenu() {
        SaveMapController.showMenu();
    }
    
    public static void showConfigMenu() {
        MenuList menu = new MenuList("Cấu Hình");
        menu.addElement(new MenuItem("Tốc độ game: " + gameSpeedMs + "ms", 20301, null));
        menu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getStatus(), 20302, null));
        menu.addElement(new MenuItem("Cấu hình 3", 20303, null));
        GameMain.menuList.show(menu);
    }
    
    public static void promptGameSpeed() {
        InputDialog dialog = new InputDialog();
        // The OK item carries id 20311 and GameMain's listener, so pressing it comes back through
        // onCommand into applyGameSpeedInput.
        dialog.show("Nhập tốc độ game (ms):\n", 
            new MenuItem("OK", GameMain.getListener(), 20311, null), 1);
        
        dialog.input.setText(String.valueOf(gameSpeedMs));
    }
    
    /**
     * Ids without a case fall through with no action; the object argument is not read here.
     */
    public static void onCommand(int command, Object object) {
        switch (command) {
            case 20201:
                openGoBackMenu();
                break;
            case 20202:
                toggleAutoLogin();
                break;
            case 20204:
                BotSettings.toggleAutoPickup();
                break;
            case 20203:
                showConfigMenu();
                break;
            case 20211:
            case 20212:
            case 20213:
                // The command is passed along so SaveMapController can tell the three entries
                // apart.
                SaveMapController.onMenuClick(command);
                break;
            case 20301:
                promptGameSpeed();
                break;
            case 20302:
                toggleGraphicsReduction();
                break;
            case 20303:
                showUnimplementedConfig();
                break;
            case 20311:
                applyGameSpeedInput();
                break;
        }
    }
    
    private static void toggleAutoLogin() {
        AutoLogin.toggleEnabled();
        showSettingsMenu();
    }
    
    private static void toggleGraphicsReduction() {
        GraphicsSettings.toggle();
        String status = GraphicsSettings.isReduced() ? "BẬT" : "TẮT";
        GameMain.showMessage("Giảm đồ họa: " + status + "\n" + 
            (GraphicsSettings.isReduced() ? "Đã tắt hiệu ứng, mây, mưa, tuyết..." : "Đã bật tất cả hiệu ứng"));
    }
    
    private static void showUnimplementedConfig() {
        GameMain.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
    }
    
    private static void applyGameSpeedInput() {
        try {
            // A current dialog that is not an InputDialog throws ClassCastException, which the
            // generic catch below reports.
            InputDialog dialog = (InputDialog) GameMain.currentDialog;
            
            if (dialog != null && dialog.input != null) {
                String speedStr = dialog.input.getText();
                
                if (speedStr != null && !speedStr.trim().equals("")) {
                    // Text such as "abc" throws NumberFormatException and gets the "enter a valid
                    // number" message instead.
                    int newSpeed = Integer.parseInt(speedStr.trim());
                    
                    // The 1..100 bound keeps the division below from dividing by zero.
                    if (newSpeed >= 1 && newSpeed <= 100) {
                        gameSpeedMs = newSpeed;
                        SpeedStore.setSpeed(newSpeed);
                        Prefs.setInt("gameSpeed", newSpeed);
                        // Integer division: 16 gives 62, 100 gives 10 and 1 gives 1000.
                        int fps = 1000 / newSpeed;
                        GameMain.showMessage("Đã đặt tốc độ: " + newSpeed + "ms\n" +
                            "FPS: ~" + fps + "\n" +
                            "Đã lưu cài đặt!");
                        // Clear the current dialog reference
                        GameMain.currentDialog = null;
                        // Runs only after SpeedStore and Prefs hold the new interval.
                        GameLoop.reset();
                    } else {
                        GameMain.showMessage("Giá trị phải từ 1-100ms!");
                    }
                } else {
                    GameMain.showMessage("Vui lòng nhập giá trị!");
                }
            } else {
                GameMain.showMessage("Lỗi: Không thể lấy giá trị!");
            }
        } catch (NumberFormatException e) {
            GameMain.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameMain.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void loadSettings() {
        int savedSpeed = Prefs.getInt("gameSpeed");
        // A stored value outside 1..100, including -1, takes the else branch.
        if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
            gameSpeedMs = savedSpeed;
            SpeedStore.setSpeed(savedSpeed);
            System.out.println("Loaded game speed from RMS: " + savedSpeed + "ms");
        } else {
            // Writes the current value, normally 16, so the next load finds a valid stored entry.
            Prefs.setInt("gameSpeed", gameSpeedMs);
            SpeedStore.setSpeed(gameSpeedMs);
            System.out.println("Using default game speed: " + gameSpeedMs + "ms");
        }
        
        XmapController.loadSettings();
        BotSettings.loadSettings();
        GraphicsSettings.load();
    }
    
    public static void cinitclone() {
        gameSpeedMs = 16;
    }
    
    public static void clears() {
        // If loadSettings runs after this with no valid stored value, 0 is what it saves.
        gameSpeedMs = 0;
    }
}
