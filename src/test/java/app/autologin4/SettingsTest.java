/*
 * Checks GameSettingsMenu in autologin4 by feeding command ids to handleCommand. It looks at the
 * menus and captions those commands show, how the speed dialog validates input, and how toggles
 * persist through ConfigReader and return through loadSettings. Results come from
 * GameClient.lastMessage, the current menu panel and ConfigReader, all reset first. The last two
 * tests cover range checks when stored values load, including the xmap delay and AutoZone.
 */
package app.autologin4;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SettingsTest {
    @BeforeEach
    void setUp() {
        World.reset();
    }

    @Test
    void menusShowTheirItems() {
        GameSettingsMenu.showSettingsMenu();
        assertEquals("Cai Dat", app.autologin4.main.GameClient.menuPanel.current.title);
        // The fourth settings entry carries id 20203. Running it opens the speed menu, whose first
        // caption shows the 16 ms default.
        assertEquals(20203, World.shown(3).id);
        GameSettingsMenu.handleCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        GameSettingsMenu.handleCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", app.autologin4.main.GameClient.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        GameSettingsMenu.handleCommand(20301, null);
        // The dialog opens pre-filled with the current delay. Each bad case only sets a message,
        // and a lone space counts as empty.
        assertEquals("16", ((InputDialog) app.autologin4.main.GameClient.currentDialog).inputField.getText());
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            GameSettingsMenu.handleCommand(20311, null);
            assertEquals(c[1], app.autologin4.main.GameClient.lastMessage);
        }
        World.type("20");
        GameSettingsMenu.handleCommand(20311, null);
        // A valid 20 updates FrameTimer and the config, reports 1000 / 20 = 50 frames per second
        // and closes the dialog. A second submit then finds no dialog.
        assertEquals(20, FrameTimer.frameDelay);
        assertEquals(20, ConfigReader.getInt("gameSpeed"));
        assertTrue(app.autologin4.main.GameClient.lastMessage.contains("FPS: ~50"));
        assertNull(app.autologin4.main.GameClient.currentDialog);
        GameSettingsMenu.handleCommand(20311, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", app.autologin4.main.GameClient.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        GameSettingsMenu.handleCommand(20302, null);
        assertTrue(app.autologin4.main.GameClient.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        GameSettingsMenu.handleCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", app.autologin4.main.GameClient.lastMessage);
        // After reloading, auto pick is read back as on, so the next toggle reports it off.
        GameSettingsMenu.loadSettings();
        GameSettingsMenu.handleCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", app.autologin4.main.GameClient.lastMessage);
        GameSettingsMenu.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, ConfigReader.getInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        ConfigReader.save("gameSpeed", 40);
        ConfigReader.save("xmapDelay", 800);
        GameSettingsMenu.loadSettings();
        assertEquals(40, FrameTimer.frameDelay);
        // 30099 opens the xmap settings menu. Its fourth caption shows the 800 ms delay loaded
        // above.
        GameStartup.handleCommand(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        ConfigReader.save("gameSpeed", 101);
        GameSettingsMenu.loadSettings();
        // 101 is outside 1..100, so loading keeps 40 and writes it back to the config.
        assertEquals(40, ConfigReader.getInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        // The two fields are private static, so reflection reads them with a null receiver.
        java.lang.reflect.Field enabled = AutoZone.class.getDeclaredField("autoZoneEnabled");
        java.lang.reflect.Field interval = AutoZone.class.getDeclaredField("autoZoneInterval");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        ConfigReader.save("auto_zone_enabled", 1);
        ConfigReader.save("auto_zone_interval", 45);
        AutoZone.loadAutoZoneConfig();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        ConfigReader.save("auto_zone_interval", 1000);
        ConfigReader.put("auto_zone_enabled", "bad");
        // Interval 1000 is out of range and resets to 30, and a non-numeric flag reads as off.
        AutoZone.loadAutoZoneConfig();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
