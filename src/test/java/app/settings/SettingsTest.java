/*
 * Tests SettingsMenu's menus, its speed dialog and toggles, and its loadSettings, which also loads
 * the Xmap settings; AutoZone's private fields are read through reflection. Values pass through
 * Storage, which World.reset clears, so each test sees only what it stores.
 */
package app.settings;

import d.main.Display;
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
        SettingsMenu.showSettingsMenu();
        assertEquals("Cai Dat", Display.menuPanel.current.title);
        // The fourth entry is command 20203, whose menu shows the default 16 ms speed first.
        // Command 20303 gives a fixed message for config 3.
        assertEquals(20203, World.shown(3).id);
        SettingsMenu.handleCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        SettingsMenu.handleCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", Display.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        GameScreen inGame = new GameScreen();
        Display.currentScreen = inGame;
        // Command 20301 opens the speed dialog filled with 16. A blank, a non-number, and 0 and
        // 500 outside 1 to 100 each give their message.
        SettingsMenu.handleCommand(20301, null);
        assertEquals("16", ((InputDialog) Display.inputDialog).inputField.getText());
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            SettingsMenu.handleCommand(20311, null);
            assertEquals(c[1], Display.lastMessage);
        }
        // A valid 20 is applied to SpeedTimer, stored as gameSpeed, and reported as about 50 FPS
        // (1000 / 20).
        World.type("20");
        SettingsMenu.handleCommand(20311, null);
        assertEquals(20, SpeedTimer.frameDelay);
        assertEquals(20, Storage.loadInt("gameSpeed"));
        assertTrue(Display.lastMessage.contains("FPS: ~50"));
        assertNull(Display.inputDialog);
        // The dialog closes without changing the current screen, so a further 20311 finds no
        // dialog and reports the read error.
        assertSame(inGame, Display.currentScreen);
        SettingsMenu.handleCommand(20311, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", Display.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        // Each toggle flips and saves its value. After loadSettings auto pickup reads back as on,
        // so the next toggle turns it off, while reduced graphics stays stored as 1.
        SettingsMenu.handleCommand(20302, null);
        assertTrue(Display.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        SettingsMenu.handleCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", Display.lastMessage);
        SettingsMenu.loadSettings();
        SettingsMenu.handleCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", Display.lastMessage);
        SettingsMenu.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, Storage.loadInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        // Stored speed 40 and delay 800 are applied on load.
        Storage.saveInt("gameSpeed", 40);
        Storage.saveInt("xmapDelay", 800);
        SettingsMenu.loadSettings();
        assertEquals(40, SpeedTimer.frameDelay);
        XmapController.onMenuSelected(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        // A stored 101 is out of range, so the load rewrites it with the last valid 40.
        Storage.saveInt("gameSpeed", 101);
        SettingsMenu.loadSettings();
        assertEquals(40, Storage.loadInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        // The fields are private, so reflection reads them. Enabled 1 and interval 45 load as they
        // are, while interval 1000 and a non-numeric enabled fall back to 30 and false.
        java.lang.reflect.Field enabled = AutoZone.class.getDeclaredField("autoZoneEnabled");
        java.lang.reflect.Field interval = AutoZone.class.getDeclaredField("autoZoneInterval");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        Storage.saveInt("auto_zone_enabled", 1);
        Storage.saveInt("auto_zone_interval", 45);
        AutoZone.loadSettings();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        Storage.saveInt("auto_zone_interval", 1000);
        Storage.saveString("auto_zone_enabled", "bad");
        AutoZone.loadSettings();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
