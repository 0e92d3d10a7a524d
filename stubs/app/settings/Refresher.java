// Stand-in for the game client's view refresh.
package app.settings;

public class Refresher {
    public static int calls;

    public static void refresh() {
        calls++;
        System.out.println("[client] refresh");
    }
}
