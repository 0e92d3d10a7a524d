/*
 * Builds the settings and configuration menus and dispatches their command IDs through onCommand
 * to toggles, sub-menus and a game-speed prompt. The game speed is a frame delay in milliseconds
 * held in the static gameSpeed field. It starts at 16 from the static initializer, is entered
 * through an input dialog, validated to 1–100, applied to FrameTimer and saved under the
 * "gameSpeed" key in RecordStore. loadSettings restores that value at startup, then loads the
 * xmap, bot and graphics settings in that order.
 */
package app.autologin;

import app.autologin.main.GameClient;

public class SettingsMenu {
    /**
     * Frame delay in milliseconds, shown in the config menu and prefilled in the speed prompt; it
     * comes from the default, user input or RecordStore.
     */
    private static int gameSpeed;

    static {
    	Static.regClass(19);
    	// Sets the default speed of 16 ms when the class is initialized.
    	cinitclone();
    }
    
    public static void showSettingsMenu() {
        Menu settingsMenu = new Menu("Cai Dat");
        
        settingsMenu.addElement(new MenuItem("Go Goback", 20201, null));
        // The auto-login label is built only when the menu is created, so toggleAutoLogin rebuilds
        // the menu to show the new state.
        settingsMenu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), 20202, null));
        settingsMenu.addElement(new MenuItem("Auto Nhat", 20204, null));
        settingsMenu.addElement(new MenuItem("Cau Hinh", 20203, null));
        
        GameClient.menuDisplay.show(settingsMenu);
    }
    
    public static void openGoBackMenu() {
        GoBackMenu.showMenu();
    }
    
    public static void showConfigMenu() {
        Menu configMenu = new Menu("Cấu Hình");

        configMenu.addElement(new MenuItem("Tốc độ game: " + gameSpeed + "ms", 20301, null));
        configMenu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getQualityLabel(), 20302, null));
        configMenu.addElement(new MenuItem("Cấu hình 3", 20303, null));

        GameClient.menuDisplay.show(configMenu);
    }
    
    public static void promptGameSpeed() {
        InputDialog dialog = new InputDialog();
        
        dialog.show("Nhập tốc độ game (ms):\n", 
                    new MenuItem("OK", GameClient.getActionListener(), 20311, null), 
                    1);
        
        // Prefills the field with the current speed, for example "16" by default; the OK item
        // carries ID 20311, which onCommand maps to applyGameSpeed.
        dialog.textField.setText(String.valueOf(gameSpeed));
    }

    public static void onCommand(int cmdID, Object src) {
        // IDs 202xx come from the settings menu, 203xx from the config menu and 20311 from the
        // speed prompt's OK item; any other ID matches no case and does nothing.
        switch (cmdID) {
            case 20201: //Back
                openGoBackMenu();
                break;
            case 20202: // Auto Login
                toggleAutoLogin();
                break;
            case 20203: // Cau hinh
                showConfigMenu();
                break;
            case 20204: // Auto Nhat
                BotSettings.toggleAutoPickup();
                break;
            // These three IDs are passed unchanged to GoBackMenu.
            case 20211:
            case 20212:
            case 20213:
                GoBackMenu.onMenuClick(cmdID);
                break;
            case 20301: // Dat toc do game
                promptGameSpeed();
                break;
            case 20302: // Giảm đồ họa
                toggleGraphics();
                break;
            case 20303: // Cau hinh 3
                showConfig3();
                break;
            case 20311: // OK trong Prompt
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
        String status = GraphicsSettings.isReduced() ? "BẬT" : "TẮT";
        GameClient.showMessage("Giảm đồ họa: " + status + "\n" +
                                     (GraphicsSettings.isReduced() ? 
                                      "Đã tắt hiệu ứng, mây, mưa, tuyết..." : 
                                      "Đã bật tất cả hiệu ứng"));
    }

    private static void showConfig3() {
        GameClient.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
    }    
    
    private static void applyGameSpeed() {
        try {
            // The prompt is read back through GameClient.activeDialog; a dialog of another type
            // throws ClassCastException, which the generic catch reports.
            InputDialog dialog = (InputDialog) GameClient.activeDialog;
            
            if (dialog == null || dialog.textField == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }

            String text = dialog.textField.getText();
            
            if (text == null || text.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            // Non-numeric text such as "abc" throws NumberFormatException, caught by the first
            // handler before the generic one.
            int newSpeed = Integer.parseInt(text.trim());

            // The lower bound keeps the FPS division below from dividing by zero; input such as
            // "150" is rejected here and gameSpeed stays unchanged.
            if (newSpeed < 1 || newSpeed > 100) {
                GameClient.showMessage("Giá trị phải từ 1-100ms!");
                return;
            }
            
            gameSpeed = newSpeed;
            
            // Apply ngay cho FrameTimer
            FrameTimer.setFrameDelay(gameSpeed);
            
            // Lưu vào RMS
            RecordStore.setInt("gameSpeed", gameSpeed);
            
            // Integer division: 16 ms gives 62, 100 ms gives 10, 1 ms gives 1000.
            int fps = 1000 / gameSpeed;
            GameClient.showMessage(
                "Đã đặt tốc độ: " + gameSpeed + "ms\n" +
                "FPS: ~" + fps + "\n" +
                "Đã lưu cài đặt!"
            );

            // Cleared only on success, so a rejected entry leaves the dialog reference in place.
            GameClient.activeDialog = null;
            
            SpeedRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }
    public static void loadSettings() {
        int savedSpeed = RecordStore.getInt("gameSpeed");
        
        // A stored -1 or any value outside 1–100 is treated as unusable; for example 0 or 250 goes
        // to the else branch, which saves the current speed instead.
        if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
            gameSpeed = savedSpeed;
            // Apply game speed từ RMS
            FrameTimer.setFrameDelay(gameSpeed);
            System.out.println("Loaded game speed from RMS: " + gameSpeed + "ms");
        } else {
            // Nếu không có hoặc giá trị không hợp lệ, lưu giá trị mặc định
            RecordStore.setInt("gameSpeed", gameSpeed);
            // Both branches apply a delay, so FrameTimer receives a speed even when nothing usable
            // was saved.
            FrameTimer.setFrameDelay(gameSpeed);
            System.out.println("Using default game speed: " + gameSpeed + "ms");
        }
        
        // The frame delay is applied before the xmap settings. Bot and graphics settings load afterwards.
        XmapController.loadSettings();
        BotSettings.load();
        GraphicsSettings.load();
    }

	public static void cinitclone() {
		// Default frame delay, about 62 FPS by the calculation in applyGameSpeed.
		gameSpeed = 16;
	}

	public static void clears() {
		// Zeroes the speed; cinitclone sets it back to 16.
		gameSpeed = 0;
	}
    
}
