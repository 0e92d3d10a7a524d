// Stand-in for the game client's packet sender.
package app.autologin2;

import java.util.ArrayList;
import java.util.List;

public class ActionSender {
    private static final ActionSender INSTANCE = new ActionSender();
    public static final List<String> sent = new ArrayList<>();

    public static ActionSender getInstance() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void sendRevive() { record("autoHeal"); }

    public void sendSync() { record("statusRequest"); }

    public void sendZone(int zone) { record("zoneChange " + zone); }

    public void sendPosition() {
        PlayerState acc = PlayerState.getInstance();
        record("move " + acc.x + " " + acc.y);
    }

    public void sendNpcSelect(int npcId) { record("npcTarget " + npcId); }

    public void sendNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void sendConfirm() { record("mapRequest"); }

    public void useCapsuleMap(int index) { record("capsuleUse " + index); }

    public void sendOfflineRequest() { record("offlineMapRequest"); }
}
