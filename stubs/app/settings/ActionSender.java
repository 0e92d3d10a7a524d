// Stand-in for the game client's packet sender.
package app.settings;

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

    public void stopRevive() { record("autoHeal"); }

    public void sendRevive() { record("statusRequest"); }

    public void sendMapId(int zone) { record("zoneChange " + zone); }

    public void sendStep() {
        PlayerState acc = PlayerState.current();
        record("move " + acc.x + " " + acc.y);
    }

    public void selectNpc(int npcId) { record("npcTarget " + npcId); }

    public void sendNpcOption(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void sendConfirm() { record("mapRequest"); }

    public void useCapsule(int index) { record("capsuleUse " + index); }

    public void sendOfflineMap() { record("offlineMapRequest"); }
}
