// Stand-in for the game client's text input dialog.
package app.autologin4;


public class InputDialog {
    public InputField inputField;
    public MenuItem ok;

    public static class InputField {
        private String text = "";

        public void setText(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public void open(String prompt, MenuItem ok, int type) {
        System.out.println("[dialog] " + prompt.replace('\n', ' ') + " [" + ok.caption + " " + ok.id + "]");
        this.ok = ok;
        inputField = new InputField();
        app.autologin4.main.GameClient.currentDialog = this;
    }
}
