/*
 * Restores every static the tests touch to a known start and runs the game loop for them. reset
 * copies System.out into a buffer that printed reads, and clears stored records, packets, screens,
 * dialogs, network and server state. It then puts the player on map 0 and lets each class reload
 * its defaults. map builds gates with fixed boxes, and frames calls the per-frame methods in a
 * fixed order.
 */
package app.autologin;

import app.autologin.main.GameClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * Keeps the first System.out so that each reset wraps it, not an earlier wrapper.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Every byte goes both to the console and to the buffer, and UTF-8 keeps the Vietnamese
        // messages intact for printed().
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        RecordStore.data.clear();
        ActionSender.sent.clear();
        GameClient.network.sent.clear();
        GameClient.screen = null;
        GameClient.activeDialog = null;
        GameClient.lastMessage = null;
        GameClient.menuDisplay.current = null;
        NetworkManager.get().connected = false;
        NetworkManager.get().connecting = false;
        ServerList.loaded = false;
        ServerList.servers = null;
        ServerList.selected = 0;
        PlayerState.current().username = null;
        AccountManager acc = AccountManager.getInstance();
        acc.hp = 100;
        acc.screenState = 0;
        acc.targetX = 0;
        acc.targetY = 0;
        acc.capsule = 0;
        AccountManager.isLoadingMap = false;
        AccountManager.ischangingMap = false;
        GameState.zone = 0;
        GameState.capsuleMaps = new int[0];
        GameScreen.entities = new Vector<>();
        // The player starts on map 0 with no gates. The defaults below load after the records were
        // cleared, so they read an empty store.
        map(0);
        AutoLogin.cinitclone();
        AutoZoneConfig.cinitclone();
        GoBackMenu.cinitclone();
        MapNavigator.cinitclone();
        SettingsMenu.cinitclone();
        XmapController.initDefaults();
        GraphicsSettings.load();
        BotSettings.load();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMapId = mapId;
        // Clearing the loading flags marks the map change as finished.
        AccountManager.isLoadingMap = false;
        AccountManager.ischangingMap = false;
        GameState.gates = new Vector<>();
        // Gate i covers x 100i..100i+40 and y 300..340, so its centre is 20+100i, 320: gate 0
        // gives 20,320 and gate 1 gives 120,320.
        for (int i = 0; i < gates.length; i++) {
            Waypoint wp = new Waypoint();
            wp.targetMapId = gates[i];
            wp.x1 = 100 * i;
            wp.x2 = 100 * i + 40;
            wp.y1 = 300;
            wp.y2 = 340;
            GameState.gates.add(wp);
        }
    }

    /** The game loop for ms milliseconds, and at least five frames. */
    static void frames(long ms) throws InterruptedException {
        // Uses wall-clock time, so the waits measured by the code under test really pass. The loop
        // always runs at least five frames, even for a small ms.
        long end = System.currentTimeMillis() + ms;
        int frame = 0;
        do {
            // Each frame runs AutoLogin, then GoBackMenu, then XmapController, with 5 ms of sleep
            // between frames.
            AutoLogin.tick();
            GoBackMenu.tick();
            XmapController.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    static MenuItem shown(int index) {
        // Reads an element of the menu being shown and throws if no menu is open.
        return (MenuItem) GameClient.menuDisplay.current.elementAt(index);
    }

    /**
     * Sets the text of the open input dialog; the cast throws if the active dialog is of another
     * kind.
     */
    static void type(String text) {
        ((InputDialog) GameClient.activeDialog).textField.setText(text);
    }
}
