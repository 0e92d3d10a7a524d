/*
 * Covers the go-back feature in ActionHandler, which saves either a map or a zone plus a position.
 * On later frames it steers the player back, either by starting an xmap route through GameStartup
 * or by sending zone and move packets recorded in ActionSender.sent. World.map(5, 21) means
 * standing on map 5 with one gate leading to map 21. The tests also cover an hp of 0, the revive
 * option, and the hooks a host calls.
 */
package app.autologin2;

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
        GameState.zone = 3;
        // Command 20201 opens the "Go Goback" menu. Command 20211 turns map saving on, and the
        // first caption ends with the current zone, 3.
        SettingsMenu.handleCommand(20201, null);
        assertEquals("Go Goback", app.autologin2.main.GameCanvas.menuPanel.current.title);
        SettingsMenu.handleCommand(20211, null);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        PlayerState.getInstance().x = 50;
        PlayerState.getInstance().y = 60;
        // Command 20212 switches to position saving. Map saving turns off, so only one of the two
        // modes is ever on, and the second caption shows the saved point [50-60].
        SettingsMenu.handleCommand(20212, null);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        assertFalse(ActionHandler.isMapSaved());
    }

    @Test
    void returnsToTheSavedMapThroughXmap() throws Exception {
        World.map(21);
        // After saving map 21 and standing on map 5 with a gate to 21, xmap starts. The fifth
        // packet is mapRequest, which follows the four gate moves.
        ActionHandler.toggleMapSave();
        World.map(5, 21);
        World.frames(50);
        assertTrue(GameStartup.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(4));
    }

    @Test
    void returnsToTheSavedZoneAndPosition() throws Exception {
        GameState.zone = 2;
        PlayerState.getInstance().x = 50;
        PlayerState.getInstance().y = 60;
        // Saving zone 2 and then standing in zone 4 makes the first packet "zoneChange 2".
        ActionHandler.togglePosSave();
        GameState.zone = 4;
        World.frames(20);
        assertEquals("zoneChange 2", ActionSender.sent.get(0));
        // Back in zone 2 but 20 units off in x, the routine adds the three-move nudge to 50 60
        // once within the 2050 ms batch.
        GameState.zone = 2;
        PlayerState.getInstance().x = 70;
        World.frames(2050);
        assertEquals("[zoneChange 2, move 50 60, move 50 61, move 50 60]", ActionSender.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksForStatus() throws Exception {
        // At hp 0 with map saving on, only one statusRequest goes out over 30 ms, not one per
        // frame.
        ActionHandler.toggleMapSave();
        PlayerState.getInstance().hp = 0;
        World.frames(30);
        assertEquals(1, ActionSender.sent.size());
        assertEquals("statusRequest", ActionSender.sent.get(0));
        // Option 20213 turns revive on. autoHeal is sent, and xmap is not started while the player
        // is down.
        ActionHandler.onMenuSelect(20213);
        World.frames(20);
        assertEquals("autoHeal", ActionSender.sent.get(1));
        assertFalse(GameStartup.isRunning());
    }

    @Test
    void reviveAloneRevivesAndGoesNowhere() throws Exception {
        // With revive on and nothing saved, only autoHeal is sent, and nothing starts once hp is
        // back at 100.
        ActionHandler.onMenuSelect(20213);
        PlayerState.getInstance().hp = 0;
        World.frames(20);
        assertEquals("[autoHeal]", ActionSender.sent.toString());
        PlayerState.getInstance().hp = 100;
        World.frames(20);
        assertFalse(GameStartup.isRunning());
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        // saveState keeps the first map, 21. The later call on map 5 leaves it unchanged, and
        // setZone(6) shows in the map-mode caption.
        ActionHandler.saveState();
        World.map(5);
        ActionHandler.saveState();
        ActionHandler.setZone(6);
        ActionHandler.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        // After clearSaved there is no target, so no route starts.
        ActionHandler.clearSaved();
        World.frames(20);
        assertFalse(GameStartup.isRunning());
        // In position mode, setZone(9) and updateZone do not change the zone saved when
        // togglePosSave ran at zone 0, so the packet is "zoneChange 0".
        ActionHandler.togglePosSave();
        ActionHandler.setZone(9);
        GameState.zone = 7;
        ActionHandler.updateZone();
        World.frames(20);
        assertEquals("zoneChange 0", ActionSender.sent.get(0));
    }

    @Test
    void skipsWhileXmapRuns() throws Exception {
        World.map(21);
        ActionHandler.toggleMapSave();
        World.map(5);
        // While xmap already runs toward map 0, go-back does not start its own route. The printed
        // plan goes from 5 through 21 to 0.
        GameStartup.start(0);
        World.frames(20);
        assertTrue(World.printed().contains("MapNext{5 -> 21, type=AutoWaypoint}\nMapNext{21 -> 0"));
    }
}
