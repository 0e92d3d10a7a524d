// Stand-in for the game client's frame timer.
package app.autologin8;

public class FrameTimer {
    public static int frameDelay = 16;

    public static void setDelay(int delay) {
        frameDelay = delay;
        System.out.println("[timer] frame delay " + delay);
    }
}
