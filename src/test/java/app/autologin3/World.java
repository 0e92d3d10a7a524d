/*
 * Shared fixture for the autologin3 tests. reset puts every piece of static game state back to a
 * known start, and map builds the current map with its gates. frames runs the update hooks as the
 * game loop would. System.out is teed into a buffer so tests can search what was printed. Tests
 * call reset from @BeforeEach, then use map and frames, and read results with printed, shown and
 * type.
 */
package app.autologin3;

import app.autologin3.main.GameClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * Captured once when the class loads, so each reset wraps the real console rather than the tee
     * installed by the previous reset.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Every byte goes to both the console and the buffer. Autoflush and UTF-8 keep non-ASCII
        // messages intact for String comparison.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        Storage.data.clear();
        ActionSender.sent.clear();
        GameClient.loginScreen.sent.clear();
        GameClient.currentScreen = null;
        GameClient.inputDialog = null;
        GameClient.lastMessage = null;
        GameClient.menuView.current = null;
        Session.getInstance().connected = false;
        Session.getInstance().connecting = false;
        ServerList.ready = false;
        ServerList.servers = null;
        ServerList.selectedIndex = 0;
        Player.current().name = null;
        AccountManager acc = AccountManager.instance();
        acc.mapId = 100;
        acc.state = 0;
        acc.posX = 0;
        acc.posY = 0;
        acc.capsule = 0;
        AccountManager.isLoadingMap = false;
        AccountManager.isChangingMap = false;
        GameState.currentZone = 0;
        GameState.capsuleMaps = new int[0];
        ChatPanel.entities = new Vector<>();
        // Leaves the player on map 0 with no gates, which the tests rely on for their no-route and
        // no-waypoint cases.
        map(0);
        // These init and load calls run after Storage is cleared, so every setting returns to its
        // default rather than a value saved by an earlier test.
        AutoLogin.cinitclone();
        AutoZoneConfig.cinitclone();
        GoBackMenu.cinitclone();
        MapNavigator.cinitclone();
        GameSettingsMenu.initDefaults();
        XmapController.initDefaults();
        GraphicsSettings.load();
        AutoPickMenu.loadSettings();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMapId = mapId;
        AccountManager.isLoadingMap = false;
        AccountManager.isChangingMap = false;
        GameState.gates = new Vector<>();
        // Gate i covers x 100i..100i+40 and y 300..340, so its middle is (100i + 20, 320). That
        // puts gate 0 at 20 320 and gate 1 at 120 320, the points the tests expect moves to.
        for (int i = 0; i < gates.length; i++) {
            Waypoint wp = new Waypoint();
            wp.targetMapId = gates[i];
            wp.minX = 100 * i;
            wp.maxX = 100 * i + 40;
            wp.minY = 300;
            wp.maxY = 340;
            GameState.gates.add(wp);
        }
    }

    /** The game loop for ms milliseconds, and at least five frames. */
    static void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        int frame = 0;
        // The do-while makes at least five passes even when ms is small, and the 5 ms sleep lets
        // time-based waits in the hooks elapse.
        do {
            AutoLogin.tick();
            GoBackMenu.update();
            XmapController.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Reads an item from the menu now on screen. It fails if no menu is open.
     */
    static MenuItem shown(int index) {
        return (MenuItem) GameClient.menuView.current.elementAt(index);
    }

    static void type(String text) {
        ((InputDialog) GameClient.inputDialog).inputField.setText(text);
    }
}
