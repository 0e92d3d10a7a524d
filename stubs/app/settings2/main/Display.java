// Stand-in for the game client's main canvas.
package app.settings2.main;

import app.settings2.NamedList;
import app.settings2.MenuItem;
import app.settings2.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class Display {
    public static Object currentScreen;
    public static Object currentDialog;
    public static int loginCounter;
    public static String lastMessage;
    public static final MenuHost menuView = new MenuHost();
    /** The same menu view, under the other name the copy uses. */
    public static final MenuHost menuScreen = menuView;
    public static final LoginScreen loginScreen = new LoginScreen();
    private static final Display INSTANCE = new Display();

    public static class MenuHost {
        public NamedList current;

        public void show(NamedList menu) {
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
            NetworkManager.getInstance().connecting = true;
        }

        public void doAction(int command, Object data) {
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

    public static void showNotice(String text) { showMessage(text); }

    public static void closeMenu() {
        currentDialog = null;
        System.out.println("[client] closeMenu");
    }

    public static void closePanel() {
        System.out.println("[client] closePanel");
    }

    public static Display getInstance() {
        return INSTANCE;
    }
}
