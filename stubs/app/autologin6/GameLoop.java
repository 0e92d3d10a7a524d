// Stand-in for the game client's view refresh.
package app.autologin6;

public class GameLoop {
    public static void reset() {
        System.out.println("[client] refresh");
    }
}
