package app.autologin7;

import j.main.GameClient;

/**
 * Settings configuration menu
 */
public class SettingsMenu {
    private static int gameSpeed; // Game speed (delay in ms)

    static {
        Static.regClass(19);
        cinitclone();
    }
    
    public SettingsMenu() {
    }

    public static void showSettingsMenu() {
        MenuList menu = new MenuList("Cai Dat");
        
        menu.addElement(new MenuItem("Go Goback", 20201, null));
        // The label shows the state when the menu is built, so toggleAutoLogin rebuilds the menu.
        menu.addElement(new MenuItem("Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"), 20202, null));
        menu.addElement(new MenuItem("Auto Nhat", 20204, null));
        menu.addElement(new MenuItem("Cau Hinh", 20203, null));
        
        GameClient.menuHost.show(menu);
    }

    public static void openGoBackMenu() {
        GobackMenu.showMenu();
    }

    /**
     * Show config menu with speed and graphics settings
     */
    public static void showConfigMenu() {
        MenuList menu = new MenuList("Cấu Hình");
        
        menu.addElement(new MenuItem("Tốc độ game: " + gameSpeed + "ms", 20301, null));
        menu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getLevelText(), 20302, null));
        menu.addElement(new MenuItem("Cấu hình 3", 20303, null));
        
        GameClient.menuHost.show(menu);
    }
 
    

   /**
     * Show input dialog for game speed
     */
    public static void showSpeedInput() {
        InputDialog dialog = new InputDialog();
        MenuItem confirmItem = new MenuItem("OK", GameClient.getConfirmListener(), 20311, null);
        dialog.show("Nhập tốc độ game (ms):\n", confirmItem, 1);
        // Prefilled with the current delay so confirming unchanged keeps the same value.
        dialog.input.setText(String.valueOf(gameSpeed));
    }
    
    /**
     * Handle settings menu commands
     */
    public static void handleCommand(int cmd, Object data) {
        switch(cmd) {
            case 20201: // Go Goback
                openGoBackMenu();
                break;
                
            case 20202: // Auto Login toggle
                toggleAutoLogin();
                break;
            case 20203: // Cấu Hình
                showConfigMenu();
                break;
            case 20204: // Auto Nhat -> Bot settings
                BotSettings.togglePickup();
                break;
                
            // These three ids are not created here and go straight to GobackMenu.
            case 20211:
            case 20212:
            case 20213:
                GobackMenu.handleMenuClick(cmd);
                break;
                
            case 20301: // Tốc độ game
                showSpeedInput();
                break;
                
            case 20302: // Graphics Settings
                toggleGraphics();
                break;
                
            case 20303: // Config 3
                showConfig3Notice();
                break;
                
            // Command carried by the OK item of the speed dialog built in showSpeedInput.
            case 20311: // Apply game speed
                applyGameSpeed();
                break;
                
        }
    }

    
    /**
     * Toggle Auto Login on/off
     */
    private static void toggleAutoLogin() {
        AutoLogin.toggleEnabled();
        showSettingsMenu(); // Refresh menu to show new state
    }
    
    /**
     * Toggles reduced graphics and shows the new state
     */
    private static void toggleGraphics() {
        GraphicsSettings.toggle();
        String levelText = GraphicsSettings.isReduced() ? "BẬT" : "TẮT";
        GameClient.showMessage(
            "Giảm đồ họa: " + levelText + "\n" +
            (GraphicsSettings.isReduced() ? "Đã tắt hiệu ứng, mây, mưa, tuyết..." : "Đã bật tất cả hiệu ứng")
        );
    }
    
    /**
     * Show config 3 notice
     */
    private static void showConfig3Notice() {
        GameClient.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
    }

    
    /**
     * Apply new game speed from input dialog
     */
    private static void applyGameSpeed() {
        try {
            InputDialog dialog = (InputDialog) GameClient.currentDialog;
            if (dialog == null || dialog.input == null) {
                GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
                return;
            }
            
            String inputText = dialog.input.getText();
            if (inputText == null || inputText.trim().equals("")) {
                GameClient.showMessage("Vui lòng nhập giá trị!");
                return;
            }
            
            // Only the trimmed text is parsed, so " 20 " is accepted as 20.
            int newSpeed = Integer.parseInt(inputText.trim());
            
            // Validate input (1ms to 100ms range)
            if (newSpeed < 1 || newSpeed > 100) {
                GameClient.showMessage("Giá trị phải từ 1-100ms!");
                return;
            }
            
            gameSpeed = newSpeed;
            
            // Update FrameTimer
            FrameTimer.setDelay(newSpeed);
            
            // Save to RMS
            ConfigStore.setInt("gameSpeed", newSpeed);
            
            // Calculate resulting FPS
            int fps = 1000 / newSpeed;
            
            GameClient.showMessage("Đã đặt tốc độ: " + newSpeed + "ms\nFPS: ~" + fps + "\nĐã lưu cài đặt!");
            
            // Close the dialog
            GameClient.currentDialog = null;
            
            // Refresh menu
            MenuRefresher.refresh();
            
        } catch (NumberFormatException e) {
            GameClient.showMessage("Vui lòng nhập số hợp lệ!");
        } catch (Exception e) {
            GameClient.showMessage("Lỗi: " + e.getMessage());
            e.printStackTrace();
        }
    }
   
    
    /**
     * Load game speed from RMS
     */
    public static void loadSettings() {
        // Load game speed from RMS
        int savedSpeed = ConfigStore.getInt("gameSpeed");
        // -1 is treated as "nothing stored"; any other value outside 1–100 is also replaced by the
        // current default.
        if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
            gameSpeed = savedSpeed;
            FrameTimer.setDelay(gameSpeed);
            System.out.println("Loaded game speed from RMS: " + gameSpeed + "ms");
        } else {
            // Use default value and save it
            ConfigStore.setInt("gameSpeed", gameSpeed);
            FrameTimer.setDelay(gameSpeed);
            System.out.println("Using default game speed: " + gameSpeed + "ms");
        }
        
        // The delay is applied to FrameTimer before startup runs; bot and graphics settings load
        // only afterwards.
        GameStartup.loadSettings();
        
        // Load bot settings
        BotSettings.load();
        
        // Load graphics settings
        GraphicsSettings.load();
    }

    public static void cinitclone() {
        // 16 ms is about 62 frames per second.
        gameSpeed = 16; // Default game speed (delay in ms)
    }

    public static void clears() {
        // 0 is outside the 1–100 range enforced on input, and loadSettings would save and apply it
        // as is.
        gameSpeed = 0;
    }
}
