/*
 * Builds the in-game settings and configuration menus, sends their command ids to actions, and
 * loads and saves the frame delay. Every MenuItem built here carries an id that comes back through
 * handleCommand, and the speed prompt's OK button returns 20311 so that applyGameSpeedInput runs.
 * The frame delay is kept in gameSpeedMs, which starts at 16 from the static initializer. It is
 * shown in the config menu, prefilled in the prompt, and replaced by loadSettings or by an
 * accepted input.
 */
package app.autologin8;

import app.autologin8.main.GameClient;

public class SettingsMenu
{
  private static int gameSpeedMs;

  static { Static.regClass(19); cinitclone();
  }

  public static void showSettingsMenu() {
    Menu subMenu = new Menu("Cai Dat");
    
    subMenu.addElement(new MenuItem("Go Goback", 20201, null));

    // The status label is read only while the menu is built, so toggleAutoLogin rebuilds this menu
    // to show the new state.
    String loginStatus = AutoLogin.isEnabled() ? "BAT" : "TAT";

    subMenu.addElement(new MenuItem("Auto Login: " + loginStatus, 20202, null));

    subMenu.addElement(new MenuItem("Auto Nhat", 20204, null));

    subMenu.addElement(new MenuItem("Cau Hinh", 20203, null));

    GameClient.menuPanel.show(subMenu);
  }

  public static void openGoBackMenu() {
    GoBackMenu.showMenu();
  }

  public static void showConfigMenu() {
    Menu subMenu = new Menu("Cấu Hình");
    
    subMenu.addElement(new MenuItem("Tốc độ game: " + gameSpeedMs + "ms", 20301, null));

    subMenu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getReductionLabel(), 20302, null));

    subMenu.addElement(new MenuItem("Cấu hình 3", 20303, null));

    GameClient.menuPanel.show(subMenu);
  }

  public static void promptGameSpeed() {
    InputDialog input = new InputDialog();
    // The OK item carries id 20311, so confirming routes through handleCommand to
    // applyGameSpeedInput. The field is then prefilled with the current delay.
    input.show("Nhập tốc độ game (ms):\n", new MenuItem("OK", GameClient.actionListener(), 20311, null), 1);

    input.inputField.setText(String.valueOf(gameSpeedMs));
  }

  public static void handleCommand(int cmd, Object src) {
    // Ids not listed here are ignored without any message.
    switch (cmd) {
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
      
      // The three go-back entries are passed on with their id unchanged, so GoBackMenu can tell
      // them apart.
      case 20211:
      case 20212:
      case 20213:
        GoBackMenu.handleMenuClick(cmd);
        break;
    } 
  }
  
  private static void toggleAutoLogin() {
    AutoLogin.toggle();
    showSettingsMenu();
  }

  private static void toggleGraphicsReduction() {
    GraphicsSettings.toggle();

    String status = GraphicsSettings.isReduced() ? "B\u1eacT" : "T\u1eaeT"; // BẬT : TẮT
    String description = GraphicsSettings.isReduced() ?
      "Đã tắt hiệu ứng, mây, mưa, tuyết..." : 
      "Đã bật tất cả hiệu ứng";
    GameClient.showMessage("Giảm đồ họa: " + status + "\n" + description);
  }

  private static void showUnimplementedConfig() {
    GameClient.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
  }

  private static void applyGameSpeedInput() {
    try {
      // This reads the client's shared dialog field rather than the local dialog from
      // promptGameSpeed.
      InputDialog input = (InputDialog)GameClient.inputDialog;
      if (input == null || input.inputField == null) {
        GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
        
        return;
      } 
      String value = input.inputField.getText();
      
      if (value == null || value.trim().equals("")) {
        GameClient.showMessage("Vui lòng nhập giá trị!");
        
        return;
      } 
      int speed = Integer.parseInt(value.trim());
      
      // The 1–100 range keeps the FPS division below from dividing by zero.
      if (speed < 1 || speed > 100) {
        GameClient.showMessage("Giá trị phải từ 1-100ms!");
        
        return;
      } 
      gameSpeedMs = speed;

      FrameTimer.setDelay(speed);

      Settings.setInt("gameSpeed", speed);
      
      // Integer division, so a 16 ms delay gives 1000/16 = 62 and 100 ms gives 10.
      int fps = 1000 / speed;
      GameClient.showMessage("Đã đặt tốc độ: " + speed + "ms\nFPS: ~" + fps + "\nĐã lưu cài đặt!");
      
      // inputDialog is cleared only after a value is accepted.
      GameClient.inputDialog = null;

      MenuRefresher.refresh();
    } catch (NumberFormatException e) {
      GameClient.showMessage("Vui lòng nhập số hợp lệ!");
    } catch (Exception e) {
      GameClient.showMessage("Lỗi: " + e.getMessage());
      e.printStackTrace();
    } 
  }

  public static void loadSettings() {
    int savedSpeed = Settings.getInt("gameSpeed");
    
    // A stored -1, or any value outside 1–100, falls to the else branch. That branch writes the
    // current gameSpeedMs back to storage so later loads find a valid value.
    if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
      gameSpeedMs = savedSpeed;
      
      FrameTimer.setDelay(gameSpeedMs);
      
      System.out.println("Loaded game speed from RMS: " + gameSpeedMs + "ms");
    } else {
      
      Settings.setInt("gameSpeed", gameSpeedMs);
      
      FrameTimer.setDelay(gameSpeedMs);
      System.out.println("Using default game speed: " + gameSpeedMs + "ms");
    } 

    // The other modules load their settings only after the frame delay has been applied.
    GameStartup.loadSettings();

    BotSettings.load();

    GraphicsSettings.load();
  }

  public static void cinitclone() {
    gameSpeedMs = 16;
  }

  public static void clears() {
    gameSpeedMs = 0;
  }
}
