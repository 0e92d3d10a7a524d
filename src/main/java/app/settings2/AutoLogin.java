/*
 * Drives an automatic reconnect-and-login cycle as a state machine that advances on each tick()
 * call. State 0 watches for the game screen being lost. State 1 stores credentials, picks the
 * server and connects. State 2 waits for the connection, state 3 waits briefly before triggering
 * the login action, and state 4 waits for the game screen. Every failure goes through
 * onLoginFailed to the 25 s retry state 6 and then back to 1. A server change passes through state
 * 8 first. All state is static and shared, and setEnabled, onLoginSuccess, cinitclone and clears
 * reset it from outside the loop.
 */
package app.settings2;

import app.settings2.main.Display;

public class AutoLogin {

    /**
     * When false, tick returns at once, so the whole cycle is paused.
     */
    public static boolean enabled;
    // 0 watching, 1 start, 2 connecting, 3 wait before login, 4 wait for game screen, 6 retry delay, 8 server switch delay
    public static int state;

    public static String account;
    public static String password;
    /**
     * One-based server choice: 3 selects list index 2, and zero or a negative value keeps the
     * current selection.
     */
    public static int serverIndex;

    /**
     * Failures since the last reset; a nonzero count makes the next connect close the old socket
     * first and lengthens the pre-login wait from 1 s to 2 s.
     */
    private static int failCount;
    /**
     * Absolute millisecond time that states 3, 4, 6 and 8 compare against the clock.
     */
    private static long deadline;
    /**
     * Stamped by canAttemptNow; checkConnected also measures its 30 s timeout from it.
     */
    private static long lastAttemptTime;
    /**
     * Whole seconds left, truncated toward zero: 2,499 ms gives 2. It is written in states 3, 4
     * and 6.
     */
    public static int countdownSeconds;
    /**
     * True from a connect call until the connection is up, a failure occurs or a disconnect
     * happens; it gates the timeout in checkConnected.
     */
    private static boolean loggingIn;
    /**
     * Stops prefs being rewritten on every tick, and is cleared at each new cycle so that cycle
     * saves again.
     */
    private static boolean credentialsSaved;
    /**
     * Set once any connect is started and cleared only by the reset methods. It lets state 0 fire
     * without a player name and makes a server switch close the socket first.
     */
    private static boolean loginReady;

    static {
        Static.regClass(75);
        // Static defaults come from cinitclone, so the class starts enabled in state 0.
        cinitclone();
    }

    /**
     * Turning off drops any open or pending connection. Turning on jumps straight to state 1,
     * skipping the disconnect watch.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        
        if (!value) {
            disconnectClient();
            state = 0;
            credentialsSaved = false; 
        } else {
            state = 1;
            credentialsSaved = false; 
        }
        
        failCount = 0;
        
        if (GameScreen.infoBox != null) {
            GameScreen.infoBox.showInfo(
                "Auto Login: " + (enabled ? "Bật" : "Tắt"), 0
            );
        }
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void onLoginSuccess() {
        // Back to the disconnect watch. Resets and logs only when an attempt was pending.
        state = 0;
        if (failCount != 0 || loggingIn || credentialsSaved) {
            failCount = 0;
            deadline = 0;
            loggingIn = false;
            lastAttemptTime = 0;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    /**
     * Each failure drops the connection, then state 6 waits 25 s before returning to state 1.
     */
    private static void onLoginFailed() {
        disconnectClient();

        deadline = System.currentTimeMillis() + 25_000L;
        state = 6;
        failCount++;
        credentialsSaved = false; 

        System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
    }

    public static void tick() {
        if (!enabled) return;

        // While already in game, states 1 to 4 end here and go back to the disconnect watch.
        // States 6 and 8 are outside this range, so their timers still run.
        if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        switch (state) {
            case 0: handleDisconnect(); break;
            case 1: startLogin(); break;
            case 2: checkConnected(); break;
            case 3: waitBeforeLogin(); break;
            case 4: waitAfterLogin(); break;
            case 6: waitRetry(); break;
            case 8: waitServerSwitch(); break;
        }
    }

