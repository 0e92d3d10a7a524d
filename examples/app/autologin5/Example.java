/*
 * Runs AutoLogin, GameStartup and ActionHandler without a live game. Each command is echoed, split
 * into words and passed to run. Run either opens a menu, simulates a choice through pick, or
 * writes map, gate, position, server, connection and account state straight into shared static
 * fields. Only wait moves time forward, by calling the tick and update methods, so state set by
 * earlier commands is acted on during a later wait. A failing command is reported and reading goes
 * on.
 */
package app.autologin5;

import h.AutoLogin;
import h.main.MainCanvas;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The host's part for this copy: loads the settings at start, then reads commands from standard
 * input, one a line (see README).
 */
public class Example {
    public static void main(String[] args) throws Exception {
        SettingsScreen.loadSettings();
        AutoZoneConfig.loadSettings();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // Trimming first means c[0] is never empty. A missing argument or a bad number
                // throws a RuntimeException, which the catch reports; an InterruptedException from
                // wait ends main instead.
                run(line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
        }
    }

    static void run(String[] c) throws InterruptedException {
        switch (c[0]) {
            case "open":
                switch (c[1]) {
                    case "xmap": GameStartup.showMenu(); break;
                    case "settings": SettingsScreen.showSettingsMenu(); break;
                    case "goback": ActionHandler.showMenu(); break;
                    default: System.out.println("?");
                }
                break;
            case "pick": pick(Integer.parseInt(c[1])); break;
            case "type":
                // The remaining words are rejoined with single spaces, so "type a   b" sets "a b".
                // With no words the field is emptied.
                if (MainCanvas.dialog instanceof InputDialog) {
                    ((InputDialog) MainCanvas.dialog).textField.setText(c.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(c, 1, c.length)) : "");
                } else {
                    System.out.println("? no dialog");
                }
                break;
            case "wait":
                // The deadline is fixed once. Each pass runs the three calls in this order, then
                // sleeps one frame delay, but at least 1 ms so a zero delay cannot spin. For
                // example, "wait 100" with a 30 ms delay makes about four passes.
                long end = System.currentTimeMillis() + Long.parseLong(c[1]);
                while (System.currentTimeMillis() < end) {
                    AutoLogin.tick();
                    ActionHandler.tick();
                    GameStartup.update();
                    Thread.sleep(Math.max(1, FrameTimer.frameDelay));
                }
                break;
            case "map":
                // This also clears both PlayerState map-change flags and empties the gates, so a
                // gates command must come after map to survive.
                GameState.currentMap = Integer.parseInt(c[1]);
                if (c.length > 2) GameState.zoneId = Integer.parseInt(c[2]);
                PlayerState.isLoadingMap = false;
                PlayerState.isChangingMap = false;
                GameState.gates = new Vector<>();
                break;
            case "gates":
                GameState.gates = new Vector<>();
                for (int i = 1; i < c.length; i++) {
                    Waypoint wp = new Waypoint();
                    wp.targetMapId = Integer.parseInt(c[i]);
                    // Gate i gets the box x i*100..i*100+40, y 300..340. So "gates 5 7" puts map 5
                    // at x 100..140 and map 7 at x 200..240.
                    wp.x1 = i * 100;
                    wp.x2 = i * 100 + 40;
                    wp.y1 = 300;
                    wp.y2 = 340;
                    GameState.gates.addElement(wp);
                }
                break;
            case "npcs":
                NpcRegistry.npcs = new Vector<>();
                for (int i = 1; i < c.length; i++) NpcRegistry.npcs.addElement(new NpcEntry(Integer.parseInt(c[i])));
                break;
            case "pos":
                PlayerState.getInstance().posX = Integer.parseInt(c[1]);
                PlayerState.getInstance().posY = Integer.parseInt(c[2]);
                break;
            case "hp": PlayerState.getInstance().mapCount = Integer.parseInt(c[1]); break;
            // "normal" gives 1, "special" gives 2, and any other word gives 0.
            case "capsule": PlayerState.getInstance().capsule = c[1].equals("normal") ? 1 : c[1].equals("special") ? 2 : 0; break;
            case "capsulemaps":
                GameState.capsuleMaps = new int[c.length - 1];
                for (int i = 1; i < c.length; i++) GameState.capsuleMaps[i - 1] = Integer.parseInt(c[i]);
                break;
            case "servers":
                // "servers 3" yields "Server 1" to "Server 3". A negative count throws before
                // loaded is set.
                ServerList.servers = new Object[Integer.parseInt(c[1])];
                for (int i = 0; i < ServerList.servers.length; i++) ServerList.servers[i] = "Server " + (i + 1);
                ServerList.loaded = true;
                break;
            case "connect":
                // Acts only while connecting is set; otherwise nothing changes and nothing prints.
                if (NetworkManager.getConnection().connecting) {
                    NetworkManager.getConnection().connecting = false;
                    NetworkManager.getConnection().connected = true;
                    System.out.println("[net] connected");
                }
                break;
            case "ingame":
                MainCanvas.currentScreen = new NpcRegistry();
                PlayerState.getInstance().name = c[1];
                break;
            case "disconnect":
                NetworkManager.getConnection().close();
                MainCanvas.currentScreen = "login";
                break;
            case "account":
                AutoLogin.account = c[1];
                AutoLogin.password = c[2];
                // Without a third argument, serverIndex keeps its previous value.
                if (c.length > 3) AutoLogin.serverIndex = Integer.parseInt(c[3]);
                break;
            default:
                System.out.println("?");
        }
    }

    /** The player picks an item of the shown menu, or the OK of the open dialog. */
    static void pick(int id) {
        // An open InputDialog's OK wins when its id matches. Otherwise the display list is
        // scanned, and among duplicate ids the last match is kept.
        MenuItem item = null;
        if (MainCanvas.dialog instanceof InputDialog && ((InputDialog) MainCanvas.dialog).ok.id == id) {
            item = ((InputDialog) MainCanvas.dialog).ok;
        } else if (MainCanvas.display.current != null) {
            for (Object o : MainCanvas.display.current) {
                if (((MenuItem) o).id == id) item = (MenuItem) o;
            }
        }
        // Ids 20000 to 29999 go to SettingsScreen with the whole item, and ids 30000 to 49999 go
        // to GameStartup with only item.data. So "pick 30005" calls handleCommand(30005,
        // item.data), and a found item outside both ranges only prints "?".
        if (item == null) {
            System.out.println("? no item " + id);
        } else if (id >= 20000 && id < 30000) {
            SettingsScreen.handleCommand(id, item);
        } else if (id >= 30000 && id < 50000) {
            GameStartup.handleCommand(id, item.data);
        } else {
            System.out.println("?");
        }
    }
}
