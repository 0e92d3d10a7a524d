// Stand-in for the game client's main canvas.
package app.autologin3.main;

import app.autologin3.Menu;
import app.autologin3.MenuItem;
import app.autologin3.Session;

import java.util.ArrayList;
import java.util.List;

public class GameClient {
    public static Object currentScreen;
    public static Object inputDialog;
    public static int loginCounter;
    public static String lastMessage;
    public static final MenuView menuView = new MenuView();
    public static final LoginScreen loginScreen = new LoginScreen();
    private static final Object actionListener = new Object();

    public static class MenuView {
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

    public static class LoginScreen {
        public final List<String> sent = new ArrayList<>();

        public void connect() {
            record("connect");
            Session.getInstance().connecting = true;
        }

        public void login(int command, Object data) {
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

    public static void closeOverlay() {
        inputDialog = null;
        System.out.println("[client] closeOverlay");
    }

    public static void openMenu() {
        System.out.println("[client] openMenu");
    }

    public static Object getHandler() {
        return actionListener;
    }
}
