/*
 * Exercises SettingsMenu through handleCommand: its menus, the frame-delay input dialog, toggles
 * stored in Settings, and loadSettings applying stored values. It also checks that
 * AutoZoneConfig.loadConfig takes only valid stored values. Captions are read from the open menu
 * with World.shown, and replies from GameCanvas.lastMessage.
 */
package app.autologin2;

import app.autologin2.main.GameCanvas;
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
        // The settings menu's fourth item has id 20203. That item shows the speed, 16ms after
        // reset, and 20303 answers with its not-implemented message.
        SettingsMenu.showSettingsMenu();
        assertEquals("Cai Dat", GameCanvas.menuPanel.current.title);
        assertEquals(20203, World.shown(3).id);
        SettingsMenu.handleCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        SettingsMenu.handleCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", GameCanvas.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        // Command 20301 opens an input dialog prefilled with the current delay.
        SettingsMenu.handleCommand(20301, null);
        assertEquals("16", ((InputDialog) GameCanvas.currentDialog).textField.getText());
        // Blank input, a non-number, 0 and 500 each give their own message. The message names the
        // accepted range, 1 to 100.
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            SettingsMenu.handleCommand(20311, null);
            assertEquals(c[1], GameCanvas.lastMessage);
        }
        // The value 20 is accepted. It sets FrameTimer, is stored under "gameSpeed", and is
        // reported as about 50 FPS (1000 / 20), and the dialog closes.
        World.type("20");
        SettingsMenu.handleCommand(20311, null);
        assertEquals(20, FrameTimer.frameDelay);
        assertEquals(20, Settings.getInt("gameSpeed"));
        assertTrue(GameCanvas.lastMessage.contains("FPS: ~50"));
        assertNull(GameCanvas.currentDialog);
        // Confirming with no dialog open gives the error message instead of throwing.
        SettingsMenu.handleCommand(20311, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", GameCanvas.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        // Command 20302 turns reduced graphics on, and 20204 turns auto pickup on.
        SettingsMenu.handleCommand(20302, null);
        assertTrue(GameCanvas.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        SettingsMenu.handleCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", GameCanvas.lastMessage);
        // After loadSettings, 20204 switches pickup off, so the earlier on state was kept through
        // the load. Reduced graphics stays stored as 1.
        SettingsMenu.loadSettings();
        SettingsMenu.handleCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", GameCanvas.lastMessage);
        SettingsMenu.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, Settings.getInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        // Stored gameSpeed 40 and xmapDelay 800 are applied on load. Command 30099 opens
        // GameStartup's menu, whose item 3 shows the delay.
        Settings.saveInt("gameSpeed", 40);
        Settings.saveInt("xmapDelay", 800);
        SettingsMenu.loadSettings();
        assertEquals(40, FrameTimer.frameDelay);
        GameStartup.handleMenuSelect(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        // A stored 101 is out of range, so loading rewrites it with the current 40.
        Settings.saveInt("gameSpeed", 101);
        SettingsMenu.loadSettings();
        assertEquals(40, Settings.getInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        // Reflection is used because these private static fields have no getters.
        java.lang.reflect.Field enabled = AutoZoneConfig.class.getDeclaredField("autoZoneEnabled");
        java.lang.reflect.Field interval = AutoZoneConfig.class.getDeclaredField("autoZoneInterval");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        Settings.saveInt("auto_zone_enabled", 1);
        Settings.saveInt("auto_zone_interval", 45);
        AutoZoneConfig.loadConfig();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        // An interval of 1000 and a non-numeric enabled flag fall back to false and 30.
        Settings.saveInt("auto_zone_interval", 1000);
        Settings.put("auto_zone_enabled", "bad");
        AutoZoneConfig.loadConfig();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
