/*
 * Checks MapNavigator.navigate for each command type, comparing PlayerController.sent and the
 * messages in game.lastMessage or the printed output. The step helper clears navigator state
 * before every command, because navigate acts at most once a second.
 */
package unnamed;

import main.game;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NavigatorTest {
    @BeforeEach
    void setUp() {
        World.reset();
    }

    private static void step(int type, int... ids) {
        // resetState lifts the one-step-a-second limit so each call acts; the command always goes
        // from the current map to map 1.
        MapNavigator.resetState();
        MapNavigator.navigate(new NavCommands.Command(GameState.mapId, 1, type, ids));
    }

    @Test
    void eachLinkTypeSendsItsPackets() {
        World.map(0, 1);
        GameState.waypoints.get(0).isOffline = true;
        step(0);
        // Gate 0 covers x 0..40 and y 300..340, so the walk goes to its centre 20,320, one pixel
        // down and back, and then sends an offline request because the gate is offline.
        assertEquals("[move 20 320, move 20 321, move 20 320, move 20 320, offlineRequest]", PlayerController.sent.toString());
        assertTrue(PlayerState.mapRequested);
        PlayerController.sent.clear();
        step(1, 10, 1, 200);
        // 200 is sent as -56, its value as a signed byte (200 - 256).
        assertEquals("[openNpcMenu 10, menuClick 10 1, menuClick 10 -56]", PlayerController.sent.toString());
        PlayerController.sent.clear();
        step(2, 20, 1, 12);
        assertEquals("[openNpcMenu 20, menuClick 20 1, setZone 12]", PlayerController.sent.toString());
        PlayerController.sent.clear();
        step(3, 300, 400);
        // Type 3 walks to the given 300,400 and then calls action.
        assertEquals("[move 300 400, move 300 401, move 300 400, move 300 400, action]", PlayerController.sent.toString());
        PlayerController.sent.clear();
        PlayerState.get().capsule = 1;
        step(4, 2);
        assertEquals("[useCapsule 2]", PlayerController.sent.toString());
    }

    @Test
    void missingDataSendsNothing() {
        step(0);
        assertEquals("Kh\u00f4ng t\u00ecm th\u1ea5y waypoint!", game.lastMessage);
        step(1);
        step(2, 20, 1);
        step(3, 300);
        step(4, 0);
        assertTrue(World.printed().contains("Position thi\u1ebfu info"));
        assertTrue(World.printed().contains("Kh\u00f4ng c\u00f3 capsule"));
        // Steps missing an id, a zone, a y or a capsule send nothing.
        assertTrue(PlayerController.sent.isEmpty());
    }

    @Test
    void npc38AbsentWalksToMaps27To29() {
        World.map(27, 28);
        step(1, 38, 0);
        // With no menu entry for NPC 38 on map 27, the command walks to the gate instead.
        assertEquals("move 20 320", PlayerController.sent.get(0));
        PlayerController.sent.clear();
        MenuRegistry.menuEntries.add(new MenuEntry(38));
        step(1, 38, 0);
        assertEquals("openNpcMenu 38", PlayerController.sent.get(0));
    }

    @Test
    void oneStepASecond() {
        step(2, 20, 1, 12);
        // Sent again at once without resetState, the command adds nothing.
        MapNavigator.navigate(new NavCommands.Command(0, 1, 2, new int[]{20, 1, 12}));
        assertEquals(3, PlayerController.sent.size());
    }
}
