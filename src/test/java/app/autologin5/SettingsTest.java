package app.autologin5;

import h.main.MainCanvas;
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
        SettingsScreen.showSettingsMenu();
        assertEquals("Cai Dat", MainCanvas.display.current.title);
        assertEquals(20203, World.shown(3).id);
        SettingsScreen.handleCommand(20203, null);
        assertEquals("Tốc độ game: 16ms", World.shown(0).caption);
        SettingsScreen.handleCommand(20303, null);
        assertEquals("Cấu hình 3 được chọn!\n(Chưa được triển khai)", MainCanvas.lastMessage);
    }

    @Test
    void speedDialogTakesAValueInRange() {
        SettingsScreen.handleCommand(20301, null);
        assertEquals("16", ((InputDialog) MainCanvas.dialog).textField.getText());
        String[][] cases = {{" ", "Vui lòng nhập giá trị!"}, {"x", "Vui lòng nhập số hợp lệ!"},
                {"0", "Giá trị phải từ 1-100ms!"}, {"500", "Giá trị phải từ 1-100ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            SettingsScreen.handleCommand(20311, null);
            assertEquals(c[1], MainCanvas.lastMessage);
        }
        World.type("20");
        SettingsScreen.handleCommand(20311, null);
        assertEquals(20, FrameTimer.frameDelay);
        assertEquals(20, ConfigReader.getInt("gameSpeed"));
        assertTrue(MainCanvas.lastMessage.contains("FPS: ~50"));
        assertNull(MainCanvas.dialog);
        SettingsScreen.handleCommand(20311, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", MainCanvas.lastMessage);
    }

    @Test
    void togglesAreSavedAndShown() {
        SettingsScreen.handleCommand(20302, null);
        assertTrue(MainCanvas.lastMessage.startsWith("Giảm đồ họa: BẬT"));
        SettingsScreen.handleCommand(20204, null);
        assertEquals("Auto Nhặt: BẬT", MainCanvas.lastMessage);
        SettingsScreen.loadSettings();
        SettingsScreen.handleCommand(20204, null);
        assertEquals("Auto Nhặt: TẮT", MainCanvas.lastMessage);
        SettingsScreen.showConfigMenu();
        assertEquals("Giảm đồ họa: BẬT", World.shown(1).caption);
        assertEquals(1, ConfigReader.getInt("reducedGraphics"));
    }

    @Test
    void loadAppliesStoredValuesAndTheXmapSettings() {
        ConfigReader.putInt("gameSpeed", 40);
        ConfigReader.putInt("xmapDelay", 800);
        SettingsScreen.loadSettings();
        assertEquals(40, FrameTimer.frameDelay);
        GameStartup.handleCommand(30099, null);
        assertEquals("Delay: 800ms", World.shown(3).caption);
        ConfigReader.putInt("gameSpeed", 101);
        SettingsScreen.loadSettings();
        assertEquals(40, ConfigReader.getInt("gameSpeed"));
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        java.lang.reflect.Field enabled = AutoZoneConfig.class.getDeclaredField("enabled");
        java.lang.reflect.Field interval = AutoZoneConfig.class.getDeclaredField("intervalSeconds");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        ConfigReader.putInt("auto_zone_enabled", 1);
        ConfigReader.putInt("auto_zone_interval", 45);
        AutoZoneConfig.loadSettings();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        ConfigReader.putInt("auto_zone_interval", 1000);
        ConfigReader.set("auto_zone_enabled", "bad");
        AutoZoneConfig.loadSettings();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
