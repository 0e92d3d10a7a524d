// Stand-in for the game client's packet sender.
package app.autologin5;

import java.util.ArrayList;
import java.util.List;

public class ClientActions {
    private static final ClientActions INSTANCE = new ClientActions();
    public static final List<String> sent = new ArrayList<>();

    public static ClientActions getInstance() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void sendRevive() { record("autoHeal"); }

    public void sendPing() { record("statusRequest"); }

    public void sendOption(int zone) { record("zoneChange " + zone); }

    public void sendStep() {
        PlayerState acc = PlayerState.getInstance();
        record("move " + acc.posX + " " + acc.posY);
    }

    public void selectNpc(int npcId) { record("npcTarget " + npcId); }

    public void sendNpcAction(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void confirmMove() { record("mapRequest"); }

    public void useCapsuleItem(int index) { record("capsuleUse " + index); }

    public void requestMapLoad() { record("offlineMapRequest"); }
}
