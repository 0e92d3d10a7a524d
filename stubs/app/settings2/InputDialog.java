// Stand-in for the game client's text input dialog.
package app.settings2;

import app.settings2.main.Display;

public class InputDialog {
    public TextField textField;
    /** The same text field, under the other name the copy uses. */
    public TextField input;
    public MenuItem ok;

    public static class TextField {
        private String text = "";

        public void setText(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public void show(String prompt, MenuItem ok, int type) {
        System.out.println("[dialog] " + prompt.replace('\n', ' ') + " [" + ok.caption + " " + ok.id + "]");
        this.ok = ok;
        textField = new TextField();
        input = textField;
        Display.currentDialog = this;
    }
}
