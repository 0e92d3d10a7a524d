/*
 * Runs automatic reconnect and login as a polled state machine. tick is called repeatedly and
 * dispatches on the static state field. Each handler compares a stored deadline with
 * System.currentTimeMillis and then moves state forward. All fields are static and shared, so the
 * timers, failCount and the loggingIn, credentialsSaved and pendingConnect flags carry over from
 * one handler to the next. Every failure passes through onLoginFailed into a 25 s retry delay.
 * Success through onLoginSuccess returns to watching for a lost connection.
 */
package app.autologin8;

import app.autologin8.main.GameClient;

public class AutoLogin {
    public static boolean enabled;
    public static int state;
    public static String username, password;
    public static int serverIndex;

    private static int failCount;
    /**
     * deadline is an absolute millisecond timestamp for whichever timed state is active.
     * lastAttempt records the last attempt that canAttemptNow approved, and checkConnected
     * measures its 30 s timeout from it.
     */
    private static long deadline, lastAttempt;
    /**
     * Holds whole seconds left, which integer division truncates toward zero: 1650 ms gives 1, and
     * -300 ms gives 0.
     */
    public static int secondsLeft;
    /**
     * pendingConnect is only ever set true by an attempt, and then lets checkDisconnect restart
     * even when the session has no username.
     */
    private static boolean loggingIn, credentialsSaved, pendingConnect;

    static {
        Static.regClass(75);
        // Leaves auto login enabled, in state 0, with serverIndex -1 so that no server switch
        // happens.
        cinitclone();
    }

