// Stand-in for the game client's frame timer.
package app.settings2;

public class FrameTimer {
    public static int frameDelay = 16;

    public static void setFrameDelay(int delay) {
        frameDelay = delay;
        System.out.println("[timer] frame delay " + delay);
    }
}
