/*
 * Shared fixture for these tests. reset tees standard output into a buffer and puts every static
 * the features read back into a known state. map lays out gates, frames runs the per-frame
 * updates, and shown and type read menus and fill dialogs. Tests call reset first, and it calls
 * each feature's cinitclone and load methods only after clearing Storage, so those methods read
 * empty storage.
 */
package app.settings;

import d.main.Display;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * The original stream, kept so output still reaches the console after System.out is replaced.
     */
    private static final PrintStream console = System.out;
    /**
     * Collects all output since the last reset.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Each byte goes to both the console and the buffer, with autoflush on and UTF-8 so
        // non-ASCII messages survive.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        // Storage is cleared before the load calls at the end, so they see defaults.
        Storage.data.clear();
        ActionSender.sent.clear();
        Display.loginScreen.sent.clear();
        Display.currentScreen = null;
        Display.inputDialog = null;
        Display.lastMessage = null;
        Display.menuPanel.current = null;
        NetworkManager.getInstance().connected = false;
        NetworkManager.getInstance().connecting = false;
        ServerList.ready = false;
        ServerList.servers = null;
        ServerList.selectedIndex = 0;
        PlayerState.current().name = null;
        PlayerState acc = PlayerState.current();
        // The player starts alive with hp 100, at 0,0, with no capsule.
        acc.hp = 100;
        acc.state = 0;
        acc.x = 0;
        acc.y = 0;
        acc.capsule = 0;
        PlayerState.isLoadingMap = false;
        PlayerState.changingMap = false;
        GameState.map = 0;
        GameState.capsuleMaps = new int[0];
        GameScreen.entities = new Vector<>();
        // Map 0 starts with no gates, so no route leaves it until a test adds some.
        map(0);
        // These calls run last because they may read the storage and state set above.
        AutoLogin.cinitclone();
        AutoZone.cinitclone();
        GoBackFeature.cinitclone();
        MapNavigator.cinitclone();
        SettingsMenu.cinitclone();
        XmapController.cinitclone();
        GraphicsSettings.load();
        AutoPickup.loadSettings();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMap = mapId;
        PlayerState.isLoadingMap = false;
        PlayerState.changingMap = false;
        GameState.gates = new Vector<>();
        // Gate i spans x 100i to 100i+40 and y 300 to 340. For map(0, 21, 1), the gate to 1 is
        // centred at 120,320.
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
        // Each frame runs AutoLogin, then the go-back feature, then Xmap, and sleeps 5 ms.
        do {
            AutoLogin.tick();
            GoBackFeature.update();
            XmapController.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        // Decoded as UTF-8 to match the stream set up in reset.
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    static MenuItem shown(int index) {
        // The cast requires the entry at index to be a MenuItem.
        return (MenuItem) Display.menuPanel.current.elementAt(index);
    }

    /**
     * Expects the open dialog to be an InputDialog.
     */
    static void type(String text) {
        ((InputDialog) Display.inputDialog).inputField.setText(text);
    }
}
