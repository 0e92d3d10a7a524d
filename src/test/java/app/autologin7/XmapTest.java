/*
 * Tests GameStartup's xmap travel, which plans a route from the current map to a target through
 * the gates that World.map lays out and then sends the move and map-request packets collected in
 * ActionSender.sent. The tests cover waiting on each map, use of the capsule, stopping on death
 * and resuming afterwards, replanning after landing on an unexpected map, cancelling from the
 * menu, and the delay setting with its dialog. setUp stores and loads a 100 ms delay so that the
 * waits fit within short World.frames calls.
 */
package app.autologin7;

import j.main.GameClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class XmapTest {
    @BeforeEach
    void setUp() {
        World.reset();
        // 100 is the lowest delay the dialog accepts, since its range is 100-5000ms.
        ConfigStore.setInt("xmapDelay", 100);
        GameStartup.loadSettings();
    }

    @Test
    void travelsFromGroupMenuAlongTheLinks() throws Exception {
        // Map 0 gets a gate to map 21 at index 0 and a gate to map 1 at index 1.
        World.map(0, 21, 1);
        GameStartup.showMenu();
        // 30003 opens a group submenu whose entry at index 3 is Map 2, and choosing that entry
        // starts the run.
        GameStartup.onMenuAction(30003, null);
        assertEquals("Map 2", World.shown(3).caption);
        GameStartup.onMenuAction(World.shown(3).id, null);
        assertTrue(GameStartup.isRunning());

        World.frames(50);
        // Each hop sends five packets: four moves to the gate centre, the second one nudged one
        // pixel in y, then the request. Index 3 is the last move to gate 1's centre (120, 320), on
        // the way to map 1.
        assertEquals("move 120 320", ActionSender.sent.get(3));
        assertEquals("mapRequest", ActionSender.sent.get(4));
        assertTrue(PlayerState.loadingMap);

        // On map 1, the gate to map 2 is at index 1. The 300 ms window covers the 100 ms wait, so
        // the second hop's request is packet 9 (5 + 4).
        World.map(1, 0, 2);
        World.frames(300);
        assertEquals("mapRequest", ActionSender.sent.get(9));
        // Map 2 is the final target, so the next frames end the run.
        World.map(2);
        World.frames(20);
        assertFalse(GameStartup.isRunning());
        assertTrue(World.printed().contains("Đã đến map đích cuối cùng!"));
    }

    @Test
    void usesTheCapsuleWhenHeldAndItsOptionIsOn() throws Exception {
        // With capsule at 2 and target 31 at index 1 of capsuleMaps, the first action is
        // capsuleUse 1.
        PlayerState.get().capsule = 2;
        GameState.capsuleMaps = new int[]{7, 31};
        GameStartup.start(31);
        World.frames(50);
        assertEquals("capsuleUse 1", ActionSender.sent.get(0));

        World.reset();
        // With capsule at 1, no capsule is used; map 0 has no gates after reset, so the waypoint
        // lookup fails.
        PlayerState.get().capsule = 1;
        GameState.capsuleMaps = new int[]{7, 31};
        GameStartup.start(31);
        World.frames(50);
        assertTrue(World.printed().contains("Không tìm thấy waypoint"));
    }

    @Test
    void noRouteStops() throws Exception {
        // Map 0 has no gates after reset, so no route to 99 exists and the run stops.
        GameStartup.start(99);
        World.frames(20);
        assertFalse(GameStartup.isRunning());
        assertTrue(World.printed().contains("Không tìm thấy đường đi!"));
    }

    @Test
    void deathAndWrongMapReplanFromWhereThePlayerIs() throws Exception {
        // With hp at 0, the run sends nothing. Once hp is back to 100, the same run goes on
        // without a new start and sends its first hop (request at index 4).
        PlayerState.get().hp = 0;
        World.map(0, 21, 1);
        GameStartup.start(2);
        World.frames(20);
        assertTrue(World.printed().contains("Xmap dừng vì chết!"));
        assertTrue(ActionSender.sent.isEmpty());
        PlayerState.get().hp = 100;
        World.frames(20);
        assertEquals("mapRequest", ActionSender.sent.get(4));
        // Landing on map 24 mid-run triggers the mismatch message and a new route from 24. The run
        // stays active, and the new hop's request is packet 9.
        World.map(24, 21);
        World.frames(20);
        assertTrue(World.printed().contains("Map không khớp. Current=24, Expected=0"));
        assertTrue(World.printed().contains("MapNext{24 -> 21, type=AutoWaypoint}"));
        assertTrue(GameStartup.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(9));
    }

    @Test
    void everyMiddleMapWaitsFromItsOwnArrival() throws Exception {
        // The route is 2 -> 1 -> 0 -> 21. Arriving on maps 1 and 0 prints the intermediate-map
        // message twice, so splitting gives three parts; 500 ms lets the wait on map 1 finish.
        World.map(2, 1);
        GameStartup.start(21);
        World.frames(50);
        World.map(1, 0);
        World.frames(500);
        World.map(0, 21);
        World.frames(20);
        assertEquals(3, World.printed().split("Map trung gian").length);
    }

    @Test
    void openingTheMenuWhileRunningCancels() {
        // Opening the menu during a run cancels the run and shows no menu.
        GameStartup.start(2);
        GameStartup.showMenu();
        assertFalse(GameStartup.isRunning());
        assertNull(GameClient.menuHost.current);
    }

    @Test
    void homeMapWaitsBeforeStarting() throws Exception {
        // From map 21 with the eat-chicken option on, nothing is sent within 100 ms. Turning the
        // option off with 30105 (stored as 0) lets the next start send at once.
        World.map(21, 0);
        GameStartup.start(0);
        World.frames(100);
        assertTrue(ActionSender.sent.isEmpty());
        GameStartup.onMenuAction(30105, null);
        assertEquals(0, ConfigStore.getInt("xmapEatChicken"));
        GameStartup.start(0);
        World.frames(50);
        assertFalse(ActionSender.sent.isEmpty());
    }

    @Test
    void delayDialogTakesAValueInRange() {
        // 30103 opens the delay dialog, prefilled with the 100 loaded in setUp.
        GameStartup.onMenuAction(30103, null);
        InputDialog dialog = (InputDialog) GameClient.currentDialog;
        assertEquals("100", dialog.input.getText());
        // Invalid input leaves the same dialog open (assertSame), so the user can retry; only the
        // valid 500 stores the value and closes the dialog.
        String[][] cases = {{"", "Vui lòng nhập giá trị!"}, {"abc", "Vui lòng nhập số hợp lệ!"},
                {"50", "Giá trị phải từ 100-5000ms!"}, {"5001", "Giá trị phải từ 100-5000ms!"}};
        for (String[] c : cases) {
            World.type(c[0]);
            GameStartup.onMenuAction(30104, null);
            assertEquals(c[1], GameClient.lastMessage);
            assertSame(dialog, GameClient.currentDialog);
        }
        World.type("500");
        GameStartup.onMenuAction(30104, null);
        assertEquals(500, ConfigStore.getInt("xmapDelay"));
        assertNull(GameClient.currentDialog);

        // A currentDialog that is not an InputDialog gives a message starting with "Lỗi: ", and
        // having no dialog gives the fixed error.
        GameClient.currentDialog = "other";
        GameStartup.onMenuAction(30104, null);
        assertTrue(GameClient.lastMessage.startsWith("Lỗi: "));
        GameClient.currentDialog = null;
        GameStartup.onMenuAction(30104, null);
        assertEquals("Lỗi: Không thể lấy giá trị!", GameClient.lastMessage);
    }

    @Test
    void storedSettingsLoadAndBadOnesAreRewritten() {
        // Both values are stored before loading, so the settings menu below shows the eat-chicken
        // option OFF.
        ConfigStore.setInt("xmapDelay", 700);
        ConfigStore.setInt("xmapEatChicken", 0);
        GameStartup.loadSettings();
        GameStartup.onMenuAction(30099, null);
        assertEquals("Ăn Đùi Gà: TẮT", World.shown(2).caption);
        // 8000 is above 5000, so loadSettings writes the loaded 700 back over it.
        ConfigStore.setInt("xmapDelay", 8000);
        GameStartup.loadSettings();
        assertEquals(700, ConfigStore.getInt("xmapDelay"));
    }
}
