// Stand-in for the game client's view refresh.
package app.settings2;

public class ConfigRefresher {
    public static int calls;

    public static void refresh() {
        calls++;
        System.out.println("[client] refresh");
    }
}
