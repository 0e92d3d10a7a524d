/*
 * Checks GoBackMenu's toggles and its return to a saved map through XmapController. It also checks
 * the return to a saved zone and position, the behaviour while the player is down, and the host
 * hooks. Packets are read from ActionSender.sent after World.frames has run the loop.
 */
package app.autologin;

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
        // 20201 opens the go-back menu, and 20211 saves the current map and zone, shown in item 0.
        SettingsMenu.onCommand(20201, null);
        assertEquals("Go Goback", app.autologin.main.GameClient.menuDisplay.current.title);
        SettingsMenu.onCommand(20211, null);
        assertEquals("L\u01b0u Map\nB\u1eadt\nZone 3", World.shown(0).caption);
        AccountManager.getInstance().targetX = 50;
        AccountManager.getInstance().targetY = 60;
        // 20212 switches to the saved position, showing [50-60] in item 1 and turning map saving
        // off, so the two modes are never on together.
        SettingsMenu.onCommand(20212, null);
        assertTrue(World.shown(0).caption.endsWith("T\u1eaft"));
        assertTrue(World.shown(1).caption.endsWith("[50-60]"));
        assertFalse(GoBackMenu.isSavingMap());
    }

    @Test
    void returnsToTheSavedMapThroughXmap() throws Exception {
        World.map(21);
        GoBackMenu.toggleMap();
        World.map(5, 21);
        // Leaving the saved map 21 for map 5, which has a gate to 21, starts xmap. Its fifth
        // packet is the map request that follows the four moves of a gate walk.
        World.frames(50);
        assertTrue(XmapController.isRunning());
        assertEquals("mapRequest", ActionSender.sent.get(4));
    }

    @Test
    void returnsToTheSavedZoneAndPosition() throws Exception {
        GameState.zone = 2;
        AccountManager.getInstance().targetX = 50;
        AccountManager.getInstance().targetY = 60;
        GoBackMenu.togglePosition();
        GameState.zone = 4;
        // Being in a zone other than the saved one first brings a change back to zone 2.
        World.frames(20);
        assertEquals("zoneChange 2", ActionSender.sent.get(0));
        GameState.zone = 2;
        AccountManager.getInstance().targetX = 70;
        World.frames(2050);
        // Once back in zone 2 with x moved to 70, the player is walked back to 50,60, and these
        // four packets are all that is sent in that time.
        assertEquals("[zoneChange 2, move 50 60, move 50 61, move 50 60]", ActionSender.sent.toString());
    }

    @Test
    void whileDownRevivesOrAsksForStatus() throws Exception {
        GoBackMenu.toggleMap();
        AccountManager.getInstance().hp = 0;
        // While hp is 0, only one status request goes out in 30 ms.
        World.frames(30);
        assertEquals(1, ActionSender.sent.size());
        assertEquals("statusRequest", ActionSender.sent.get(0));
        // Menu item 20213 sends autoHeal, and the return through xmap does not start while the
        // player is down.
        GoBackMenu.onMenuClick(20213);
        World.frames(20);
        assertEquals("autoHeal", ActionSender.sent.get(1));
        assertFalse(XmapController.isRunning());
    }

    @Test
    void hostHooksKeepTheFirstSaveAndZoneOnlyInMapMode() throws Exception {
        World.map(21);
        GoBackMenu.beginSave();
        World.map(5);
        GoBackMenu.beginSave();
        GoBackMenu.setSavedZone(6);
        GoBackMenu.showMenu();
        assertTrue(World.shown(0).caption.endsWith("Zone 6"));
        GoBackMenu.cancelSave();
        // cancelSave drops the saved map, so no xmap run starts.
        World.frames(20);
        assertFalse(XmapController.isRunning());
        GoBackMenu.togglePosition();
        GoBackMenu.setSavedZone(9);
        GameState.zone = 7;
        // In position mode, setSavedZone and updateSavedZone leave the zone saved by
        // togglePosition, which is 0 after reset. The change therefore goes to zone 0, not to 9 or
        // 7.
        GoBackMenu.updateSavedZone();
        World.frames(20);
        assertEquals("zoneChange 0", ActionSender.sent.get(0));
    }

    @Test
    void skipsWhileXmapRuns() throws Exception {
        World.map(21);
        GoBackMenu.toggleMap();
        World.map(5);
        XmapController.start(0);
        World.frames(20);
        // The route printed for the running xmap, 5 to 21 to 0, shows that go-back left that run
        // alone.
        assertTrue(World.printed().contains("MapNext{5 -> 21, type=AutoWaypoint}\nMapNext{21 -> 0"));
    }
}
