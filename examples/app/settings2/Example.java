/*
 * Feeds a line-based script from standard input into the client. Each command is echoed with "> "
 * and run splits it into a word and its arguments. Most commands overwrite static state on
 * GameState, PlayerState, GameScreen, ServerList, NetworkManager or AutoLogin. "open" and "pick"
 * reach the menus, with pick choosing SettingsMenu or XmapController by id range. "wait" is the
 * frame loop, calling AutoLogin.tick, GobackMenu.maintain and XmapController.update in order each
 * frame. A RuntimeException from any command is printed with "? " and the next line is read.
 */
package app.settings2;

import app.settings2.main.Display;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The host's part for this copy: loads the settings at start, then reads commands from standard
 * input, one a line (see README).
 */
public class Example {
    /**
     * Settings and zone config are loaded once, before the first command. The loop ends at end of
     * input, and checked exceptions stop the program.
     */
    public static void main(String[] args) throws Exception {
        SettingsMenu.loadSettings();
        AutoZoneConfig.loadConfig();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and # lines are dropped before being echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // After trimming, c[0] is always the command word. An absent argument throws
                // ArrayIndexOutOfBoundsException, which the catch below reports.
                run(line.split("\\s+"));
            } catch (RuntimeException e) {
                // Parse errors and other runtime failures in a command are printed here, and the
                // script goes on.
                System.out.println("? " + e);
            }
        }
    }

    static void run(String[] c) throws InterruptedException {
        switch (c[0]) {
            case "open":
                switch (c[1]) {
                    case "xmap": XmapController.showMenu(); break;
                    case "settings": SettingsMenu.showSettingsMenu(); break;
                    case "goback": GobackMenu.showMenu(); break;
                    default: System.out.println("?");
                }
                break;
            case "pick": pick(Integer.parseInt(c[1])); break;
            case "type":
                // The text field gets the remaining words joined by single spaces, or empty when
                // there are none. The dialog's OK must still be picked.
                if (Display.currentDialog instanceof InputDialog) {
                    ((InputDialog) Display.currentDialog).textField.setText(c.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(c, 1, c.length)) : "");
                } else {
                    System.out.println("? no dialog");
                }
                break;
            case "wait":
                // For example, "wait 300" runs frames until about 300 ms have passed. Zero or a
                // negative value runs no frame.
                long end = System.currentTimeMillis() + Long.parseLong(c[1]);
                while (System.currentTimeMillis() < end) {
                    AutoLogin.tick();
                    GobackMenu.maintain();
                    XmapController.update();
                    // The sleep is at least 1 ms. A delay of 0 would loop without pausing, and a
                    // negative one would make Thread.sleep throw.
                    Thread.sleep(Math.max(1, FrameTimer.frameDelay));
                }
                break;
            case "map":
                // Changing map clears both map flags and empties the gates. "gates" therefore has
                // to come after "map" to last.
                GameState.currentMapId = Integer.parseInt(c[1]);
                if (c.length > 2) GameState.currentZoneId = Integer.parseInt(c[2]);
                PlayerState.isLoadingMap = false;
                PlayerState.isChangingMap = false;
                GameState.gates = new Vector<>();
                break;
            case "gates":
                GameState.gates = new Vector<>();
                // Each argument is one gate's target map. The box is fixed at y 300..340 and x
                // i*100..i*100+40, for example 100..140 for the first and 200..240 for the second.
                for (int i = 1; i < c.length; i++) {
                    Waypoint wp = new Waypoint();
                    wp.targetMapId = Integer.parseInt(c[i]);
                    wp.minX = i * 100;
                    wp.maxX = i * 100 + 40;
                    wp.minY = 300;
                    wp.maxY = 340;
                    GameState.gates.addElement(wp);
                }
                break;
            case "npcs":
                GameScreen.npcs = new Vector<>();
                // npcs is replaced, with one Entity per integer argument.
                for (int i = 1; i < c.length; i++) GameScreen.npcs.addElement(new Entity(Integer.parseInt(c[i])));
                break;
            case "pos":
                PlayerState.getInstance().x = Integer.parseInt(c[1]);
                PlayerState.getInstance().y = Integer.parseInt(c[2]);
                break;
            case "hp": PlayerState.getInstance().hp = Integer.parseInt(c[1]); break;
            // "normal" gives 1 and "special" gives 2. Any other word gives 0.
            case "capsule": PlayerState.getInstance().capsule = c[1].equals("normal") ? 1 : c[1].equals("special") ? 2 : 0; break;
            case "capsulemaps":
                // With no arguments capsuleMaps becomes an empty array.
                GameState.capsuleMaps = new int[c.length - 1];
                for (int i = 1; i < c.length; i++) GameState.capsuleMaps[i - 1] = Integer.parseInt(c[i]);
                break;
            case "servers":
                // The names are built as "Server 1" to "Server n". A negative count throws
                // NegativeArraySizeException before loaded is set.
                ServerList.servers = new Object[Integer.parseInt(c[1])];
                for (int i = 0; i < ServerList.servers.length; i++) ServerList.servers[i] = "Server " + (i + 1);
                ServerList.loaded = true;
                break;
            case "connect":
                // This acts only on a pending connection. When connecting is false, nothing is
                // changed or printed.
                if (NetworkManager.getInstance().connecting) {
                    NetworkManager.getInstance().connecting = false;
                    NetworkManager.getInstance().connected = true;
                    System.out.println("[net] connected");
                }
                break;
            case "ingame":
                Display.currentScreen = new GameScreen();
                // The name is set through getPlayer, while "pos", "hp" and "capsule" go through
                // getInstance.
                PlayerState.getPlayer().name = c[1];
                break;
            case "disconnect":
                NetworkManager.getInstance().close();
                // currentScreen holds either a screen object or the string "login".
                Display.currentScreen = "login";
                break;
            case "account":
                AutoLogin.account = c[1];
                AutoLogin.password = c[2];
                // serverIndex changes only when a fourth word is given.
                if (c.length > 3) AutoLogin.serverIndex = Integer.parseInt(c[3]);
                break;
            default:
                System.out.println("?");
        }
    }

    /** The player picks an item of the shown menu, or the OK of the open dialog. */
    static void pick(int id) {
        MenuItem item = null;
        // The dialog's OK is chosen first when its id matches, and the menu is not searched.
        if (Display.currentDialog instanceof InputDialog && ((InputDialog) Display.currentDialog).ok.id == id) {
            item = ((InputDialog) Display.currentDialog).ok;
        } else if (Display.menuView.current != null) {
            for (Object o : Display.menuView.current) {
                // With duplicate ids, the last matching item is kept.
                if (((MenuItem) o).id == id) item = (MenuItem) o;
            }
        }
        if (item == null) {
            System.out.println("? no item " + id);
        } else if (id >= 20000 && id < 30000) {
            SettingsMenu.handleCommand(id, item);
        } else if (id >= 30000 && id < 50000) {
            XmapController.handleMenuAction(id, item.data);
        } else {
            System.out.println("?");
        }
    }
}
