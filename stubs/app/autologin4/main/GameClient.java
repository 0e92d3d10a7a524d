// Stand-in for the game client's main canvas.
package app.autologin4.main;

import app.autologin4.Menu;
import app.autologin4.MenuItem;
import app.autologin4.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class GameClient {
    public static Object screen;
    public static Object currentDialog;
    public static int loginStep;
    public static String lastMessage;
    public static final MenuPanel menuPanel = new MenuPanel();
    public static final Actions actions = new Actions();
    private static final Object actionListener = new Object();

    public static class MenuPanel {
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

    public static class Actions {
        public final List<String> sent = new ArrayList<>();

        public void refresh() {
            record("refresh");
            NetworkManager.getInstance().connecting = true;
        }

        public void perform(int command, Object data) {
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

    public static void log(String text) { showMessage(text); }

    public static void hideWindows() {
        currentDialog = null;
        System.out.println("[client] hideWindows");
    }

    public static void showWindows() {
        System.out.println("[client] showWindows");
    }

    public static Object getOkListener() {
        return actionListener;
    }
}
