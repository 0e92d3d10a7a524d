package app.autologin4;


import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/** Resets the copy and its stand-ins, and plays the host's part in tests. */
class World {
    private static final PrintStream console = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static void reset() {
        printed.reset();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, java.nio.charset.StandardCharsets.UTF_8));
        ConfigReader.data.clear();
        GameClient.sent.clear();
        app.autologin4.main.GameClient.actions.sent.clear();
        app.autologin4.main.GameClient.screen = null;
        app.autologin4.main.GameClient.currentDialog = null;
        app.autologin4.main.GameClient.lastMessage = null;
        app.autologin4.main.GameClient.menuPanel.current = null;
        NetworkManager.getInstance().connected = false;
        NetworkManager.getInstance().connecting = false;
        ServerList.loaded = false;
        ServerList.serverNames = null;
        ServerList.selected = 0;
        PlayerState.current().name = null;
        PlayerState acc = PlayerState.getInstance();
        acc.hp = 100;
        acc.screen = 0;
        acc.x = 0;
        acc.y = 0;
        acc.capsule = 0;
        PlayerState.isLoadingMap = false;
        PlayerState.isChangingMap = false;
        GameState.zoneId = 0;
        GameState.capsuleMaps = new int[0];
        MapList.entries = new Vector<>();
        map(0);
        AutoLogin.cinitclone();
        AutoZone.initialize();
        ActionHandler.initialize();
        PathWalker.initialize();
        GameSettingsMenu.cinitclone();
        GameStartup.initDefaults();
        GraphicsSettings.load();
        BotSettings.load();
    }

    /** Puts the player on a map with one gate to each of the given maps. */
    static void map(int mapId, int... gates) {
        GameState.currentMapId = mapId;
        PlayerState.isLoadingMap = false;
        PlayerState.isChangingMap = false;
        GameState.gates = new Vector<>();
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
        do {
            AutoLogin.update();
            ActionHandler.checkAutoReturn();
            GameStartup.update();
            Thread.sleep(5);
        } while (++frame < 5 || System.currentTimeMillis() < end);
    }

    /** What the copy printed since the last reset. */
    static String printed() {
        return printed.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    static MenuItem shown(int index) {
        return (MenuItem) app.autologin4.main.GameClient.menuPanel.current.elementAt(index);
    }

    static void type(String text) {
        ((InputDialog) app.autologin4.main.GameClient.currentDialog).inputField.setText(text);
    }
}
