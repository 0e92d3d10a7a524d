/*
 * Exercises GameSettingsMenu through its command ids. It covers which menus and captions they
 * show, how the speed dialog checks its input, and how toggles persist in Storage and come back
 * through loadSettings. Results are read from GameClient.lastMessage, the current menu view and
 * Storage, all emptied by World.reset beforehand. The last two tests cover the range checks
 * applied when stored values are loaded, for the frame delay, the xmap delay and AutoZoneConfig.
 */
package app.autologin3;

import app.autologin3.main.GameClient;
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
        assertEquals("Cai Dat", GameClient.menuView.current.title);
        // Command 20203 is the fourth settings entry. It opens the speed menu, whose first caption
        // carries the 16 ms default.
        assertEquals(20203, World.shown(3).id);
        GameSettingsMenu.onMenuCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        GameSettingsMenu.onMenuCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", GameClient.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        // The dialog opens pre-filled with the current frame delay. Each bad value below only sets
        // a message, and a single space counts as an empty entry.
        GameSettingsMenu.onMenuCommand(20301, null);
        assertEquals("16", ((InputDialog) GameClient.inputDialog).inputField.getText());
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            GameSettingsMenu.onMenuCommand(20311, null);
            assertEquals(c[1], GameClient.lastMessage);
        }
        World.type("20");
        GameSettingsMenu.onMenuCommand(20311, null);
        // A valid entry updates FrameTimer and Storage, reports 1000 / 20 = 50 frames per second
        // and closes the dialog. That is why the next submit finds no dialog.
        assertEquals(20, FrameTimer.frameDelay);
        assertEquals(20, Storage.readInt("gameSpeed"));
        assertTrue(GameClient.lastMessage.contains("FPS: ~50"));
        assertNull(GameClient.inputDialog);
        GameSettingsMenu.onMenuCommand(20311, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", GameClient.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        GameSettingsMenu.onMenuCommand(20302, null);
        assertTrue(GameClient.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        GameSettingsMenu.onMenuCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", GameClient.lastMessage);
        // Reloading reads auto pick back as on, so the next toggle turns it off, which proves the
        // stored value survived.
        GameSettingsMenu.loadSettings();
        GameSettingsMenu.onMenuCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", GameClient.lastMessage);
        GameSettingsMenu.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, Storage.readInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        Storage.save("gameSpeed", 40);
        Storage.save("xmapDelay", 800);
        GameSettingsMenu.loadSettings();
        assertEquals(40, FrameTimer.frameDelay);
        // Command 30099 opens the xmap settings menu. Its fourth caption reflects the 800 ms delay
        // loaded just above.
        XmapController.onMenuSelect(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        Storage.save("gameSpeed", 101);
        GameSettingsMenu.loadSettings();
        // 101 lies outside 1..100, so loadSettings keeps the last good value, 40, and writes it
        // back over the stored one.
        assertEquals(40, Storage.readInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        // Both fields are private static, so they are read by reflection with a null receiver.
        java.lang.reflect.Field enabled = AutoZoneConfig.class.getDeclaredField("autoZoneEnabled");
        java.lang.reflect.Field interval = AutoZoneConfig.class.getDeclaredField("autoZoneInterval");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        Storage.save("auto_zone_enabled", 1);
        Storage.save("auto_zone_interval", 45);
        AutoZoneConfig.loadSettings();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        Storage.save("auto_zone_interval", 1000);
        Storage.saveString("auto_zone_enabled", "bad");
        // An interval of 1000 falls back to 30, and a non-numeric string for the flag reads as
        // off.
        AutoZoneConfig.loadSettings();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
