/*
 * Scripts the client from standard input: each command is echoed with "> ", split into words and
 * applied by run. Commands mostly replace static state on GameState, PlayerState, MenuRegistry,
 * ServerList, NetworkManager and AutoLogin. Only the go-back menu can be opened or picked from.
 * "wait" runs frames at a fixed 16 ms pace, each calling AutoLogin.tick,
 * GoBackManager.checkAutoReturn and ZoneHelper.update in that order. A RuntimeException in one
 * command is printed with "? " and the script continues.
 */
package unnamed;

import main.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The host's part for this copy: loads the auto zone config at start, then reads commands from
 * standard input, one a line (see README). This copy has go back and auto login only.
 */
public class Example {
    /**
     * The pause between frames is fixed at 16 ms. A 1000 ms wait therefore runs at most about 62
     * frames, fewer when the frame work itself takes time.
     */
    static final int FRAME_DELAY = 16;

    /**
     * Only the auto zone config is loaded before commands. Reading stops at end of input, and
     * checked exceptions end main.
     */
    public static void main(String[] args) throws Exception {
        AutoZoneConfig.loadConfig();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without output.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // Trimming first keeps c[0] as the command word. Missing arguments throw
                // ArrayIndexOutOfBoundsException, which the catch reports.
                run(line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
        }
    }

    static void run(String[] c) throws InterruptedException {
        switch (c[0]) {
            case "open":
                // Every word other than "goback" prints "?". There is no "type" command here, so
                // it also falls to the final "?".
                if (c[1].equals("goback")) GoBackManager.showMenu();
                else System.out.println("?");
                break;
            case "pick": pick(Integer.parseInt(c[1])); break;
            case "wait":
                // "wait 100" runs frames until about 100 ms have passed. A value of 0 or less runs
                // none.
                long end = System.currentTimeMillis() + Long.parseLong(c[1]);
                while (System.currentTimeMillis() < end) {
                    AutoLogin.tick();
                    GoBackManager.checkAutoReturn();
                    ZoneHelper.update();
                    Thread.sleep(FRAME_DELAY);
                }
                break;
            case "map":
                // mapId takes the first number and zoneId the optional second. Both request flags
                // are cleared and the waypoints are emptied, so "gates" must follow "map".
                GameState.mapId = Integer.parseInt(c[1]);
                if (c.length > 2) GameState.zoneId = Integer.parseInt(c[2]);
                PlayerState.mapRequested = false;
                PlayerState.onlineMapRequested = false;
                GameState.waypoints = new Vector<>();
                break;
            case "gates":
                GameState.waypoints = new Vector<>();
                // Only the target id is read. Boxes lie on y 300..340 at x i*100..i*100+40, for
                // example 100..140 for the first and 200..240 for the second.
                for (int i = 1; i < c.length; i++) {
                    Waypoint wp = new Waypoint();
                    wp.targetMapId = Integer.parseInt(c[i]);
                    wp.x1 = i * 100;
                    wp.x2 = i * 100 + 40;
                    wp.y1 = 300;
                    wp.y2 = 340;
                    GameState.waypoints.addElement(wp);
                }
                break;
            case "npcs":
                MenuRegistry.menuEntries = new Vector<>();
                // This rebuilds MenuRegistry.menuEntries, with one MenuEntry per integer argument.
                for (int i = 1; i < c.length; i++) MenuRegistry.menuEntries.addElement(new MenuEntry(Integer.parseInt(c[i])));
                break;
            case "pos":
                PlayerState.get().posX = Integer.parseInt(c[1]);
                PlayerState.get().posY = Integer.parseInt(c[2]);
                break;
            case "hp": PlayerState.get().hp = Integer.parseInt(c[1]); break;
            // "normal" gives 1 and "special" gives 2. Anything else gives 0.
            case "capsule": PlayerState.get().capsule = c[1].equals("normal") ? 1 : c[1].equals("special") ? 2 : 0; break;
            case "capsulemaps":
                // With no arguments the array is empty rather than null.
                GameState.capsuleMaps = new int[c.length - 1];
                for (int i = 1; i < c.length; i++) GameState.capsuleMaps[i - 1] = Integer.parseInt(c[i]);
                break;
            case "servers":
                // The names are made up as "Server 1" to "Server n". A negative count throws
                // before ready is set.
                ServerList.servers = new Object[Integer.parseInt(c[1])];
                for (int i = 0; i < ServerList.servers.length; i++) ServerList.servers[i] = "Server " + (i + 1);
                ServerList.ready = true;
                break;
            case "connect":
                // This only completes a pending connection. Otherwise nothing happens.
                if (NetworkManager.getInstance().connecting) {
                    NetworkManager.getInstance().connecting = false;
                    NetworkManager.getInstance().connected = true;
                    System.out.println("[net] connected");
                }
                break;
            case "ingame":
                game.currentScreen = new GameScreen();
                PlayerState.getLocalPlayer().name = c[1];
                break;
            case "disconnect":
                NetworkManager.getInstance().disconnect();
                // currentScreen holds a screen object or the string "login".
                game.currentScreen = "login";
                break;
            case "account":
                // With no values the fields are cleared: no account is stored.
                AutoLogin.username = c.length > 2 ? c[1] : "";
                // Both fields test c.length > 2, so "account name" without a password clears the
                // name as well.
                AutoLogin.password = c.length > 2 ? c[2] : "";
                if (c.length > 3) AutoLogin.serverIndex = Integer.parseInt(c[3]);
                break;
            default:
                System.out.println("?");
        }
    }

    /** The player picks an item of the shown menu: 20211-20213 go to go back. */
    static void pick(int id) {
        boolean shown = false;
        // If no menu is shown, shown stays false and every id is rejected.
        if (game.menu.current != null) {
            for (Object o : game.menu.current) {
                if (((MenuItem) o).id == id) shown = true;
            }
        }
        // An id must be both in the shown menu and within 20211 to 20213, both ends included. For
        // example, a shown 20214 is still rejected, and there is no path through a dialog's OK.
        if (shown && id >= 20211 && id <= 20213) {
            GoBackManager.onMenuClick(id);
        } else {
            System.out.println("? no item " + id);
        }
    }
}
