// Stand-in for the game client's main canvas.
package app.autologin6.main;

import app.autologin6.MenuList;
import app.autologin6.MenuItem;
import app.autologin6.GameSession;

import java.util.ArrayList;
import java.util.List;

public class GameMain {
    public static Object screen;
    public static Object currentDialog;
    public static int loginStage;
    public static String lastMessage;
    public static final MenuHost menuList = new MenuHost();
    public static final Connector connector = new Connector();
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

    public static class Connector {
        public final List<String> sent = new ArrayList<>();

        public void connect() {
            record("connect");
            GameSession.get().closing = true;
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

    public static void openChat() {
        System.out.println("[client] openChat");
    }

    public static void closeChat() {
        System.out.println("[client] closeChat");
    }

    public static Object getListener() {
        return actionListener;
    }
}
