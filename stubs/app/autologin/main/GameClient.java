// Stand-in for the game client's main canvas.
package app.autologin.main;

import app.autologin.Menu;
import app.autologin.MenuItem;
import app.autologin.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class GameClient {
    public static Object screen;
    public static Object activeDialog;
    public static int idleTicks;
    public static String lastMessage;
    public static final MenuDisplay menuDisplay = new MenuDisplay();
    public static final Network network = new Network();
    private static final Object actionListener = new Object();

    public static class MenuDisplay {
        public Menu current;

        public void show(Menu menu) {
            current = menu;
            System.out.println("[menu] " + menu.title);
            for (Object o : menu) {
                MenuItem item = (MenuItem) o;
                System.out.println("  " + item.id + " " + item.caption.replace('\n', ' '));
            }
        }
    }

    public static class Network {
        public final List<String> sent = new ArrayList<>();

        public void requestLogin() {
            record("requestLogin");
            NetworkManager.get().connecting = true;
        }

        public void send(int command, Object data) {
            record("send " + command + " " + data);
        }

        private void record(String line) {
            System.out.println("[net] " + line);
            sent.add(line);
        }
    }

    public static void showMessage(String text) {
        lastMessage = text;
        System.out.println("[message] " + text);
    }

    public static void closeDialogs() {
        activeDialog = null;
        System.out.println("[client] closeDialogs");
    }

    public static void resetView() {
        System.out.println("[client] resetView");
    }

    public static Object getActionListener() {
        return actionListener;
    }
}
