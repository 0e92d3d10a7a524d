/*
 * Drives GameSettings through its command ids and checks the menus, the game-speed input dialog,
 * persisted toggles, and how loadSettings applies or rewrites values stored in Prefs.
 * AutoZoneConfig is read through reflection because its fields are private. Menu contents are read
 * with World.shown and typed input is entered with World.type.
 */
package app.autologin6;

import app.autologin6.main.GameMain;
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
        GameSettings.showSettingsMenu();
        assertEquals("Cai Dat", GameMain.menuList.current.title);
        // Item 3 of the settings menu carries id 20203, which opens a menu whose item 0 shows the
        // 16 ms default.
        assertEquals(20203, World.shown(3).id);
        GameSettings.onCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        GameSettings.onCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", GameMain.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        // 20301 opens the dialog prefilled with the current 16; 20311 submits it.
        GameSettings.onCommand(20301, null);
        assertEquals("16", ((InputDialog) GameMain.currentDialog).input.getText());
        // Blank, non-numeric, below 1 and above 100 each give their own message; the accepted
        // range is 1 to 100.
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            GameSettings.onCommand(20311, null);
            assertEquals(c[1], GameMain.lastMessage);
        }
        // 20 is accepted and stored in SpeedStore and Prefs. The message reports 1000 / 20 = 50
        // FPS, and the dialog closes.
        World.type("20");
        GameSettings.onCommand(20311, null);
        assertEquals(20, SpeedStore.frameDelay);
        assertEquals(20, Prefs.getInt("gameSpeed"));
        assertTrue(GameMain.lastMessage.contains("FPS: ~50"));
        assertNull(GameMain.currentDialog);
        // Submitting again with no dialog open gives the cannot-read error.
        GameSettings.onCommand(20311, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", GameMain.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        GameSettings.onCommand(20302, null);
        assertTrue(GameMain.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        GameSettings.onCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", GameMain.lastMessage);
        // loadSettings reloads the stored on value, so the next toggle turns it off.
        GameSettings.loadSettings();
        GameSettings.onCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", GameMain.lastMessage);
        GameSettings.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, Prefs.getInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        Prefs.setInt("gameSpeed", 40);
        Prefs.setInt("xmapDelay", 800);
        GameSettings.loadSettings();
        assertEquals(40, SpeedStore.frameDelay);
        XmapController.onMenuAction(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        // 101 is out of range, so loading keeps frameDelay at 40 and writes 40 back to Prefs.
        Prefs.setInt("gameSpeed", 101);
        GameSettings.loadSettings();
        assertEquals(40, Prefs.getInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        java.lang.reflect.Field enabled = AutoZoneConfig.class.getDeclaredField("enabled");
        java.lang.reflect.Field interval = AutoZoneConfig.class.getDeclaredField("intervalSec");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        Prefs.setInt("auto_zone_enabled", 1);
        Prefs.setInt("auto_zone_interval", 45);
        AutoZoneConfig.loadSettings();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        // An interval of 1000 is rejected and a non-number flag reads as off, so the values fall
        // back to false and 30.
        Prefs.setInt("auto_zone_interval", 1000);
        Prefs.put("auto_zone_enabled", "bad");
        AutoZoneConfig.loadSettings();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
