/*
 * Exercises XmapController's route travel through its menu, its start call and runs of World
 * frames, checking the packets in ActionSender.sent and the printed output. setUp stores a 100 ms
 * delay before calling loadSettings, which reads Storage at that point. Each test builds maps with
 * World.map and moves the player by calling it again between frame runs.
 */
package app.settings;

import d.main.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class XmapTest {
    @BeforeEach
    void setUp() {
        World.reset();
        Storage.saveInt("xmapDelay", 100);
        XmapController.loadSettings();
    }

    @Test
    void travelsFromGroupMenuAlongTheLinks() throws Exception {
        // The gate to 21 is index 0 and the gate to 1 is index 1, centred at 120,320.
        World.map(0, 21, 1);
        XmapController.showMenu();
        XmapController.onMenuSelected(30003, null);
        // Command 30003 lists a group of maps, and the fourth entry must be map 2. Its id then
        // starts the run.
        assertEquals("Map 2", World.shown(3).caption);
        XmapController.onMenuSelected(World.shown(3).id, null);
        assertTrue(XmapController.isRunning());

        World.frames(50);
        // Four walk packets end at the gate centre 120,320, and entry 4 is the map request, five
        // packets per hop.
        assertEquals("move 120 320", ActionSender.sent.get(3));
        assertEquals("mapRequest", ActionSender.sent.get(4));
        assertTrue(PlayerState.isLoadingMap);

        // On map 1 the gate to 2 is again index 1. Once the 100 ms delay passes, its hop ends at
        // entry 9.
        World.map(1, 0, 2);
        World.frames(300);
        assertEquals("mapRequest", ActionSender.sent.get(9));
        World.map(2);
        World.frames(20);
        // Arriving on map 2 must end the run with the final-arrival message.
        assertFalse(XmapController.isRunning());
        assertTrue(World.printed().contains("Đã đến map đích cuối cùng!"));
    }

    @Test
    void usesTheCapsuleWhenHeldAndItsOptionIsOn() throws Exception {
        // Capsule 2 with map 31 listed in capsuleMaps gives a capsule use first.
        PlayerState.current().capsule = 2;
        GameState.capsuleMaps = new int[]{7, 31};
        XmapController.start(31);
        World.frames(50);
        assertEquals("capsuleUse 1", ActionSender.sent.get(0));

        // With capsule 1 the capsule is not used, and map 0 has no gates, so the
        // waypoint-not-found message follows.
        World.reset();
        PlayerState.current().capsule = 1;
        GameState.capsuleMaps = new int[]{7, 31};
        XmapController.start(31);
        World.frames(50);
        assertTrue(World.printed().contains("Không tìm thấy waypoint"));
    }

    @Test
    void noRouteStops() throws Exception {
        // No gate leads anywhere from map 0, so map 99 ends the run with the no-route message.
        XmapController.start(99);
        World.frames(20);
        assertFalse(XmapController.isRunning());
        assertTrue(World.printed().contains("Không tìm thấy đường đi!"));
    }

    @Test
    void deathAndWrongMapReplanFromWhereThePlayerIs() throws Exception {
        // With hp 0 the run holds, printing the death message and sending nothing. At hp 100 it
        // resumes with the first hop.
        PlayerState.current().hp = 0;
        World.map(0, 21, 1);
        XmapController.start(2);
        World.frames(20);
        assertTrue(World.printed().contains("Xmap dừng vì chết!"));
        assertTrue(ActionSender.sent.isEmpty());
        PlayerState.current().hp = 100;
        World.frames(20);
        assertEquals("mapRequest", ActionSender.sent.get(4));
        // Map 24 is not the expected map, so the mismatch is printed and a new plan through 21 is
        // made. The run continues to entry 9.
        World.map(24, 21);
        World.frames(20);
        assertTrue(World.printed().contains("Map không khớp. Current=24, Expected=0"));
        assertTrue(World.printed().contains("MapNext{24 -> 21, type=AutoWaypoint}"));
        assertTrue(XmapController.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(9));
    }

    @Test
    void everyMiddleMapWaitsFromItsOwnArrival() throws Exception {
        World.map(2, 1);
        XmapController.start(21);
        World.frames(50);
        World.map(1, 0);
        // The 500 ms on map 1 lets that map's own wait, counted from arriving there, finish.
        World.frames(500);
        World.map(0, 21);
        World.frames(20);
        // Middle maps 1 and 0 each print the middle-map message once, so the split gives three
        // parts.
        assertEquals(3, World.printed().split("Map trung gian").length);
    }

    @Test
    void openingTheMenuWhileRunningCancels() {
        // showMenu during a run must cancel it and leave no menu panel current.
        XmapController.start(2);
        XmapController.showMenu();
        assertFalse(XmapController.isRunning());
        assertNull(Display.menuPanel.current);
    }

    @Test
    void homeMapWaitsBeforeStarting() throws Exception {
        // With the default setting, a start toward 0 from map 21 sends nothing within 100 ms.
        // After command 30105 stores 0 under xmapEatChicken, a new start sends packets.
        World.map(21, 0);
        XmapController.start(0);
        World.frames(100);
        assertTrue(ActionSender.sent.isEmpty());
        XmapController.onMenuSelected(30105, null);
        assertEquals(0, Storage.loadInt("xmapEatChicken"));
        XmapController.start(0);
        World.frames(50);
        assertFalse(ActionSender.sent.isEmpty());
    }

    @Test
    void delayDialogTakesAValueInRange() {
        // Command 30103 opens the dialog filled with the loaded 100.
        XmapController.onMenuSelected(30103, null);
        InputDialog dialog = (InputDialog) Display.inputDialog;
        assertEquals("100", dialog.inputField.getText());
        // Empty, non-numeric, 50 and 5001 each give their message and keep the same dialog. The
        // limits are 100 to 5000.
        String[][] cases = {{"", "Vui lòng nhập giá trị!"}, {"abc", "Vui lòng nhập số hợp lệ!"},
                {"50", "Giá trị phải từ 100-5000ms!"}, {"5001", "Giá trị phải từ 100-5000ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            XmapController.onMenuSelected(30104, null);
            assertEquals(c[1], Display.lastMessage);
            assertSame(dialog, Display.inputDialog);
        }
        // A valid 500 is stored and the dialog is closed.
        World.type("500");
        XmapController.onMenuSelected(30104, null);
        assertEquals(500, Storage.loadInt("xmapDelay"));
        assertNull(Display.inputDialog);

        // A non-dialog object gives the error prefix, and null gives the could-not-read message.
        Display.inputDialog = "other";
        XmapController.onMenuSelected(30104, null);
        assertTrue(Display.lastMessage.startsWith("Lỗi: "));
        Display.inputDialog = null;
        XmapController.onMenuSelected(30104, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", Display.lastMessage);
    }

    @Test
    void storedSettingsLoadAndBadOnesAreRewritten() {
        Storage.saveInt("xmapDelay", 700);
        Storage.saveInt("xmapEatChicken", 0);
        XmapController.loadSettings();
        // Command 30099 shows the options, and the third caption reflects xmapEatChicken 0.
        XmapController.onMenuSelected(30099, null);
        assertEquals("Ăn Đùi Gà: TẮT", World.shown(2).caption);
        // A stored 8000 is out of range, so loading rewrites it with the last valid 700.
        Storage.saveInt("xmapDelay", 8000);
        XmapController.loadSettings();
        assertEquals(700, Storage.loadInt("xmapDelay"));
    }
}
