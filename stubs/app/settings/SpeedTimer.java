// Stand-in for the game client's frame timer.
package app.settings;

public class SpeedTimer {
    public static int frameDelay = 16;

    public static void setSpeed(int delay) {
        frameDelay = delay;
        System.out.println("[timer] frame delay " + delay);
    }
}
