/*
 * Shared fixture for the test classes. reset tees System.out into a buffer and puts every static
 * field of the game back to a fixed start, and map places the player on a map with gates. frames
 * runs the tick methods against the real clock, so time-based logic advances. shown and type reach
 * into the current menu and dialog.
 */
package app.autologin6;

import app.autologin6.main.GameMain;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    /**
     * Captured once at class load, so each reset wraps the real console rather than the tee left
     * by the previous reset.
     */
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        // Every byte goes both to the console and to the buffer; autoflush and UTF-8 keep the
        // Vietnamese text comparable through printed().
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        // Shared state is set before the cinitclone calls below, so they start from these values.
        Prefs.data.clear();
        ActionSender.sent.clear();
        GameMain.connector.sent.clear();
        GameMain.screen = null;
        GameMain.currentDialog = null;
        GameMain.lastMessage = null;
        GameMain.menuList.current = null;
        GameSession.get().connected = false;
        GameSession.get().closing = false;
        ServerList.hasServers = false;
        ServerList.servers = null;
        ServerList.selectedIndex = 0;
        CurrentAccount.get().accountName = null;
        CurrentAccount acc = CurrentAccount.getInstance();
        // itemCount 100 is the alive default; tests set 0 for the downed case.
        acc.itemCount = 100;
        acc.state = 0;
        acc.posX = 0;
        acc.posY = 0;
        acc.capsule = 0;
        CurrentAccount.isLoadingMap = false;
        CurrentAccount.isChangingMap = false;
        GameState.currentZone = 0;
        GameState.capsuleMaps = new int[0];
        ChatPanel.entities = new Vector<>();
        // Map 0 with no gates.
        map(0);
        AutoLogin.cinitclone();
        AutoZoneConfig.cinitclone();
        SaveMapController.cinitclone();
        PathWalker.cinitclone();
        GameSettings.cinitclone();
        XmapController.initDefaults();
        GraphicsSettings.load();
        BotSettings.loadSettings();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMapId = mapId;
        CurrentAccount.isLoadingMap = false;
        CurrentAccount.isChangingMap = false;
        GameState.gates = new Vector<>();
        // Gate i spans x 100i to 100i + 40 and y 300 to 340, so its center is (100i + 20, 320);
        // for example, gate 1 centers at 120, 320.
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
        long end = System.currentTimeMillis() + ms;
        int frame = 0;
        // Each frame ticks AutoLogin, SaveMapController and XmapController in that order, then
        // sleeps 5 ms. The loop runs at least five frames even when ms is short.
        do {
            AutoLogin.tick();
            SaveMapController.tick();
            XmapController.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    static MenuItem shown(int index) {
        // Throws ClassCastException if the element is not a MenuItem.
        return (MenuItem) GameMain.menuList.current.elementAt(index);
    }

    static void type(String text) {
        ((InputDialog) GameMain.currentDialog).input.setText(text);
    }
}
