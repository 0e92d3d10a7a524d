// Stand-in for the game client's text input dialog.
package app.autologin7;

import j.main.GameClient;

public class InputDialog {
    public Input input;
    public MenuItem ok;

    public static class Input {
        private String text = "";

        public void setText(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public void show(String prompt, MenuItem ok, int type) {
        System.out.println("[dialog] " + prompt.replace('\n', ' ') + " [" + ok.caption + " " + ok.id + "]");
        this.ok = ok;
        input = new Input();
        GameClient.currentDialog = this;
    }
}
