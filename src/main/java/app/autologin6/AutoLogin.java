/*
 * Runs an automatic reconnect-and-login as a state machine that advances one step on each tick()
 * call. State 0 watches for a lost session after an account was logged in. State 1 chooses the
 * server and connects, state 2 waits for the connection, and state 3 waits briefly before sending
 * the login request. State 4 waits up to 12 s for the logged-in screen, state 6 waits out a 25 s
 * retry delay, and state 8 waits 1.5 s after a server switch. All progress lives in shared static
 * fields, which setEnabled, onLoginSuccess and onLoginFailed reset.
 */
package app.autologin6;

import app.autologin6.main.GameMain;

public class AutoLogin {

    public static boolean enabled = true;
    /**
     * Disabling returns to state 0 and closes the session only when not logged in. Enabling jumps
     * straight to state 1, so the next tick starts a login even without a detected disconnect.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!enabled) {
            // Chuyển về trạng thái disconnected khi tắt auto login
            if (!isLoggedIn())
                closeSession();
            state = 0;
            credentialsSaved = false; // Reset để lưu lại khi bật auto login
        } else {
            // Khi bật auto login, sẽ lưu thông tin đăng nhập ở lần tick đầu tiên
            state = 1;
            credentialsSaved = false;
        }
        // Reset failCount để bắt đầu lại auto login
        failCount = 0;
        if (ChatPanel.chatLog != null)
            ChatPanel.chatLog.print("Auto Login: " + (enabled ? "Bật" : "Tắt"), 0);
    }

    public static void toggleEnabled() {
        setEnabled(!enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // ===== TRẠNG THÁI =====
    public static int state = 0;
    public static String username = "";
    public static String password = "";

    // Server index: <= 0 = dùng server đã chọn sẵn, n = server thứ n (tính từ 1)
    public static int serverIndex = -1;

    /**
     * Counts failures since the last reset. A nonzero value makes the connect steps close the old
     * session first, and makes waitForConnection wait 2 s instead of 1 s before sending.
     */
    private static int failCount = 0;
    /**
     * A single deadline in epoch milliseconds, shared by states 3, 4, 6 and 8; each of these
     * states rewrites it on entry.
     */
    private static long retryDeadline = 0;
    /**
     * Set only by allowAttempt, and also the start time for the 30 s connection timeout in
     * waitForConnection.
     */
    private static long lastAttemptTime = 0;
    /**
     * Whole seconds from truncating division, so 1999 ms shows 1 and -999 ms shows 0.
     */
    public static int secondsLeft = 0;
    private static boolean loginPending = false;
    private static boolean credentialsSaved = false;
    /**
     * Once a connect is attempted this stays true until cinitclone or clears runs. While it is
     * true, checkConnectionLost treats the account as having been logged in even when the account
     * name is empty.
     */
    private static boolean reconnectPending = false;

    // Đăng ký class và khởi tạo giá trị mặc định
    static {
        Static.regClass(75);
        cinitclone();
    }

