// Stand-in for the game client's view refresh.
package app.autologin;

public class SpeedRefresher {
    public static void refresh() {
        System.out.println("[client] refresh");
    }
}