    /**
     * Fires only when credentials exist, a connect was started before or a named player exists,
     * and the current screen is not the game screen.
     */
    private static void handleDisconnect() {
        if (hasCredentials() && (loginReady || 
            (PlayerState.getPlayer() != null && 
             PlayerState.getPlayer().name != null && 
             !PlayerState.getPlayer().name.equals("")))
           ) {
            if (!(Display.currentScreen instanceof GameScreen)) {
                state = 1;
                failCount = 0;
                loggingIn = false;
                credentialsSaved = false; 
                System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
            }
        }
    }

    private static void startLogin() {
        if (!ServerList.loaded) return;

        if (!hasCredentials()) {
            Display.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = 0;
            return;
        }

        if (serverIndex > 0) {
            // For example, serverIndex 1 maps to list entry 0.
            int index = serverIndex - 1;

            if (index < 0 || ServerList.servers == null || index >= ServerList.servers.length) {
                Display.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = 0;
                return;
            }

            // Switching servers persists the choice under "svselect" and connects. It then waits
            // 1.5 s in state 8, which connects again through the rate limit.
            if (ServerList.selectedIndex != index) {
                if (loginReady || failCount > 0) {
                    disconnectClient();
                }

                if (!credentialsSaved) {
                    saveCredentials();
                }

                Prefs.saveInt("svselect", index);
                ServerList.selectedIndex = index;

                Display.loginScreen.connect();
                deadline = System.currentTimeMillis() + 1_500L;
                state = 8;
                return;
            }
        }

        // An open connection skips connecting and goes straight to the 1 s pre-login wait.
        if (NetworkManager.getInstance().isConnected()) {
            if (!credentialsSaved) {
                saveCredentials();
            }

            deadline = System.currentTimeMillis() + 1_000L;
            state = 3;
            return;
        }

        if (!credentialsSaved) {
            saveCredentials();
        }

        // When the one-per-second limit refuses, state stays 1 and the next tick tries again.
        if (canAttemptNow()) {
            loginReady = true; 

            if (failCount > 0) {
                disconnectClient();
            }

            Display.loginScreen.connect();

            loggingIn = true;
            state = 2;
        }
    }

    private static void checkConnected() {
        if (NetworkManager.getInstance().isConnected()) {
            deadline = System.currentTimeMillis() + (failCount == 0 ? 1_000L : 2_000L);
            loggingIn = false;
            state = 3;
            return;
        }

        // With an attempt pending and nothing connecting, failure comes 30 s after
        // lastAttemptTime. With nothing pending, a loaded server list sends the cycle back to
        // state 1.
        if (!NetworkManager.getInstance().connecting && loggingIn) {
            if (System.currentTimeMillis() - lastAttemptTime > 30_000L) {
                onLoginFailed();
                loggingIn = false;
            }
        } else if (!NetworkManager.getInstance().connecting && ServerList.loaded) {
            state = 1;
        }
    }

    private static void waitBeforeLogin() {
        long timeLeft = deadline - System.currentTimeMillis();
        countdownSeconds = (int) (timeLeft / 1000L);

        // A dropped connection counts as a failure before the delay is even checked.
        if (!NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
            return;
        }

        if (timeLeft > 0) return;

        if (!credentialsSaved) {
            saveCredentials();
        }

        // On the deadline it asks the login screen to act and allows 12 s for the game screen to
        // appear; any exception counts as a failure.
        try {
            Display.loginScreen.doAction(3, null);
            Display.loginCounter = 0;

            deadline = System.currentTimeMillis() + 12_000L;
            state = 4;
        } catch (Exception e) {
            onLoginFailed();
            e.printStackTrace();
        }
    }

