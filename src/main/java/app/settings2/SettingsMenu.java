/*
 * Builds the settings and performance menus and routes their command ids through handleCommand to
 * toggles, submenus and the frame-delay editor. The shared static gameSpeed holds a frame delay in
 * milliseconds. It is set to 16 when the class initializes, replaced in loadSettings by a stored
 * value in 1–100, and changed by applyGameSpeed. promptGameSpeed opens an input dialog whose OK
 * item carries id 20311. That id comes back through handleCommand to applyGameSpeed, which reads
 * the dialog back from Display.currentDialog.
 */
package app.settings2;

public class SettingsMenu {

	/**
	 * Frame delay in milliseconds, shown in the performance menu and passed to FrameTimer; clears
	 * sets it to 0.
	 */
	private static int gameSpeed;

	static {
		Static.regClass(19);
		cinitclone();
	}


	public static void showSettingsMenu() {
		NamedList menu = new NamedList("Cai Dat");
		menu.addElement(new MenuItem("Go Goback", 20201, null));
		// The label is fixed when the menu is built, so toggleAutoLogin rebuilds the whole menu to
		// show the new state.
		menu.addElement(new MenuItem(
				"Auto Login: " + (AutoLogin.isEnabled() ? "BAT" : "TAT"),
				20202, null));
		menu.addElement(new MenuItem("Auto Nhat", 20204, null));
		menu.addElement(new MenuItem("Cau Hinh", 20203, null));
		app.settings2.main.Display.menuView.show(menu);
	}

	public static void openGoBackMenu() {
		GobackMenu.showMenu();
	}

	public static void showPerformanceMenu() {
		NamedList menu = new NamedList("Cấu Hình");
		menu.addElement(new MenuItem("Tốc độ game: " + gameSpeed + "ms", 20301, null));
		menu.addElement(new MenuItem("Giảm đồ họa: " + GraphicsSettings.getDetailLabel(), 20302, null));
		menu.addElement(new MenuItem("Cấu hình 3", 20303, null));
		app.settings2.main.Display.menuView.show(menu);
	}

	public static void promptGameSpeed() {
		InputDialog dialog = new InputDialog();
		// Id 20311 on the OK item makes confirmation reach applyGameSpeed through handleCommand.
		dialog.show("Nhập tốc độ game (ms):\n", new MenuItem("OK", app.settings2.main.Display.getInstance(), 20311, null), 1);
		// The field is prefilled with the current delay, so pressing OK unchanged re-applies it.
		dialog.input.setText(String.valueOf(gameSpeed));
	}

	/**
	 * Ids not listed fall through and are ignored; 20211–20213 are passed unchanged to GobackMenu.
	 */
	public static void handleCommand(int commandId, Object commandData) {
		switch (commandId) {
			case 20201:
				openGoBackMenu();
				break;
			case 20202:
				toggleAutoLogin();
				break;
			case 20203:
				showPerformanceMenu();
				break;
			case 20204:
				BotSettings.toggleAutoPickup();
				break;
			// GO BACK sub-cases
			case 20211:
			case 20212:
			case 20213:
				GobackMenu.onMenuAction(commandId);
				break;
			// Submenu actions
			case 20301:
				promptGameSpeed();
				break;
			case 20302:
				toggleGraphics();
				break;
			case 20303:
				showUnimplementedConfig();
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
		GraphicsSettings.toggleEffects();
		// Read after the toggle, so the message reports the new state.
		String status = GraphicsSettings.isEffectsDisabled() ? "BẬT" : "TẮT";
		app.settings2.main.Display.showMessage("Giảm đồ họa: " + status + "\n" +
			(GraphicsSettings.isEffectsDisabled() ? "Đã tắt hiệu ứng, mây, mưa, tuyết..." : "Đã bật tất cả hiệu ứng"));
	}

	private static void showUnimplementedConfig() {
		app.settings2.main.Display.showMessage("Cấu hình 3 được chọn!\n(Chưa được triển khai)");
	}

	private static void applyGameSpeed() {
		try {
			InputDialog dialog = (InputDialog) app.settings2.main.Display.currentDialog;

			// A null currentDialog passes the cast; a non-InputDialog fails it with
			// ClassCastException, caught below.
			if (dialog == null || dialog.input == null) {
				app.settings2.main.Display.showMessage("Lỗi: Không thể lấy giá trị!");
				return;
			}

			String input = dialog.input.getText();

			if (input == null || input.trim().equals("")) {
				app.settings2.main.Display.showMessage("Vui lòng nhập giá trị!");
				return;
			}

			int value = Integer.parseInt(input.trim());

			// Validate range 1-100ms
			if (value < 1 || value > 100) {
				app.settings2.main.Display.showMessage("Giá trị phải từ 1-100ms!");
				return;
			}

			gameSpeed = value;
			FrameTimer.setFrameDelay(value);

			// Save to RMS
			Prefs.setInt("gameSpeed", value);

			// Show message with FPS info
			int estimatedFPS = 1000 / value;
			app.settings2.main.Display.showMessage(
				"Đã đặt tốc độ: " + value + "ms\n" +
				"FPS: ~" + estimatedFPS + "\n" +
				"Đã lưu cài đặt!"
			);
			// Cleared only on success; each early return leaves the dialog referenced.
			app.settings2.main.Display.currentDialog = null;
			ConfigRefresher.refresh();

		} catch (NumberFormatException e) {
			app.settings2.main.Display.showMessage("Vui lòng nhập số hợp lệ!");
		} catch (Exception e) {
			app.settings2.main.Display.showMessage("Lỗi: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void loadSettings() {
		int savedSpeed = Prefs.getInt("gameSpeed");
		// A stored value outside 1–100, such as -1, makes the current gameSpeed overwrite it.
		if (savedSpeed != -1 && savedSpeed >= 1 && savedSpeed <= 100) {
			gameSpeed = savedSpeed;
			FrameTimer.setFrameDelay(savedSpeed);
			System.out.println("Loaded game speed from RMS: " + savedSpeed + "ms");
		} else {
			// Save default speed to RMS
			Prefs.setInt("gameSpeed", gameSpeed);
			FrameTimer.setFrameDelay(gameSpeed);
			System.out.println("Using default game speed: " + gameSpeed + "ms");
		}
		// These load after the frame delay has been applied.
		XmapController.loadSettings();
		BotSettings.initBot();
		GraphicsSettings.load();
	}

	public static void cinitclone() {
		// Runs from the static initializer, so 16 is the default until loadSettings finds a valid
		// stored value.
		gameSpeed = 16;
	}

	public static void clears() {
		// 0 is outside 1–100, so a later loadSettings without a valid stored value would store and
		// apply 0.
		gameSpeed = 0;
	}
}
