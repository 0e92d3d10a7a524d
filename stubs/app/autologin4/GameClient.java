// Stand-in for the game client's packet sender.
package app.autologin4;

import java.util.ArrayList;
import java.util.List;

public class GameClient {
    private static final GameClient INSTANCE = new GameClient();
    public static final List<String> sent = new ArrayList<>();

    public static GameClient getInstance() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void cancelSelection() { record("autoHeal"); }

    public void requestMenu() { record("statusRequest"); }

    public void sendZone(int zone) { record("zoneChange " + zone); }

    public void sendMove() {
        PlayerState acc = PlayerState.getInstance();
        record("move " + acc.x + " " + acc.y);
    }

    public void selectNpc(int npcId) { record("npcTarget " + npcId); }

    public void sendNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void requestOnlineMap() { record("mapRequest"); }

    public void sendCapsuleUse(int index) { record("capsuleUse " + index); }

    public void requestOfflineMap() { record("offlineMapRequest"); }
}
