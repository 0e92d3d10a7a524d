// Stand-in for the game client's text input dialog.
package app.settings;

import d.main.Display;

public class InputDialog {
    public InputField inputField;
    public MenuItem ok;

    public static class InputField {
        private String text = "";

        public void setText(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public void show(String prompt, MenuItem ok, int type) {
        System.out.println("[dialog] " + prompt.replace('\n', ' ') + " [" + ok.caption + " " + ok.id + "]");
        this.ok = ok;
        inputField = new InputField();
        Display.inputDialog = this;
    }
}
