// Stand-in for the game client's packet sender.
package app.autologin8;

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

    public void requestStatus() { record("statusRequest"); }

    public void sendValue(int zone) { record("zoneChange " + zone); }

    public void sendPosition() {
        AccountManager acc = AccountManager.getInstance();
        record("move " + acc.posX + " " + acc.posY);
    }

    public void openNpc(int npcId) { record("npcTarget " + npcId); }

    public void sendNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void confirm() { record("mapRequest"); }

    public void sendCapsule(int index) { record("capsuleUse " + index); }

    public void requestOfflineMap() { record("offlineMapRequest"); }
}