    // Toggle chính
    public static void setEnabled(boolean enabled) {
        AutoLogin.enabled = enabled;

        if (!enabled) {
            // A live session is left alone when disabling. Otherwise a half-open connection is
            // dropped.
            if (!isLoggedIn())
                resetConnection();
            state = 0;
            credentialsSaved = false;
        } else {
            // Enabling jumps straight to state 1, so the next tick starts a login instead of
            // waiting for a disconnect.
            state = 1;
            credentialsSaved = false;
        }
        failCount = 0;

        if (GameWorld.screen != null) {
            GameWorld.screen.addMessage("Auto Login: " + (enabled ? "Bật" : "Tắt"), 0);
        }
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // Login success
    public static void onLoginSuccess() {
        // Back to the disconnect watch. Clears and prints only when an attempt left something to
        // clear.
        state = 0;
        // If nothing is pending, as on the first tick after a normal manual login, only state is
        // reset and nothing is printed.
        if (failCount != 0 || loggingIn || credentialsSaved) {
            failCount = 0;
            deadline = 0;
            loggingIn = false;
            lastAttempt = 0;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    // Login fail
    private static void onLoginFailed() {
        // The connection is dropped first, so the retry starts clean. failCount then lengthens the
        // later countdown in checkConnected and makes later attempts reset again.
        resetConnection();
        deadline = System.currentTimeMillis() + 25000;
        state = 6;
        failCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
    }

    // Main tick
    public static void tick() {
        if (!enabled) return;

        // In states 1-4, being in GameWorld with a live session ends the attempt and returns to
        // the disconnect watch. States 6 and 8 always run their timers.
        if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        switch (state) {
            case 0: checkDisconnect(); break;
            case 1: processLogin(); break;
            case 2: checkConnected(); break;
            case 3: handleWaitCountdown(); break;
            case 4: handleLoginResult(); break;
            case 6: handleDelay(); break;
            case 8: handleServerSelectWait(); break;
        }
    }

    private static void checkDisconnect() {
        if (!hasCredentials()) return;

        // Starts when an earlier attempt left pendingConnect set, or when a session with a
        // non-empty username exists, but only while the screen is not GameWorld.
        boolean shouldStart = pendingConnect ||
                (SessionManager.getConnection() != null &&
                        SessionManager.getConnection().username != null &&
                        !SessionManager.getConnection().username.equals(""));

        if (shouldStart && !(GameClient.screen instanceof GameWorld)) {
            state = 1;
            failCount = 0;
            loggingIn = false;
            credentialsSaved = false;
            System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
        }
    }

    // Xử lý login chính
    private static void processLogin() {
        // This waits silently, tick after tick, until the server list has loaded.
        if (!ServerList.hasServers) return;

        if (!hasCredentials()) {
            GameClient.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = 0;
            return;
        }

        // Xử lý server selection
        if (serverIndex > 0) {
            // serverIndex is 1-based. For example, 3 selects slot 2 and needs at least three
            // servers. A value of 0 or below skips switching entirely.
            int targetIndex = serverIndex - 1;
            if (targetIndex < 0 || ServerList.servers == null || targetIndex >= ServerList.servers.length) {
                GameClient.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = 0;
                return;
            }

            if (ServerList.selectedIndex != targetIndex) {
                // Connections left from an earlier attempt are dropped before switching servers.
                if (pendingConnect || failCount > 0) resetConnection();
                if (!credentialsSaved) saveCredentials();

                Settings.setInt("svselect", targetIndex);
                ServerList.selectedIndex = targetIndex;
                GameClient.packetSender.flush();
                // After switching servers, wait 1.5 s in state 8, which connects again only if no
                // connection is pending or made.
                deadline = System.currentTimeMillis() + 1500;
                state = 8;
                return;
            }
        }

        // An existing connection skips state 2 and goes straight to a 1 s countdown.
        if (ConnectionManager.getInstance().isConnected()) {
            if (!credentialsSaved) saveCredentials();
            deadline = System.currentTimeMillis() + 1000;
            state = 3;
        } else {
            if (!credentialsSaved) saveCredentials();

            // Throttled to one attempt per second. If refused, state stays 1 and the next tick
            // tries again.
            if (canAttemptNow()) {
                pendingConnect = true;
                if (failCount > 0) resetConnection();
                GameClient.packetSender.flush();
                loggingIn = true;
                state = 2;
            }
        }
    }

    private static void checkConnected() {
        if (ConnectionManager.getInstance().isConnected()) {
            // The first try waits 1 s before sending, and tries after failures wait 2 s.
            deadline = System.currentTimeMillis() + (failCount == 0 ? 1000 : 2000);
            loggingIn = false;
            state = 3;
        } else if (!ConnectionManager.getInstance().closed && loggingIn) {
            if (System.currentTimeMillis() - lastAttempt > 30000) {
                onLoginFailed();
                loggingIn = false;
            }
        } else if (!ConnectionManager.getInstance().closed && ServerList.hasServers) {
            state = 1;
        }
    }

    // Đếm ngược login
    private static void handleWaitCountdown() {
        long now = System.currentTimeMillis();
        long remaining = deadline - now;
        secondsLeft = (int)(remaining / 1000);

        // A dropped connection during the countdown counts as a failure before any packet is sent.
        if (!ConnectionManager.getInstance().isConnected()) {
            onLoginFailed();
        } else if (remaining <= 0) {
            if (!credentialsSaved) saveCredentials();

            try {
                // Packet 3 is sent with a null payload. The result is then awaited for up to 12 s
                // in state 4.
                GameClient.packetSender.send(3, null);
                GameClient.pendingState = 0;
                deadline = System.currentTimeMillis() + 12000;
                state = 4;
            } catch (Exception e) {
                onLoginFailed();
                e.printStackTrace();
            }
        }
    }

    private static void handleLoginResult() {
        long now = System.currentTimeMillis();
        long remaining = deadline - now;
        secondsLeft = (int)(remaining / 1000);

        if (isLoggedIn()) {
            onLoginSuccess();
        } else if (remaining <= 0 || !ConnectionManager.getInstance().isConnected()) {
            onLoginFailed();
        }
    }

    private static void handleDelay() {
        long now = System.currentTimeMillis();
        long remaining = deadline - now;
        secondsLeft = (int)(remaining / 1000);

        // The retry deadline of 25 s comes from onLoginFailed.
        if (remaining <= 0) state = 1;
    }

    private static void handleServerSelectWait() {
        long now = System.currentTimeMillis();
        if (deadline - now <= 0) {
            if (ServerList.hasServers && canAttemptNow()) {
                pendingConnect = true;
                if (failCount > 0) resetConnection();
                // Flushes only when there is neither a closed nor a live connection, so an
                // existing one is not disturbed.
                if (!ConnectionManager.getInstance().closed && !ConnectionManager.getInstance().isConnected()) GameClient.packetSender.flush();
                loggingIn = true;
                state = 2;
            }
        }
    }

    private static boolean isLoggedIn() {
        // Logged in means all of these hold: GameWorld is showing, the connection is up, and the
        // session has a non-empty username.
        return GameClient.screen instanceof GameWorld &&
                ConnectionManager.getInstance().isConnected() &&
                SessionManager.getConnection() != null &&
                SessionManager.getConnection().username != null &&
                !SessionManager.getConnection().username.equals("");
    }

    private static boolean hasCredentials() {
        // Non-blank fields win. Otherwise previously stored "acc" and "pass" settings count as
        // credentials.
        if (username != null && !username.trim().equals("") &&
                password != null && !password.trim().equals("")) {
            return true;
        }

        String savedAcc = Settings.getString("acc");
        String savedPass = Settings.getString("pass");
        return savedAcc != null && !savedAcc.trim().equals("") &&
                savedPass != null && !savedPass.trim().equals("");
    }

    // Credential & Utility
    private static void saveCredentials() {
        if (!hasCredentials()) return;

        try {
            // Blank fields are not written, so stored settings survive. credentialsSaved still
            // becomes true when only the stored values exist.
            if (username != null && !username.trim().equals("")) {
                Settings.setValue("acc", username);
            }
            if (password != null && !password.trim().equals("")) {
                Settings.setValue("pass", password);
            }
            credentialsSaved = true;
        } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    private static boolean canAttemptNow() {
        long now = System.currentTimeMillis();
        // For example, a call 600 ms after the last approved one is refused without updating
        // lastAttempt.
        if (now - lastAttempt < 1000) return false;
        lastAttempt = now;
        return true;
    }

    private static void resetConnection() {
        try {
            // Disconnects only when connected or marked closed. Both flags are then cleared, so
            // checkConnected no longer sees a closed connection.
            if (ConnectionManager.getInstance() != null &&
                    (ConnectionManager.getInstance().isConnected() || ConnectionManager.getInstance().closed)) {
                ConnectionManager.getInstance().disconnect();
                ConnectionManager.getInstance().connected = false;
                ConnectionManager.getInstance().closed = false;
            }
            loggingIn = false;
        } catch (Exception e) {
            // Errors are printed and swallowed. loggingIn stays unchanged if disconnect throws.
            e.printStackTrace();
        }
    }

    // Khởi tạo
    public static void cinitclone() {
        enabled = true;
        state = 0;
        username = "";
        password = "";
        serverIndex = -1;
        failCount = 0;
        deadline = 0;
        lastAttempt = 0;
        secondsLeft = 0;
        loggingIn = false;
        credentialsSaved = false;
        pendingConnect = false;
    }

    public static void clears() {
        // Unlike cinitclone, this disables auto login, nulls the credentials and sets serverIndex
        // to 0. That value also skips server switching.
        enabled = false;
        state = 0;
        username = null;
        password = null;
        serverIndex = 0;
        failCount = 0;
        deadline = 0;
        lastAttempt = 0;
        secondsLeft = 0;
        loggingIn = false;
        credentialsSaved = false;
        pendingConnect = false;
    }
}
/*
Auto Login state machine:
- 0: watching for a lost connection
- 1: login attempt
- 2: waiting for connection
- 3: countdown before login packet
- 4: waiting for login response (12s)
- 6: delay before retry after failure (25s)
- 8: server selection delay
*/
