// Stand-in for the game client's packet sender.
package app.autologin3;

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

    public void reviveGem() { record("autoHeal"); }

    public void requestMap() { record("statusRequest"); }

    public void sendValue(int zone) { record("zoneChange " + zone); }

    public void sendMove() {
        AccountManager acc = AccountManager.instance();
        record("move " + acc.posX + " " + acc.posY);
    }

    public void selectNpc(int npcId) { record("npcTarget " + npcId); }

    public void selectNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void confirm() { record("mapRequest"); }

    public void sendMapGroup(int index) { record("capsuleUse " + index); }

    public void requestOffline() { record("offlineMapRequest"); }
}
