/*
 * Exercises SaveMapController's return to a saved place. A map, zone or position is saved through
 * menu commands or direct hooks, the game loop is ticked, and the packets in ActionSender.sent are
 * read back. A saved map is reached by starting XmapController, a saved zone by a zoneChange and a
 * saved position by move packets. World.map builds the gates, so gate 0 always has its center at
 * 20, 320.
 */
package app.autologin6;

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
        // On map 21 in zone 3, 20201 opens the menu and 20211 turns on map save, whose caption
        // records zone 3.
        World.map(21);
        GameState.currentZone = 3;
        GameSettings.onCommand(20201, null);
        assertEquals("Go Goback", app.autologin6.main.GameMain.menuList.current.title);
        GameSettings.onCommand(20211, null);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        CurrentAccount.getInstance().posX = 50;
        CurrentAccount.getInstance().posY = 60;
        // Turning on position save switches map save off, and item 1 shows the saved 50-60
        // coordinates.
        GameSettings.onCommand(20212, null);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        assertFalse(SaveMapController.isMapSaveOn());
    }

    @Test
    void returnsToTheSavedMapThroughXmap() throws Exception {
        World.map(21);
        SaveMapController.toggleMapSave();
        // On map 5 with a gate to 21, Xmap starts. The fifth packet is the map request, after four
        // moves to the gate center.
        World.map(5, 21);
        World.frames(50);
        assertTrue(XmapController.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(4));
    }

    @Test
    void returnsToTheSavedZoneAndPosition() throws Exception {
        GameState.currentZone = 2;
        CurrentAccount.getInstance().posX = 50;
        CurrentAccount.getInstance().posY = 60;
        SaveMapController.togglePositionSave();
        // Leaving zone 2 brings one zoneChange 2.
        GameState.currentZone = 4;
        World.frames(20);
        assertEquals("zoneChange 2", ActionSender.sent.get(0));
        // Back in zone 2 but 20 px off at x 70, it walks back with three moves: 50 60, 50 61, 50
        // 60. The zone change is not repeated in the whole run.
        GameState.currentZone = 2;
        CurrentAccount.getInstance().posX = 70;
        World.frames(2050);
        assertEquals("[zoneChange 2, move 50 60, move 50 61, move 50 60]", ActionSender.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksForStatus() throws Exception {
        SaveMapController.toggleMapSave();
        // itemCount 0 is the downed case: with map save on, the only packet is one statusRequest,
        // and Xmap is not started.
        CurrentAccount.getInstance().itemCount = 0;
        World.frames(30);
        assertEquals(1, ActionSender.sent.size());
        assertEquals("statusRequest", ActionSender.sent.get(0));
        // 20213 adds autoHeal on the next ticks.
        SaveMapController.onMenuClick(20213);
        World.frames(20);
        assertEquals("autoHeal", ActionSender.sent.get(1));
        assertFalse(XmapController.isRunning());
    }

    @Test
    void reviveAloneRevivesAndGoesNowhere() throws Exception {
        // With 20213 alone and nothing saved, the downed player gets autoHeal, and recovery starts
        // no trip.
        SaveMapController.onMenuClick(20213);
        CurrentAccount.getInstance().itemCount = 0;
        World.frames(20);
        assertEquals("[autoHeal]", ActionSender.sent.toString());
        CurrentAccount.getInstance().itemCount = 100;
        World.frames(20);
        assertFalse(XmapController.isRunning());
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        SaveMapController.startMapSave();
        World.map(5);
        // A second startMapSave on map 5 leaves the first save on 21 in place; setSavedZone(6)
        // then shows in the caption.
        SaveMapController.startMapSave();
        SaveMapController.setSavedZone(6);
        SaveMapController.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        // stopSaving clears the saved modes, so being away from map 21 triggers nothing.
        SaveMapController.stopSaving();
        World.frames(20);
        assertFalse(XmapController.isRunning());
        // Position save captures zone 0, left by reset. In this mode neither setSavedZone(9) nor
        // updateSavedZone with zone 7 changes it, so the tick sends zoneChange 0.
        SaveMapController.togglePositionSave();
        SaveMapController.setSavedZone(9);
        GameState.currentZone = 7;
        SaveMapController.updateSavedZone();
        World.frames(20);
        assertEquals("zoneChange 0", ActionSender.sent.get(0));
    }

    @Test
    void skipsWhileXmapRuns() throws Exception {
        World.map(21);
        SaveMapController.toggleMapSave();
        World.map(5);
        // With Xmap already running toward 0, the printed route goes from 5 to 21 and then to 0.
        XmapController.start(0);
        World.frames(20);
        assertTrue(World.printed().contains("MapNext{5 -> 21, type=AutoWaypoint}\nMapNext{21 -> 0"));
    }
}
