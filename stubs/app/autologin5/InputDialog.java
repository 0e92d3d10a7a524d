// Stand-in for the game client's text input dialog.
package app.autologin5;

import h.main.MainCanvas;

public class InputDialog {
    public TextField textField;
    public MenuItem ok;

    public static class TextField {
        private String text = "";

        public void setText(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public void open(String prompt, MenuItem ok, int type) {
        System.out.println("[dialog] " + prompt.replace('\n', ' ') + " [" + ok.caption + " " + ok.id + "]");
        this.ok = ok;
        textField = new TextField();
        MainCanvas.dialog = this;
    }
}
