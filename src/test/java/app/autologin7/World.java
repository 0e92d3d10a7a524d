/*
 * Drives the code under test as a game loop would: reset restores every shared static field to a
 * fixed baseline, map lays out the current map and its gates, frames runs the per-frame hooks, and
 * shown and type reach into the open menu and dialog. All state is static, so every test must call
 * reset first and tests cannot run in parallel. Console output is copied into a buffer so that
 * tests can assert on printed messages.
 */
package app.autologin7;

import j.main.GameClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * Captured when the class loads, before reset swaps System.out, so it keeps pointing at the
     * real console across every reset.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Each reset installs a fresh PrintStream that writes each byte to both the console and
        // the buffer; autoflush is on, and UTF-8 encoding lets the Vietnamese messages match the
        // string assertions.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        // All field resets come before the cinitclone and load calls at the end, so those calls
        // run against the cleared state.
        ConfigStore.data.clear();
        ActionSender.sent.clear();
        GameClient.loginController.sent.clear();
        GameClient.currentScreen = null;
        GameClient.currentDialog = null;
        GameClient.lastMessage = null;
        GameClient.menuHost.current = null;
        NetworkManager.getInstance().connected = false;
        NetworkManager.getInstance().connecting = false;
        ServerList.loaded = false;
        ServerList.servers = null;
        ServerList.selectedIndex = 0;
        PlayerState.getPlayer().name = null;
        PlayerState acc = PlayerState.get();
        acc.hp = 100;
        acc.mode = 0;
        acc.x = 0;
        acc.y = 0;
        acc.capsule = 0;
        PlayerState.loadingMap = false;
        PlayerState.changingMap = false;
        GameState.currentZone = 0;
        GameState.capsuleMaps = new int[0];
        GameScreen.entities = new Vector<>();
        // map(0) leaves the player on map 0 with no gates, which is why routes out of map 0 fail
        // unless a test adds gates.
        map(0);
        AutoLogin.cinitclone();
        AutoZoneConfig.cinitclone();
        GobackMenu.cinitclone();
        MapNavigator.cinitclone();
        SettingsMenu.cinitclone();
        GameStartup.cinitclone();
        // The settings loads run last, after the store has been emptied, so they see no saved
        // values.
        GraphicsSettings.load();
        BotSettings.load();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMapId = mapId;
        PlayerState.loadingMap = false;
        PlayerState.changingMap = false;
        GameState.gates = new Vector<>();
        for (int i = 0; i < gates.length; i++) {
            Waypoint wp = new Waypoint();
            wp.targetMapId = gates[i];
            // Gates sit 100 px apart on x, each 40 wide, all spanning y 300..340; gate index 1
            // covers x 100..140, so its centre is (120, 320).
            wp.x1 = 100 * i;
            wp.x2 = 100 * i + 40;
            wp.y1 = 300;
            wp.y2 = 340;
            GameState.gates.add(wp);
        }
    }

    /** The game loop for ms milliseconds, and at least five frames. */
    static void frames(long ms) throws InterruptedException {
        // The do-while loop with ++frame < 5 always runs at least five ticks, even for small ms;
        // the 5 ms sleep lets time-based waits in the hooks move forward.
        long end = System.currentTimeMillis() + ms;
        int frame = 0;
        do {
            // The hooks run in this fixed order within each frame, so login handling comes before
            // goback and xmap on every tick.
            AutoLogin.tick();
            GobackMenu.autoReturn();
            GameStartup.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    static MenuItem shown(int index) {
        // Assumes a menu is open and that the element at this index is a MenuItem; if no menu is
        // open, the call throws.
        return (MenuItem) GameClient.menuHost.current.elementAt(index);
    }

    /**
     * Assumes the current dialog is an InputDialog and replaces its text, just as typing would.
     */
    static void type(String text) {
        ((InputDialog) GameClient.currentDialog).input.setText(text);
    }
}
