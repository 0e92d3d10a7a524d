// Stand-in for the game client's packet sender.
package app.autologin;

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

    public void sendAutoHeal() { record("autoHeal"); }

    public void sendStatusRequest() { record("statusRequest"); }

    public void sendZoneChange(int zone) { record("zoneChange " + zone); }

    public void sendMove() {
        AccountManager acc = AccountManager.getInstance();
        record("move " + acc.targetX + " " + acc.targetY);
    }

    public void sendNpcTarget(int npcId) { record("npcTarget " + npcId); }

    public void sendNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void sendMapRequest() { record("mapRequest"); }

    public void sendCapsuleUse(int index) { record("capsuleUse " + index); }

    public void sendOfflineMapRequest() { record("offlineMapRequest"); }
}
