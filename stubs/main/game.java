// Stand-in for the game client's main canvas.
package main;

import unnamed.MenuItem;
import unnamed.NetworkManager;
import unnamed.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class game {
    public static Object currentScreen;
    public static int loginStatus;
    public static String lastMessage;
    public static final Menu menu = new Menu();
    public static final Session session = new Session();

    public static class Menu {
        public PopupMenu current;

        public void show(PopupMenu popup) {
            current = popup;
            System.out.println("[menu] " + popup.title);
            for (Object o : popup) {
                MenuItem item = (MenuItem) o;
                System.out.println("  " + item.id + " " + item.caption.replace('\n', ' '));
            }
        }
    }

    public static class Session {
        public final List<String> sent = new ArrayList<>();

        /** Connects to the selected server. */
        public void reset() {
            record("reset");
            NetworkManager.getInstance().connecting = true;
        }

        public void sendPacket(int command, Object data) {
            record("sendPacket " + command + " " + data);
        }

        private void record(String line) {
            System.out.println("[net] " + line);
            sent.add(line);
        }
    }

    public static void addMessage(String text) {
        lastMessage = text;
        System.out.println("[message] " + text);
    }

    public static void show(String text) {
        addMessage(text);
    }

    public static void reset() {
        menu.current = null;
        System.out.println("[client] reset");
    }

    public static void refresh() {
        System.out.println("[client] refresh");
    }
}
