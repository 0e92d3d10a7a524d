// Stand-in for the game client's main canvas.
package d.main;

import app.settings.MenuList;
import app.settings.MenuItem;
import app.settings.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class Display {
    public static Object currentScreen;
    public static Object inputDialog;
    public static int loginStep;
    public static String lastMessage;
    public static final MenuPanel menuPanel = new MenuPanel();
    public static final LoginScreen loginScreen = new LoginScreen();
    private static final Object actionListener = new Object();

    public static class MenuPanel {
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

    public static class LoginScreen {
        public final List<String> sent = new ArrayList<>();

        public void doLogin() {
            record("doLogin");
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

    public static void showLoading() {
        System.out.println("[client] showLoading");
    }

    public static void hideLoading() {
        System.out.println("[client] hideLoading");
    }

    public static Object getMenuListener() {
        return actionListener;
    }
}
