// Stand-in for the game client's view refresh.
package app.settings2;

public class ConfigRefresher {
    public static void refresh() {
        System.out.println("[client] refresh");
    }
}
