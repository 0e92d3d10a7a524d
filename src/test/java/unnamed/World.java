/*
 * Clears the static state shared by AutoLogin, GoBackManager, MapNavigator and ZoneHelper, and
 * tees standard output into a buffer so tests can search what was printed. reset runs before each
 * test; map, frames and shown then move the player, advance time and read the menu on screen.
 */
package unnamed;

import main.game;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * Captured once at class load, so each reset wraps the real console rather than the previous
     * tee.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Bytes go both to the console and to the buffer, in UTF-8, so printed() decodes the
        // non-ASCII messages.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        // Stored settings, recorded calls and screen state are emptied before any controller is
        // reset.
        Settings.data.clear();
        PlayerController.sent.clear();
        game.session.sent.clear();
        game.currentScreen = null;
        game.lastMessage = null;
        game.menu.current = null;
        NetworkManager.getInstance().connected = false;
        NetworkManager.getInstance().connecting = false;
        ServerList.ready = false;
        ServerList.servers = null;
        ServerList.selected = 0;
        PlayerState.getLocalPlayer().name = null;
        PlayerState acc = PlayerState.get();
        acc.hp = 100;
        acc.stateCode = 0;
        acc.posX = 0;
        acc.posY = 0;
        acc.capsule = 0;
        PlayerState.mapRequested = false;
        PlayerState.onlineMapRequested = false;
        GameState.zoneId = 0;
        GameState.capsuleMaps = new int[0];
        MenuRegistry.menuEntries = new Vector<>();
        // map(0) leaves the player on map 0 without waypoints.
        map(0);
        // These calls run after the shared fields are cleared, and ZoneHelper.stop ends any route
        // left over from a previous test.
        AutoLogin.cinitclone();
        AutoZoneConfig.cinitclone();
        GoBackManager.cinitclone();
        MapNavigator.cinitclone();
        ZoneHelper.stop();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.mapId = mapId;
        // Both request flags are cleared, as if the requested map had loaded.
        PlayerState.mapRequested = false;
        PlayerState.onlineMapRequested = false;
        GameState.waypoints = new Vector<>();
        for (int i = 0; i < gates.length; i++) {
            Waypoint wp = new Waypoint();
            wp.targetMapId = gates[i];
            // Waypoint i covers x 100i..100i+40 and y 300..340, so its centre is (100i+20, 320);
            // waypoint 0, for example, is walked to at 20,320.
            wp.x1 = 100 * i;
            wp.x2 = 100 * i + 40;
            wp.y1 = 300;
            wp.y2 = 340;
            GameState.waypoints.add(wp);
        }
    }

    /** The game loop for ms milliseconds, and at least five frames. */
    static void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        int frame = 0;
        // Ticks run AutoLogin, then GoBackManager.checkAutoReturn, then ZoneHelper, 5 ms apart;
        // frames(20) runs exactly five frames, since five sleeps already take over 20 ms.
        do {
            AutoLogin.tick();
            GoBackManager.checkAutoReturn();
            ZoneHelper.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Throws when no menu is shown or the index is past its items.
     */
    static MenuItem shown(int index) {
        return (MenuItem) game.menu.current.elementAt(index);
    }
}
