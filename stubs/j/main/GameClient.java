// Stand-in for the game client's main canvas.
package j.main;

import app.autologin7.MenuList;
import app.autologin7.MenuItem;
import app.autologin7.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class GameClient {
    public static Object currentScreen;
    public static Object currentDialog;
    public static int loginWaitTicks;
    public static String lastMessage;
    public static final MenuHost menuHost = new MenuHost();
    public static final LoginController loginController = new LoginController();
    private static final Object actionListener = new Object();

    public static class MenuHost {
        public MenuList current;

        public void show(MenuList menu) {
            current = menu;
            System.out.println("[menu] " + menu.title);
            for (Object o : menu) {
                MenuItem item = (MenuItem) o;
                System.out.println("  " + item.id + " " + item.caption.replace('\n', ' '));
            }
        }
    }

    public static class LoginController {
        public final List<String> sent = new ArrayList<>();

        public void connect() {
            record("connect");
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

    public static void closeMenu() {
        System.out.println("[client] closeMenu");
    }

    public static void closeDialogs() {
        currentDialog = null;
        System.out.println("[client] closeDialogs");
    }

    public static Object getConfirmListener() {
        return actionListener;
    }
}
