package app.autologin5;

import h.main.MainCanvas;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NavigatorTest {
    @BeforeEach
    void setUp() {
        World.reset();
    }

    private static void step(int type, int... args) {
        PathWalker.reset();
        PathWalker.navigate(new h.MapNext.Waypoint(GameState.currentMap, 1, type, args));
    }

    @Test
    void eachLinkTypeSendsItsPackets() {
        World.map(0, 1);
        GameState.gates.get(0).isOffline = true;
        step(0);
        assertEquals("[move 20 320, move 20 321, move 20 320, move 20 320, offlineMapRequest]", ClientActions.sent.toString());
        assertTrue(PlayerState.isLoadingMap);
        ClientActions.sent.clear();
        step(1, 10, 1, 200);
        assertEquals("[npcTarget 10, npcOption 10 1, npcOption 10 -56]", ClientActions.sent.toString());
        ClientActions.sent.clear();
        step(2, 20, 1, 12);
        assertEquals("[npcTarget 20, npcOption 20 1, zoneChange 12]", ClientActions.sent.toString());
        ClientActions.sent.clear();
        step(3, 300, 400);
        assertEquals("[move 300 400, move 300 401, move 300 400, move 300 400, mapRequest]", ClientActions.sent.toString());
        ClientActions.sent.clear();
        PlayerState.getInstance().capsule = 1;
        step(4, 2);
        assertEquals("[capsuleUse 2]", ClientActions.sent.toString());
    }

    @Test
    void missingDataSendsNothing() {
        step(0);
        assertEquals("Kh\u00f4ng t\u00ecm th\u1ea5y waypoint!", MainCanvas.lastMessage);
        step(1);
        step(2, 20, 1);
        step(3, 300);
        step(4, 0);
        assertTrue(World.printed().contains("Position thi\u1ebfu info"));
        assertTrue(World.printed().contains("Kh\u00f4ng c\u00f3 capsule"));
        assertTrue(ClientActions.sent.isEmpty());
    }

    @Test
    void npc38AbsentWalksToMaps27To29() {
        World.map(27, 28);
        step(1, 38, 0);
        assertEquals("move 20 320", ClientActions.sent.get(0));
        ClientActions.sent.clear();
        NpcRegistry.npcs.add(new NpcEntry(38));
        step(1, 38, 0);
        assertEquals("npcTarget 38", ClientActions.sent.get(0));
    }

    @Test
    void oneStepASecond() {
        step(2, 20, 1, 12);
        PathWalker.navigate(new h.MapNext.Waypoint(0, 1, 2, new int[]{20, 1, 12}));
        assertEquals(3, ClientActions.sent.size());
    }
}
