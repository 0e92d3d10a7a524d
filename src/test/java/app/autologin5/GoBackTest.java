package app.autologin5;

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
        SettingsScreen.handleCommand(20201, null);
        assertEquals("Go Goback", h.main.MainCanvas.display.current.title);
        SettingsScreen.handleCommand(20211, null);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        PlayerState.getInstance().posX = 50;
        PlayerState.getInstance().posY = 60;
        SettingsScreen.handleCommand(20212, null);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        assertFalse(ActionHandler.isZoneSaved());
    }

    @Test
    void returnsToTheSavedMapThroughXmap() throws Exception {
        World.map(21);
        ActionHandler.toggleZoneSave();
        World.map(5, 21);
        World.frames(50);
        assertTrue(GameStartup.isRunning());
        assertEquals("mapRequest", ClientActions.sent.get(4));
    }

    @Test
    void returnsToTheSavedZoneAndPosition() throws Exception {
        GameState.zoneId = 2;
        PlayerState.getInstance().posX = 50;
        PlayerState.getInstance().posY = 60;
        ActionHandler.togglePositionSave();
        GameState.zoneId = 4;
        World.frames(20);
        assertEquals("zoneChange 2", ClientActions.sent.get(0));
        GameState.zoneId = 2;
        PlayerState.getInstance().posX = 70;
        World.frames(2050);
        assertEquals("[zoneChange 2, move 50 60, move 50 61, move 50 60]", ClientActions.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksForStatus() throws Exception {
        ActionHandler.toggleZoneSave();
        PlayerState.getInstance().mapCount = 0;
        World.frames(30);
        assertEquals(1, ClientActions.sent.size());
        assertEquals("statusRequest", ClientActions.sent.get(0));
        ActionHandler.onMenuClick(20213);
        World.frames(20);
        assertEquals("autoHeal", ClientActions.sent.get(1));
        assertFalse(GameStartup.isRunning());
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        ActionHandler.startZoneSave();
        World.map(5);
        ActionHandler.startZoneSave();
        ActionHandler.setSavedZone(6);
        ActionHandler.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        ActionHandler.cancelSave();
        World.frames(20);
        assertFalse(GameStartup.isRunning());
        ActionHandler.togglePositionSave();
        ActionHandler.setSavedZone(9);
        GameState.zoneId = 7;
        ActionHandler.refreshZoneFromGame();
        World.frames(20);
        assertEquals("zoneChange 0", ClientActions.sent.get(0));
    }

    @Test
    void skipsWhileXmapRuns() throws Exception {
        World.map(21);
        ActionHandler.toggleZoneSave();
        World.map(5);
        GameStartup.start(0);
        World.frames(20);
        assertTrue(World.printed().contains("MapNext{5 -> 21, type=AutoWaypoint}\nMapNext{21 -> 0"));
    }
}
