// Stand-in for the game client's packet sender.
package app.autologin6;

import java.util.ArrayList;
import java.util.List;

public class ActionSender {
    private static final ActionSender INSTANCE = new ActionSender();
    public static final List<String> sent = new ArrayList<>();

    public static ActionSender instance() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void sendRevive() { record("autoHeal"); }

    public void sendHeartbeat() { record("statusRequest"); }

    public void sendZone(int zone) { record("zoneChange " + zone); }

    public void sendPosition() {
        CurrentAccount acc = CurrentAccount.getInstance();
        record("move " + acc.posX + " " + acc.posY);
    }

    public void selectNpc(int npcId) { record("npcTarget " + npcId); }

    public void chooseNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void requestOnlineMap() { record("mapRequest"); }

    public void sendCapsuleMap(int index) { record("capsuleUse " + index); }

    public void requestOfflineMap() { record("offlineMapRequest"); }
}
