/*
 * Covers GoBackFeature, which saves either a map or a zone plus position and returns the player
 * there as World frames run. Map returns go through XmapController, and zone and position returns
 * go through ActionSender packets. The two save modes exclude each other, and the menu captions
 * are read with World.shown.
 */
package app.settings;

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
        GameState.map = 3;
        SettingsMenu.handleCommand(20201, null);
        // Command 20201 opens the go-back menu, and 20211 saves the map, its caption ending with
        // zone 3 taken from GameState.map.
        assertEquals("Go Goback", d.main.Display.menuPanel.current.title);
        SettingsMenu.handleCommand(20211, null);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        PlayerState.current().x = 50;
        PlayerState.current().y = 60;
        // Command 20212 saves position 50,60 and turns the map save off, so isMapSaved must be
        // false.
        SettingsMenu.handleCommand(20212, null);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        assertFalse(GoBackFeature.isMapSaved());
    }

    @Test
    void returnsToTheSavedMapThroughXmap() throws Exception {
        World.map(21);
        GoBackFeature.toggleMapSave();
        // Leaving saved map 21 for map 5, which has a gate back, must start Xmap, and its first
        // hop's fifth packet is the map request.
        World.map(5, 21);
        World.frames(50);
        assertTrue(XmapController.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(4));
    }

    @Test
    void returnsToTheSavedZoneAndPosition() throws Exception {
        GameState.map = 2;
        PlayerState.current().x = 50;
        PlayerState.current().y = 60;
        GoBackFeature.togglePosSave();
        // In zone 4 the first packet asks for zone 2.
        GameState.map = 4;
        World.frames(20);
        assertEquals("zoneChange 2", ActionSender.sent.get(0));
        // Back in zone 2 but at x 70, the player walks to 50,60, moves to 50,61 and then returns
        // to 50,60.
        GameState.map = 2;
        PlayerState.current().x = 70;
        World.frames(2050);
        assertEquals("[zoneChange 2, move 50 60, move 50 61, move 50 60]", ActionSender.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksForStatus() throws Exception {
        GoBackFeature.toggleMapSave();
        // While hp is 0 with the map saved, only a status request is sent. After 20213 it also
        // sends autoHeal, and no travel starts while the player is down.
        PlayerState.current().hp = 0;
        World.frames(30);
        assertEquals(1, ActionSender.sent.size());
        assertEquals("statusRequest", ActionSender.sent.get(0));
        GoBackFeature.onMenuSelect(20213);
        World.frames(20);
        assertEquals("autoHeal", ActionSender.sent.get(1));
        assertEquals(2, ActionSender.sent.size());
        assertFalse(XmapController.isRunning());
    }

    @Test
    void reviveAloneRevivesAndGoesNowhere() throws Exception {
        // Revive alone heals once. With nothing saved, no travel starts after hp returns.
        GoBackFeature.onMenuSelect(20213);
        PlayerState.current().hp = 0;
        World.frames(20);
        assertEquals("[autoHeal]", ActionSender.sent.toString());
        PlayerState.current().hp = 100;
        World.frames(20);
        assertFalse(XmapController.isRunning());
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        // The second saveMapState on map 5 must not replace the first save. setZone(6) shows in
        // the caption, and after clearSave no travel starts.
        GoBackFeature.saveMapState();
        World.map(5);
        GoBackFeature.saveMapState();
        GoBackFeature.setZone(6);
        GoBackFeature.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        GoBackFeature.clearSave();
        World.frames(20);
        assertFalse(XmapController.isRunning());
        // In position mode setZone(9) is ignored, so after a move to zone 7 the return asks for
        // zone 0, the zone togglePosSave saved.
        GoBackFeature.togglePosSave();
        GoBackFeature.setZone(9);
        GameState.map = 7;
        GoBackFeature.updateZone();
        World.frames(20);
        assertEquals("zoneChange 0", ActionSender.sent.get(0));
    }

    @Test
    void skipsWhileXmapRuns() throws Exception {
        // While Xmap runs toward 0, the go-back adds nothing, and the printed plan runs from 5
        // through 21 to 0.
        World.map(21);
        GoBackFeature.toggleMapSave();
        World.map(5);
        XmapController.start(0);
        World.frames(20);
        assertTrue(World.printed().contains("MapNext{5 -> 21, type=AutoWaypoint}\nMapNext{21 -> 0"));
    }
}