    // ===== CALLBACKS =====
    public static void onLoginSuccess() {
        // Back to the disconnect watch. Resets and logs only when an attempt was in progress.
        state = 0;
        if (failCount != 0 || loginPending || credentialsSaved) {
            failCount = 0;
            retryDeadline = 0;
            loginPending = false;
            lastAttemptTime = 0;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    /**
     * Drops the connection, schedules the next attempt 25 s later in state 6, and clears
     * credentialsSaved so the credentials are written again on the retry.
     */
    private static void onLoginFailed() {
        closeSession();
        retryDeadline = System.currentTimeMillis() + 25000;
        state = 6;
        failCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
    }

    // ===== TICK CHÍNH =====
    public static void tick() {
        if (!enabled) return;

        // Any in-progress step from 1 to 4 ends as soon as the logged-in screen appears, whichever
        // step is waiting; states 6 and 8 are not cut short.
        if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        switch (state) {
            case 0: checkConnectionLost(); break;
            case 1: selectServer(); break;
            case 2: waitForConnection(); break;
            case 3: waitBeforeSend(); break;
            case 4: awaitLoginResponse(); break;
            case 6: waitRetry(); break;
            case 8: waitServerSwitch(); break;
        }
    }

    /**
     * Needs stored credentials and a previous login. Leaving the ChatPanel screen, which
     * isLoggedIn uses as the logged-in screen, counts as the disconnect.
     */
    private static void checkConnectionLost() {
        if (!hasCredentials()) return;
        boolean wasLoggedIn = reconnectPending
                || (CurrentAccount.get() != null
                && CurrentAccount.get().accountName != null
                && !CurrentAccount.get().accountName.equals(""));
        if (!wasLoggedIn) return;

        if (!(GameMain.screen instanceof ChatPanel)) {
            state = 1;
            failCount = 0;
            loginPending = false;
            credentialsSaved = false;
            System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
        }
    }

    private static void selectServer() {
        // Nothing happens until the server list is loaded, and the state stays 1 so the check
        // repeats on every tick.
        if (!ServerList.hasServers) return;

        if (!hasCredentials()) {
            GameMain.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = 0;
            return;
        }

        // Xử lý serverIndex (<= 0 = dùng server đã chọn sẵn)
        if (serverIndex > 0) {
            // serverIndex is 1-based, so 3 maps to idx 2, which is valid only when at least three
            // servers exist.
            int idx = serverIndex - 1;
            if (idx < 0 || ServerList.servers == null || idx >= ServerList.servers.length) {
                GameMain.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = 0;
                return;
            }
            // Switching server connects at once and waits 1.5 s in state 8, which connects again
            // only if no connection is pending or made.
            if (ServerList.selectedIndex != idx) {
                if (reconnectPending || failCount > 0) closeSession();
                if (!credentialsSaved) saveCredentials();
                Prefs.put("svselect", idx);
                ServerList.selectedIndex = idx;
                GameMain.connector.connect();
                retryDeadline = System.currentTimeMillis() + 1500;
                state = 8;
                return;
            }
        }

        // When already connected, the connect step is skipped and the login is sent after 1 s in
        // state 3.
        if (GameSession.get().isConnected()) {
            if (!credentialsSaved) saveCredentials();
            retryDeadline = System.currentTimeMillis() + 1000;
            state = 3;
            return;
        }

        if (!credentialsSaved) saveCredentials();

        // allowAttempt throttles connects to one per second; when it refuses, the state stays 1
        // and the next tick tries again.
        if (allowAttempt()) {
            reconnectPending = true;
            if (failCount > 0) closeSession();
            GameMain.connector.connect();
            loginPending = true;
            state = 2;
        }
    }

    private static void waitForConnection() {
        if (GameSession.get().isConnected()) {
            retryDeadline = System.currentTimeMillis() + (failCount == 0 ? 1000 : 2000);
            loginPending = false;
            state = 3;
        }
        else if (!GameSession.get().closing && loginPending) {
            long elapsed = System.currentTimeMillis() - lastAttemptTime;
            if (elapsed > 30000) {
                onLoginFailed();
                loginPending = false;
            }
        }
        else if (!GameSession.get().closing && ServerList.hasServers) {
            state = 1;
        }
    }

    private static void waitBeforeSend() {
        long remaining = retryDeadline - System.currentTimeMillis();
        secondsLeft = (int)(remaining / 1000);

        // Losing the connection during the delay counts as a failed attempt.
        if (!GameSession.get().isConnected()) {
            onLoginFailed();
            return;
        }

        if (remaining <= 0) {
            if (!credentialsSaved) saveCredentials();
            try {
                // Once the delay expires, sends request 3, resets loginStage and opens a 12 s
                // window in state 4; a thrown exception counts as a failure.
                GameMain.connector.send(3, null);
                GameMain.loginStage = 0;
                retryDeadline = System.currentTimeMillis() + 12000;
                state = 4;
            } catch (Exception e) {
                onLoginFailed();
                e.printStackTrace();
            }
        }
    }

    private static void awaitLoginResponse() {
        long remaining = retryDeadline - System.currentTimeMillis();
        secondsLeft = (int)(remaining / 1000);

        // Login is checked before the timeout, so a success on the deadline tick still wins.
        if (isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        if (remaining <= 0 || !GameSession.get().isConnected()) {
            onLoginFailed();
        }
    }

    private static void waitRetry() {
        long remaining = retryDeadline - System.currentTimeMillis();
        secondsLeft = (int)(remaining / 1000);

        // failCount is kept, so the next connect closes the old session first.
        if (remaining <= 0) {
            state = 1;
        }
    }

    // Chờ hết thời gian sau khi đổi server rồi mới connect, nếu chưa connect
    private static void waitServerSwitch() {
        if (retryDeadline - System.currentTimeMillis() > 0) return;
        // A refused attempt keeps state 8, and the check repeats on the next tick.
        if (!ServerList.hasServers || !allowAttempt()) return;

        reconnectPending = true;
        if (failCount > 0) closeSession();
        if (!GameSession.get().closing && !GameSession.get().isConnected()) GameMain.connector.connect();
        loginPending = true;
        state = 2;
    }

    // ===== HELPER =====
    private static boolean isLoggedIn() {
        // Requires the ChatPanel screen, a live connection and a nonblank account name all at
        // once.
        return GameMain.screen instanceof ChatPanel
                && GameSession.get().isConnected()
                && CurrentAccount.get() != null
                && CurrentAccount.get().accountName != null
                && !CurrentAccount.get().accountName.equals("");
    }

    /**
     * Nonblank fields take priority; whitespace-only values count as empty. Otherwise the saved
     * "acc" and "pass" preferences are accepted.
     */
    private static boolean hasCredentials() {
        if (username != null && !username.trim().equals("") && password != null && !password.trim().equals("")) {
            return true;
        }
        String accSaved = Prefs.get("acc");
        String passSaved = Prefs.get("pass");
        return accSaved != null && !accSaved.trim().equals("") && passSaved != null && !passSaved.trim().equals("");
    }

    /**
     * Only nonblank fields are written, so saved preferences are never replaced by blanks. When
     * credentials exist only in preferences, they are still marked as saved.
     */
    private static void saveCredentials() {
        if (!hasCredentials()) return;
        try {
            if (username != null && !username.trim().equals(""))
                Prefs.put("acc", username);
            if (password != null && !password.trim().equals(""))
                Prefs.put("pass", password);
            credentialsSaved = true;
        } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    /**
     * With the last attempt at 10000, a call at 10500 returns false; a call at 11000 returns true
     * and records 11000.
     */
    private static boolean allowAttempt() {
        long now = System.currentTimeMillis();
        if (now - lastAttemptTime < 1000) return false;
        lastAttemptTime = now;
        return true;
    }

    /**
     * Disconnects only when the session is connected or closing. loginPending is cleared either
     * way, and exceptions are printed but not rethrown.
     */
    private static void closeSession() {
        try {
            if (GameSession.get() != null
                    && (GameSession.get().isConnected() || GameSession.get().closing)) {
                GameSession.get().disconnect();
                GameSession.get().reconnecting = false;
                GameSession.get().closing = false;
            }
            loginPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===== RESET =====
    public static void cinitclone() {
        enabled       = true;
        state         = 0;
        username      = "";
        password       = "";
        serverIndex    = -1;
        failCount     = 0;
        retryDeadline = 0;
        lastAttemptTime = 0;
        secondsLeft   = 0;
        loginPending  = false;
        credentialsSaved = false;
        reconnectPending = false;
    }
    /**
     * Unlike cinitclone, this disables auto login and nulls both credential fields, so
     * hasCredentials falls back to the saved preferences.
     */
    public static void clears(){
        enabled = false;
        state = 0;
        username = null;
        password = null;
        serverIndex = 0;
        failCount = 0;
        retryDeadline = 0;
        lastAttemptTime = 0;
        secondsLeft = 0;
        loginPending = false;
        credentialsSaved = false;
        reconnectPending = false;
    }
}
