/*
 * Tests GoBackManager's return to a saved map or position, its menu and its host hooks, advancing
 * time with World.frames and reading the calls recorded in PlayerController.sent. Map returns run
 * through ZoneHelper, which stays busy until the saved map is reached and then requests the saved
 * zone.
 */
package unnamed;

import main.game;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GoBackTest {
    @BeforeEach
    void setUp() {
        World.reset();
    }

    @Test
    void menuTogglesExcludeEachOther() {
        World.map(21);
        GameState.zoneId = 3;
        // 20211 works without opening the menu first and then shows it, with map save on and zone
        // 3.
        GoBackManager.onMenuClick(20211);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        PlayerState.get().posX = 50;
        PlayerState.get().posY = 60;
        GoBackManager.onMenuClick(20212);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        // Saving the position turned map save off.
        assertFalse(GoBackManager.isActive());
        assertEquals("Go Goback", game.menu.current.title);
    }

    @Test
    void returnsOverTwoLinksThenRestoresTheZone() throws Exception {
        World.map(21);
        GameState.zoneId = 3;
        GoBackManager.toggleSaveMap();
        World.map(1, 0, 2, 27);
        GameState.zoneId = 5;
        World.frames(30);
        assertTrue(ZoneHelper.isBusy());
        // From map 1 the route leaves through gate 0 toward map 0: four moves, then the action at
        // index 4.
        assertEquals("action", PlayerController.sent.get(4));
        World.map(0, 21, 1);
        World.frames(30);
        // On map 0 the next five calls walk to gate 0, toward map 21.
        assertEquals("[move 20 320, move 20 321, move 20 320, move 20 320, action]",
                PlayerController.sent.subList(5, 10).toString());
        World.map(24, 21);
        World.frames(30);
        // Landing on map 24 instead of 21 replans from there through its one gate.
        assertEquals("action", PlayerController.sent.get(14));
        World.map(21);
        World.frames(2050);
        assertFalse(ZoneHelper.isBusy());
        assertTrue(World.printed().contains("Đã đến map đích cuối cùng!"));
        // Once on map 21, over two seconds pass, the route ends, and zone 3 is requested because
        // the player is in zone 5.
        assertEquals("setZone 3", PlayerController.sent.get(15));
    }

    @Test
    void returnsToTheSavedPosition() throws Exception {
        PlayerState.get().posX = 50;
        PlayerState.get().posY = 60;
        GoBackManager.toggleSaveLocation();
        PlayerState.get().posX = 70;
        World.frames(20);
        // The zone already matches, so only the walk to 50,60 is sent, one pixel down and back.
        assertEquals("[move 50 60, move 50 61, move 50 60]", PlayerController.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksToReturn() throws Exception {
        World.map(21);
        GoBackManager.toggleSaveMap();
        World.map(1, 0);
        World.frames(20);
        PlayerState.get().stateCode = 14;
        World.map(0, 21);
        World.frames(30);
        // With stateCode 14, the only call after the first five is a return request.
        assertEquals("[returnRequest]", PlayerController.sent.subList(5, PlayerController.sent.size()).toString());
        GoBackManager.onMenuClick(20213);
        World.frames(20);
        // 20213 answers the down state with revive.
        assertEquals("revive", PlayerController.sent.get(6));
        PlayerState.get().stateCode = 0;
        World.frames(20);
        // Back at stateCode 0, the route continues with an action call.
        assertEquals("action", PlayerController.sent.get(PlayerController.sent.size() - 1));
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        GoBackManager.startSaveMap();
        World.map(5);
        // The second startSaveMap keeps map 21.
        GoBackManager.startSaveMap();
        GoBackManager.setSavedZone(6);
        GoBackManager.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        // stopSaveMap ends map mode, so ZoneHelper stays idle.
        GoBackManager.stopSaveMap();
        World.frames(20);
        assertFalse(ZoneHelper.isBusy());
        GoBackManager.toggleSaveLocation();
        GoBackManager.setSavedZone(9);
        GameState.zoneId = 7;
        GoBackManager.updateSavedZone();
        World.frames(20);
        // In position mode setSavedZone and updateSavedZone are ignored, so zone 0, saved when
        // toggling, is the one set.
        assertEquals("setZone 0", PlayerController.sent.get(0));
    }
}
