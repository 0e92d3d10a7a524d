// Stand-in for the game client's main canvas.
package app.autologin8.main;

import app.autologin8.Menu;
import app.autologin8.MenuItem;
import app.autologin8.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class GameClient {
    public static Object screen;
    public static Object inputDialog;
    public static int pendingState;
    public static String lastMessage;
    public static final MenuDisplay menuPanel = new MenuDisplay();
    public static final Network packetSender = new Network();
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

        public void flush() {
            record("flush");
            ConnectionManager.getInstance().closed = true;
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

    public static void showLoading() {
        System.out.println("[client] showLoading");
    }

    public static void closeMenu() {
        System.out.println("[client] closeMenu");
    }

    public static Object actionListener() {
        return actionListener;
    }
}
