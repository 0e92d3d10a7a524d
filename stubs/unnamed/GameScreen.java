// Stand-in for the game client's in-game screen.
package unnamed;

public class GameScreen {
    public static final ChatBox chatBox = new ChatBox();

    public static class ChatBox {
        public void addMessage(String text, int type) {
            System.out.println("[chat] " + text);
        }
    }
}
