// Stand-in for the game client's main canvas.
package app.autologin2.main;

import app.autologin2.Menu;
import app.autologin2.MenuItem;
import app.autologin2.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class GameCanvas {
    public static Object currentScreen;
    public static Object currentDialog;
    public static int sessionStep;
    public static String lastMessage;
    public static final MenuDisplay menuPanel = new MenuDisplay();
    public static final Network sender = new Network();
    private static final GameCanvas INSTANCE = new GameCanvas();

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

        public void sendLogin() {
            record("sendLogin");
            NetworkManager.getInstance().connecting = true;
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

    public static void closeMenus() {
        currentDialog = null;
        System.out.println("[client] closeMenus");
    }

    public static void repaintAll() {
        System.out.println("[client] repaintAll");
    }

    public static GameCanvas instance() {
        return INSTANCE;
    }
}