    private static void waitAfterLogin() {
        long timeLeft = deadline - System.currentTimeMillis();
        countdownSeconds = (int) (timeLeft / 1000L);

        if (isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        // Fails on the 12 s expiry or on a dropped connection, whichever comes first.
        if (timeLeft <= 0 || !NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
        }
    }

    private static void waitRetry() {
        long timeLeft = deadline - System.currentTimeMillis();
        countdownSeconds = (int) (timeLeft / 1000L);

        if (timeLeft <= 0) {
            state = 1;
        }
    }

    private static void waitServerSwitch() {
        long timeLeft = deadline - System.currentTimeMillis();

        if (timeLeft > 0) return;

        // After the 1.5 s wait it still needs a loaded list and the rate limit, and it rechecks on
        // later ticks until both pass.
        if (!ServerList.loaded || !canAttemptNow()) return;

        loginReady = true; 

        if (failCount > 0) {
            disconnectClient();
        }

        Display.loginScreen.connect();

        loggingIn = true;
        state = 2;
    }

    /**
     * All four must hold: game screen shown, connected, and a player with a non-empty name.
     */
    private static boolean isLoggedIn() {
        return (Display.currentScreen instanceof GameScreen) &&
            NetworkManager.getInstance().isConnected() &&
            PlayerState.getPlayer() != null &&
            PlayerState.getPlayer().name != null &&
            !PlayerState.getPlayer().name.equals("");
    }

    /**
     * The fields take priority, and prefs "acc" and "pass" are the fallback; whitespace-only
     * values count as missing.
     */
    private static boolean hasCredentials() {
        if (account != null && !account.trim().equals("") && 
            password != null && !password.trim().equals("")) {
            return true;
        }

        String savedAcc = Prefs.loadString("acc");
        String savedPass = Prefs.loadString("pass");
        
        return savedAcc != null && !savedAcc.trim().equals("") && 
               savedPass != null && !savedPass.trim().equals("");
    }

    /**
     * Writes only non-blank fields, so a blank field leaves its saved value unchanged; a write
     * failure leaves the flag false so the next call retries.
     */
    private static void saveCredentials() {
        if (!hasCredentials()) return;
        
        try {
            if (account != null && !account.trim().equals("")) {
                Prefs.saveString("acc", account);
            }
            if (password != null && !password.trim().equals("")) {
                Prefs.saveString("pass", password);
            }
            credentialsSaved = true; 
        } catch (Exception e) {
            credentialsSaved = false; 
            e.printStackTrace();
        }
    }

    /**
     * Has a side effect: with the last attempt at 10,000, now 10,600 is refused, and now 11,000
     * passes and restamps lastAttemptTime.
     */
    private static boolean canAttemptNow() {
        long now = System.currentTimeMillis();
        long minDelay = 1_000L;

        if (now - lastAttemptTime < minDelay) {
            return false;
        }

        lastAttemptTime = now;
        return true;
    }

    /**
     * Closes only if connected or connecting, but always clears loggingIn; exceptions are printed,
     * not thrown.
     */
    private static void disconnectClient() {
        try {
            if (NetworkManager.getInstance() != null && 
                (NetworkManager.getInstance().isConnected() || 
                 NetworkManager.getInstance().connecting)) {
                NetworkManager.getInstance().close();
                NetworkManager.getInstance().active = false;
                NetworkManager.getInstance().connecting = false;
            }
            loggingIn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults: enabled, empty credentials, and serverIndex -1, which keeps the current server.
     */
    public static void cinitclone() {
        enabled = true;
        state = 0;
        account = "";
        password = "";
        serverIndex = -1;
        failCount = 0;
        deadline = 0;
        lastAttemptTime = 0;
        countdownSeconds = 0;
        loggingIn = false;
        credentialsSaved = false;
        loginReady = false;
    }

    /**
     * Full stop: disabled, null credentials so only prefs can supply them, and serverIndex 0,
     * which also leaves the server unchanged.
     */
    public static void clears() {
        enabled = false;
        state = 0;
        account = null;
        password = null;
        serverIndex = 0;
        failCount = 0;
        deadline = 0;
        lastAttemptTime = 0;
        countdownSeconds = 0;
        loggingIn = false;
        credentialsSaved = false;
        loginReady = false;
    }
}
