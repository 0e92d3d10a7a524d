/*
 * Acts as the game loop for the tests: reset puts every shared static field back to a fixed
 * baseline, map sets the current map and lays out its gates, frames calls the per-frame hooks, and
 * shown and type read the open menu and fill in the open dialog. Because everything is static,
 * each test has to call reset first and tests cannot run concurrently. Console output is copied
 * into a buffer that printed returns, so tests can check printed messages.
 */
package app.autologin8;

import app.autologin8.main.GameClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * Taken at class load, before any reset swaps System.out, so it always points at the real
     * console however many resets follow.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Every reset installs a new PrintStream that forwards each byte to both the console and
        // the buffer; autoflush is on, and UTF-8 lets the Vietnamese messages match the string
        // assertions.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        // The fields are cleared before the cinitclone and load calls at the end, so those calls
        // see empty settings and queues.
        Settings.data.clear();
        ActionSender.sent.clear();
        GameClient.packetSender.sent.clear();
        GameClient.screen = null;
        GameClient.inputDialog = null;
        GameClient.lastMessage = null;
        GameClient.menuPanel.current = null;
        ConnectionManager.getInstance().connected = false;
        ConnectionManager.getInstance().closed = false;
        ServerList.hasServers = false;
        ServerList.servers = null;
        ServerList.selectedIndex = 0;
        SessionManager.getConnection().username = null;
        AccountManager acc = AccountManager.getInstance();
        // pendingCount starts at 100 because GoBackTest treats 0 as the down state; a baseline of
        // 0 would trigger its revive and status behaviour in every test.
        acc.pendingCount = 100;
        acc.mapState = 0;
        acc.posX = 0;
        acc.posY = 0;
        acc.capsule = 0;
        AccountManager.isLoadingMap = false;
        AccountManager.isChangingMap = false;
        GameState.currentZone = 0;
        GameState.capsuleMaps = new int[0];
        GameWorld.entities = new Vector<>();
        // map(0) leaves map 0 without gates, so any route out of it needs a test to add gates.
        map(0);
        AutoLogin.cinitclone();
        AutoZoneConfig.cinitclone();
        GoBackMenu.cinitclone();
        MapNavigator.cinitclone();
        SettingsMenu.cinitclone();
        GameStartup.cinitclone();
        // The two settings loads run after the store is emptied, so no saved values reach them.
        GraphicsSettings.load();
        BotSettings.load();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMapId = mapId;
        AccountManager.isLoadingMap = false;
        AccountManager.isChangingMap = false;
        GameState.gates = new Vector<>();
        for (int i = 0; i < gates.length; i++) {
            Waypoint wp = new Waypoint();
            wp.targetMapId = gates[i];
            // Gates sit 100 px apart on x, each 40 wide, all spanning y 300..340; gate index 0
            // spans x 0..40, giving a centre of (20, 320).
            wp.x1 = 100 * i;
            wp.x2 = 100 * i + 40;
            wp.y1 = 300;
            wp.y2 = 340;
            GameState.gates.add(wp);
        }
    }

    /** The game loop for ms milliseconds, and at least five frames. */
    static void frames(long ms) throws InterruptedException {
        // The do-while loop with ++frame < 5 runs at least five ticks even for tiny ms; the 5 ms
        // sleep lets delay-based logic in the hooks advance.
        long end = System.currentTimeMillis() + ms;
        int frame = 0;
        do {
            // Each frame runs the hooks in the same fixed order: login, then goback, then xmap.
            AutoLogin.tick();
            GoBackMenu.update();
            GameStartup.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    static MenuItem shown(int index) {
        // Throws if no menu is open or if the element at this index is not a MenuItem.
        return (MenuItem) GameClient.menuPanel.current.elementAt(index);
    }

    /**
     * Works only while an InputDialog is open, and sets its field as if the user had typed the
     * text.
     */
    static void type(String text) {
        ((InputDialog) GameClient.inputDialog).inputField.setText(text);
    }
}
