/*
 * Drives GameStartup's map travel through its menu, its start call and runs of World frames, then
 * checks the packets in ActionSender.sent and the text on standard output. setUp resets World,
 * stores a 100 ms delay in Settings and only then calls loadSettings, because loadSettings reads
 * whatever Settings holds at that moment. Routes come from World.map, which gives the current map
 * one gate per listed target. Each test moves the player by calling World.map again between frame
 * runs.
 */
package app.autologin8;

import app.autologin8.main.GameClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class XmapTest {
    @BeforeEach
    void setUp() {
        World.reset();
        Settings.setInt("xmapDelay", 100);
        GameStartup.loadSettings();
    }

    @Test
    void travelsFromGroupMenuAlongTheLinks() throws Exception {
        // Map 0 gets a gate to 21 at index 0 and a gate to 1 at index 1. Gate i is centred at x
        // 100*i+20, y 320, so the gate to map 1 sits at 120,320.
        World.map(0, 21, 1);
        GameStartup.openMenu();
        GameStartup.handleMenu(30003, null);
        // Command 30003 lists a group of maps whose fourth entry must be map 2. That entry's id is
        // then fed back to start the run.
        assertEquals("Map 2", World.shown(3).caption);
        GameStartup.handleMenu(World.shown(3).id, null);
        assertTrue(GameStartup.isRunning());

        World.frames(50);
        // Entries 0 to 3 are the walk, the last one at the gate centre 120,320, and entry 4 is the
        // map request, so one hop takes five packets.
        assertEquals("move 120 320", ActionSender.sent.get(3));
        assertEquals("mapRequest", ActionSender.sent.get(4));
        assertTrue(AccountManager.isLoadingMap);

        // On map 1 the gate to 2 is again at index 1, so again at 120,320. After the 100 ms delay
        // passes inside the 300 ms run, its five packets end at entry 9.
        World.map(1, 0, 2);
        World.frames(300);
        assertEquals("mapRequest", ActionSender.sent.get(9));
        World.map(2);
        World.frames(20);
        // Reaching map 2, the end of the route, must stop the run and print the arrival message.
        assertFalse(GameStartup.isRunning());
        assertTrue(World.printed().contains("Đã đến map đích cuối cùng!"));
    }

    @Test
    void usesTheCapsuleWhenHeldAndItsOptionIsOn() throws Exception {
        // With capsule 2 and map 31 listed in capsuleMaps, the first packet is a capsule use
        // instead of a walk.
        AccountManager.getInstance().capsule = 2;
        GameState.capsuleMaps = new int[]{7, 31};
        GameStartup.start(31);
        World.frames(50);
        assertEquals("capsuleUse 1", ActionSender.sent.get(0));

        // With capsule 1 the capsule is not used, and since map 0 has no gates the
        // waypoint-not-found message is printed.
        World.reset();
        AccountManager.getInstance().capsule = 1;
        GameState.capsuleMaps = new int[]{7, 31};
        GameStartup.start(31);
        World.frames(50);
        assertTrue(World.printed().contains("Không tìm thấy waypoint"));
    }

    @Test
    void noRouteStops() throws Exception {
        // Map 99 cannot be reached from map 0, which reset leaves without gates, so the run must
        // end at once with the no-route message.
        GameStartup.start(99);
        World.frames(20);
        assertFalse(GameStartup.isRunning());
        assertTrue(World.printed().contains("Không tìm thấy đường đi!"));
    }

    @Test
    void deathAndWrongMapReplanFromWhereThePlayerIs() throws Exception {
        // With pendingCount at 0 the run holds with the death message and sends nothing. At 100 it
        // resumes and sends the first hop's five packets.
        AccountManager.getInstance().pendingCount = 0;
        World.map(0, 21, 1);
        GameStartup.start(2);
        World.frames(20);
        assertTrue(World.printed().contains("Xmap dừng vì chết!"));
        assertTrue(ActionSender.sent.isEmpty());
        AccountManager.getInstance().pendingCount = 100;
        World.frames(20);
        assertEquals("mapRequest", ActionSender.sent.get(4));
        // Putting the player on map 24 instead of the expected map must print the mismatch and
        // replan from 24 through its gate to 21. The run keeps going and its next hop ends at
        // entry 9.
        World.map(24, 21);
        World.frames(20);
        assertTrue(World.printed().contains("Map không khớp. Current=24, Expected=0"));
        assertTrue(World.printed().contains("MapNext{24 -> 21, type=AutoWaypoint}"));
        assertTrue(GameStartup.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(9));
    }

    @Test
    void everyMiddleMapWaitsFromItsOwnArrival() throws Exception {
        World.map(2, 1);
        GameStartup.start(21);
        World.frames(50);
        // The run waits 500 ms on map 1 so that map's own wait, counted from its arrival, can pass
        // before the next move.
        World.map(1, 0);
        World.frames(500);
        World.map(0, 21);
        World.frames(20);
        // Maps 1 and 0 are both middle maps, so the middle-map message appears twice and splitting
        // the output on it gives three parts.
        assertEquals(3, World.printed().split("Map trung gian").length);
    }

    @Test
    void openingTheMenuWhileRunningCancels() {
        // Opening the menu during a run must cancel it and leave no menu panel current.
        GameStartup.start(2);
        GameStartup.openMenu();
        assertFalse(GameStartup.isRunning());
        assertNull(GameClient.menuPanel.current);
    }

    @Test
    void homeMapWaitsBeforeStarting() throws Exception {
        // With the default setting, a start toward map 0 from map 21 sends nothing within 100 ms.
        // Once command 30105 stores 0 under xmapEatChicken, a new start sends packets within 50
        // ms.
        World.map(21, 0);
        GameStartup.start(0);
        World.frames(100);
        assertTrue(ActionSender.sent.isEmpty());
        GameStartup.handleMenu(30105, null);
        assertEquals(0, Settings.getInt("xmapEatChicken"));
        GameStartup.start(0);
        World.frames(50);
        assertFalse(ActionSender.sent.isEmpty());
    }

    @Test
    void delayDialogTakesAValueInRange() {
        // Command 30103 opens the delay dialog filled with the loaded 100.
        GameStartup.handleMenu(30103, null);
        InputDialog dialog = (InputDialog) GameClient.inputDialog;
        assertEquals("100", dialog.inputField.getText());
        // The cases are empty, non-numeric, then 50 and 5001, which lie just outside 100 to 5000.
        // Each must show its message and leave the same dialog open.
        String[][] cases = {{"", "Vui lòng nhập giá trị!"}, {"abc", "Vui lòng nhập số hợp lệ!"},
                {"50", "Giá trị phải từ 100-5000ms!"}, {"5001", "Giá trị phải từ 100-5000ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            GameStartup.handleMenu(30104, null);
            assertEquals(c[1], GameClient.lastMessage);
            assertSame(dialog, GameClient.inputDialog);
        }
        // A valid 500 is stored and the dialog is closed.
        World.type("500");
        GameStartup.handleMenu(30104, null);
        assertEquals(500, Settings.getInt("xmapDelay"));
        assertNull(GameClient.inputDialog);

        // A non-dialog object in inputDialog gives a message with the error prefix, and null gives
        // the fixed could-not-read message.
        GameClient.inputDialog = "other";
        GameStartup.handleMenu(30104, null);
        assertTrue(GameClient.lastMessage.startsWith("Lỗi: "));
        GameClient.inputDialog = null;
        GameStartup.handleMenu(30104, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", GameClient.lastMessage);
    }

    @Test
    void storedSettingsLoadAndBadOnesAreRewritten() {
        Settings.setInt("xmapDelay", 700);
        Settings.setInt("xmapEatChicken", 0);
        GameStartup.loadSettings();
        // Command 30099 shows the options, and the third caption reflects the stored 0 for
        // xmapEatChicken.
        GameStartup.handleMenu(30099, null);
        assertEquals("Ăn Đùi Gà: TẮT", World.shown(2).caption);
        // An out-of-range 8000 must be rewritten on load with the last valid delay, 700.
        Settings.setInt("xmapDelay", 8000);
        GameStartup.loadSettings();
        assertEquals(700, Settings.getInt("xmapDelay"));
    }
}
