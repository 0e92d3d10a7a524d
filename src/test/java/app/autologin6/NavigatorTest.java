/*
 * Feeds single Waypoint steps to PathWalker and checks the packets each link type sends, and that
 * incomplete data sends nothing. Gates come from World.map, so the first gate on a map has its
 * center at 20, 320.
 */
package app.autologin6;

import app.autologin6.main.GameMain;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NavigatorTest {
    @BeforeEach
    void setUp() {
        World.reset();
    }

    /**
     * Resets first because a second dispatch within the same second is dropped, as oneStepASecond
     * shows. The step always leads from the current map to map 1.
     */
    private static void step(int type, int... targetIds) {
        PathWalker.reset();
        PathWalker.dispatch(new MapNextTypes.Waypoint(GameState.currentMapId, 1, type, targetIds));
    }

    @Test
    void eachLinkTypeSendsItsPackets() {
        World.map(0, 1);
        GameState.gates.get(0).isOffline = true;
        // Type 0 walks to the gate center, nudges one pixel down and back, then asks for the
        // offline map because the gate is marked offline, and sets isLoadingMap.
        step(0);
        assertEquals("[move 20 320, move 20 321, move 20 320, move 20 320, offlineMapRequest]", ActionSender.sent.toString());
        assertTrue(CurrentAccount.isLoadingMap);
        ActionSender.sent.clear();
        // Type 1 targets NPC 10 and picks options 1 and 200; 200 arrives as -56, its signed-byte
        // value.
        step(1, 10, 1, 200);
        assertEquals("[npcTarget 10, npcOption 10 1, npcOption 10 -56]", ActionSender.sent.toString());
        ActionSender.sent.clear();
        step(2, 20, 1, 12);
        assertEquals("[npcTarget 20, npcOption 20 1, zoneChange 12]", ActionSender.sent.toString());
        ActionSender.sent.clear();
        // Type 3 walks to the given 300, 400 with the same one-pixel nudge, then requests the map.
        step(3, 300, 400);
        assertEquals("[move 300 400, move 300 401, move 300 400, move 300 400, mapRequest]", ActionSender.sent.toString());
        ActionSender.sent.clear();
        CurrentAccount.getInstance().capsule = 1;
        // Type 4 needs a capsule held; the id 2 is passed through to capsuleUse.
        step(4, 2);
        assertEquals("[capsuleUse 2]", ActionSender.sent.toString());
    }

    @Test
    void missingDataSendsNothing() {
        // Each call lacks a needed value: no gate, no ids, two of three ids, no y, and then
        // capsule 0.
        step(0);
        assertEquals("Kh\u00f4ng t\u00ecm th\u1ea5y waypoint!", GameMain.lastMessage);
        step(1);
        step(2, 20, 1);
        step(3, 300);
        step(4, 0);
        assertTrue(World.printed().contains("Position thi\u1ebfu info"));
        assertTrue(World.printed().contains("Kh\u00f4ng c\u00f3 capsule"));
        assertTrue(ActionSender.sent.isEmpty());
    }

    @Test
    void npc38AbsentWalksToMaps27To29() {
        World.map(27, 28);
        // With NPC 38 absent on map 27, it walks toward the gate to 28 instead.
        step(1, 38, 0);
        assertEquals("move 20 320", ActionSender.sent.get(0));
        ActionSender.sent.clear();
        ChatPanel.entities.add(new Entity(38));
        step(1, 38, 0);
        assertEquals("npcTarget 38", ActionSender.sent.get(0));
    }

    @Test
    void oneStepASecond() {
        step(2, 20, 1, 12);
        // Dispatched right after step, within one second, so no packets are added.
        PathWalker.dispatch(new MapNextTypes.Waypoint(0, 1, 2, new int[]{20, 1, 12}));
        assertEquals(3, ActionSender.sent.size());
    }
}
