// Stand-in for the game client's packet sender.
package app.autologin7;

import java.util.ArrayList;
import java.util.List;

public class ActionSender {
    private static final ActionSender INSTANCE = new ActionSender();
    public static final List<String> sent = new ArrayList<>();

    public static ActionSender get() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void sendRevive() { record("autoHeal"); }

    public void sendRecall() { record("statusRequest"); }

    public void sendValue(int zone) { record("zoneChange " + zone); }

    public void sendMove() {
        PlayerState acc = PlayerState.get();
        record("move " + acc.x + " " + acc.y);
    }

    public void selectNpc(int npcId) { record("npcTarget " + npcId); }

    public void clickNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void requestMap() { record("mapRequest"); }

    public void useCapsule(int index) { record("capsuleUse " + index); }

    public void requestOfflineMap() { record("offlineMapRequest"); }
}
