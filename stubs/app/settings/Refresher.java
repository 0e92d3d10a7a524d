// Stand-in for the game client's view refresh.
package app.settings;

public class Refresher {
    public static void refresh() {
        System.out.println("[client] refresh");
    }
}
