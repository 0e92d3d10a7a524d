/*
 * Covers go-back in GoBackMenu, which saves a map or a zone plus a position. On later frames it
 * either starts XmapController toward the saved map or sends the zone and move packets recorded in
 * ActionSender.sent. World.map(5, 21) means standing on map 5 with a gate to 21. Setting
 * AccountManager's mapId to 0 is what these tests use to put the player down.
 */
package app.autologin3;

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
        GameState.currentZone = 3;
        // Command 20201 opens "Go Goback". Command 20211 turns map saving on, and the first
        // caption ends with zone 3.
        GameSettingsMenu.onMenuCommand(20201, null);
        assertEquals("Go Goback", app.autologin3.main.GameClient.menuView.current.title);
        GameSettingsMenu.onMenuCommand(20211, null);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        AccountManager.instance().posX = 50;
        AccountManager.instance().posY = 60;
        // Command 20212 switches to position saving and turns map saving off, so the two modes
        // never overlap. The second caption shows [50-60].
        GameSettingsMenu.onMenuCommand(20212, null);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        assertFalse(GoBackMenu.isMapSaved());
    }

    @Test
    void returnsToTheSavedMapThroughXmap() throws Exception {
        World.map(21);
        // With map 21 saved and a gate to 21 on map 5, xmap starts and sends its four gate moves
        // followed by mapRequest.
        GoBackMenu.toggleMapSave();
        World.map(5, 21);
        World.frames(50);
        assertTrue(XmapController.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(4));
    }

    @Test
    void returnsToTheSavedZoneAndPosition() throws Exception {
        GameState.currentZone = 2;
        AccountManager.instance().posX = 50;
        AccountManager.instance().posY = 60;
        // Zone 2 is saved, and standing in zone 4 makes the first packet "zoneChange 2".
        GoBackMenu.toggleCoordSave();
        GameState.currentZone = 4;
        World.frames(20);
        assertEquals("zoneChange 2", ActionSender.sent.get(0));
        // Back in zone 2 with x off by 20, one three-move nudge to 50 60 follows within 2050 ms.
        GameState.currentZone = 2;
        AccountManager.instance().posX = 70;
        World.frames(2050);
        assertEquals("[zoneChange 2, move 50 60, move 50 61, move 50 60]", ActionSender.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksForStatus() throws Exception {
        GoBackMenu.toggleMapSave();
        // With mapId 0 and map saving on, only one statusRequest goes out over 30 ms.
        AccountManager.instance().mapId = 0;
        World.frames(30);
        assertEquals(1, ActionSender.sent.size());
        assertEquals("statusRequest", ActionSender.sent.get(0));
        // Option 20213 turns revive on. autoHeal follows, and xmap stays idle while the player is
        // down.
        GoBackMenu.onMenuClick(20213);
        World.frames(20);
        assertEquals("autoHeal", ActionSender.sent.get(1));
        assertFalse(XmapController.isRunning());
    }

    @Test
    void reviveAloneRevivesAndGoesNowhere() throws Exception {
        // Revive with nothing saved sends only autoHeal, and nothing starts after mapId returns to
        // 100.
        GoBackMenu.onMenuClick(20213);
        AccountManager.instance().mapId = 0;
        World.frames(20);
        assertEquals("[autoHeal]", ActionSender.sent.toString());
        AccountManager.instance().mapId = 100;
        World.frames(20);
        assertFalse(XmapController.isRunning());
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        // The first saveMap (21) is kept and the call on map 5 is ignored. setZone(6) shows in the
        // map-mode caption.
        GoBackMenu.saveMap();
        World.map(5);
        GoBackMenu.saveMap();
        GoBackMenu.setZone(6);
        GoBackMenu.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        // After clearSaved no route starts.
        GoBackMenu.clearSaved();
        World.frames(20);
        assertFalse(XmapController.isRunning());
        // In position mode, setZone(9) and updateZone leave the zone saved at toggle time, 0, so
        // the packet is "zoneChange 0".
        GoBackMenu.toggleCoordSave();
        GoBackMenu.setZone(9);
        GameState.currentZone = 7;
        GoBackMenu.updateZone();
        World.frames(20);
        assertEquals("zoneChange 0", ActionSender.sent.get(0));
    }

    @Test
    void skipsWhileXmapRuns() throws Exception {
        World.map(21);
        GoBackMenu.toggleMapSave();
        World.map(5);
        // While xmap already heads to 0, go-back leaves that run alone, and the printed plan
        // passes from 5 through 21 to 0.
        XmapController.start(0);
        World.frames(20);
        assertTrue(World.printed().contains("MapNext{5 -> 21, type=AutoWaypoint}\nMapNext{21 -> 0"));
    }
}
