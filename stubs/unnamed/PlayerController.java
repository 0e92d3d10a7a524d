// Stand-in for the game client's packet sender.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {
    private static final PlayerController INSTANCE = new PlayerController();
    public static final List<String> sent = new ArrayList<>();

    public static PlayerController instance() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void sendRevive() { record("revive"); }

    public void sendReturnRequest() { record("returnRequest"); }

    public void setZone(int zone) { record("setZone " + zone); }

    public void sendMove() {
        PlayerState p = PlayerState.get();
        record("move " + p.posX + " " + p.posY);
    }

    public void openNpcMenu(int npcId) { record("openNpcMenu " + npcId); }

    public void sendMenuClick(short npcId, byte index) { record("menuClick " + npcId + " " + index); }

    public void sendAction() { record("action"); }

    public void useCapsule(int index) { record("useCapsule " + index); }

    public void sendOfflineRequest() { record("offlineRequest"); }
}
