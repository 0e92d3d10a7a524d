// Stand-in for the game client's main canvas.
package h.main;

import app.autologin5.MenuForm;
import app.autologin5.MenuItem;
import app.autologin5.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class MainCanvas {
    public static Object currentScreen;
    public static Object dialog;
    public static int loginStep;
    public static String lastMessage;
    public static final MenuView display = new MenuView();
    public static final SessionManager sessionManager = new SessionManager();
    private static final Object actionListener = new Object();

    public static class MenuView {
        public MenuForm current;

        public void show(MenuForm menu) {
            current = menu;
            System.out.println("[menu] " + menu.title);
            for (Object o : menu) {
                MenuItem item = (MenuItem) o;
                System.out.println("  " + item.id + " " + item.caption.replace('\n', ' '));
            }
        }
    }

    public static class SessionManager {
        public final List<String> sent = new ArrayList<>();

        public void clearPending() {
            record("clearPending");
            NetworkManager.getConnection().connecting = true;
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

    public static void showMap() {
        System.out.println("[client] showMap");
    }

    public static void refresh() {
        System.out.println("[client] refresh");
    }

    public static Object commandListener() {
        return actionListener;
    }
}
