/*
 * Checks SettingsMenu and AutoZoneConfig: menu contents, the game speed dialog and its range,
 * toggles that are kept in RecordStore, and the loading of stored values, where out-of-range ones
 * are replaced.
 */
package app.autologin;

import app.autologin.main.GameClient;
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
        assertEquals("Cai Dat", GameClient.menuDisplay.current.title);
        // Item 3 of the settings menu carries command 20203, which opens the config menu showing
        // the default speed of 16 ms.
        assertEquals(20203, World.shown(3).id);
        SettingsMenu.onCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        SettingsMenu.onCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", GameClient.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        // 20301 opens the speed dialog filled with the current value, and 20311 submits whatever
        // text the dialog holds.
        SettingsMenu.onCommand(20301, null);
        assertEquals("16", ((InputDialog) GameClient.activeDialog).textField.getText());
        // Blank, non-numeric, 0 and 500 are all rejected; only values from 1 to 100 ms are
        // accepted.
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            SettingsMenu.onCommand(20311, null);
            assertEquals(c[1], GameClient.lastMessage);
        }
        World.type("20");
        SettingsMenu.onCommand(20311, null);
        assertEquals(20, FrameTimer.frameDelay);
        assertEquals(20, RecordStore.getInt("gameSpeed"));
        // 20 ms per frame gives 1000 / 20 = 50 frames a second, and the dialog closes.
        assertTrue(GameClient.lastMessage.contains("FPS: ~50"));
        assertNull(GameClient.activeDialog);
        SettingsMenu.onCommand(20311, null);
        // Submitting with no dialog open gives the error message.
        assertEquals("Lỗi: Không thể lấy giá trị!", GameClient.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        SettingsMenu.onCommand(20302, null);
        assertTrue(GameClient.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        SettingsMenu.onCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", GameClient.lastMessage);
        SettingsMenu.loadSettings();
        // loadSettings reads the stored on value back, so the next toggle turns auto pickup off.
        SettingsMenu.onCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", GameClient.lastMessage);
        SettingsMenu.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, RecordStore.getInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        RecordStore.setInt("gameSpeed", 40);
        RecordStore.setInt("xmapDelay", 800);
        // Loading sets the frame delay and also the xmap delay, which shows in item 3 of the xmap
        // menu.
        SettingsMenu.loadSettings();
        assertEquals(40, FrameTimer.frameDelay);
        XmapController.onMenuAction(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        RecordStore.setInt("gameSpeed", 101);
        SettingsMenu.loadSettings();
        // A stored 101 is out of range, so the current 40 is written back in its place.
        assertEquals(40, RecordStore.getInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        // The flag and the interval are private, so they are read by reflection.
        java.lang.reflect.Field enabled = AutoZoneConfig.class.getDeclaredField("autoZoneEnabled");
        java.lang.reflect.Field interval = AutoZoneConfig.class.getDeclaredField("autoZoneInterval");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        RecordStore.setInt("auto_zone_enabled", 1);
        RecordStore.setInt("auto_zone_interval", 45);
        AutoZoneConfig.loadConfig();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        RecordStore.setInt("auto_zone_interval", 1000);
        RecordStore.put("auto_zone_enabled", "bad");
        // An interval of 1000 and a non-integer flag are not used, and the fields fall back to
        // false and 30.
        AutoZoneConfig.loadConfig();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
