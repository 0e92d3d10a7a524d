/*
 * Runs an automatic reconnect-and-login loop as a state machine that advances one step per call to
 * tick. From idle it watches for a lost session. It then selects the configured server, waits for
 * a connection, counts down and sends the request. Next it waits for the game screen, and any
 * failure falls back to a 25-second retry wait. All progress lives in unsynchronized static fields
 * shared by the handlers, and deadline and lastAttempt are wall-clock milliseconds compared
 * against System.currentTimeMillis.
 */
package h;

import app.autologin5.*;

public class AutoLogin {

	// ══ Cấu hình public ══════════════════════════════════════
	public static boolean enabled;
	public static int state; // 0:IDLE 1:SELECT_SERVER 2:WAIT_CONNECT 3:COUNTDOWN 4:WAIT_LOGIN 6:RETRY 8:SWITCH_SERVER
	public static String account;
	public static String password;
	/**
	 * One-based; zero or below keeps whatever server is already selected, because
	 * handleSelectServer only switches when this is above zero.
	 */
	public static int serverIndex;

	// ══ Trạng thái private ═══════════════════════════════════
	private static int retryCount;
	/**
	 * Absolute end time in milliseconds for the countdown, login wait, retry wait or switch delay,
	 * depending on state.
	 */
	private static long deadline;
	/**
	 * Stamped by throttleOk and also read by handleWait as the start of its 30000 ms timeout.
	 */
	private static long lastAttempt;
	/**
	 * Whole seconds left, truncated toward zero; 2500 ms remaining shows 2.
	 */
	public static int countdown;
	private static boolean loggingIn;
	private static boolean credentialsSaved;
	/**
	 * Once a connect has been started, detectDisconnect no longer requires a player name before
	 * reacting.
	 */
	private static boolean serverSelected;

	static {
		Static.regClass(75);
		cinitclone();
	}

	/**
	 * Disabling closes the connection only when not logged in; enabling jumps straight to server
	 * selection. Both reset the retry counter.
	 */
	public static void setEnabled(boolean v) {
		enabled = v;
		if (!enabled) {
			if (!isLoggedIn())
				disconnect();
			state = 0;
			credentialsSaved = false;
		} else {
			state = 1;
			credentialsSaved = false;
		}
		retryCount = 0;
		if (NpcRegistry.logger != null)
			NpcRegistry.logger.print("Auto Login: " + (enabled ? "Bật" : "Tắt"), 0);
	}

	public static void toggle() {
		setEnabled(!enabled);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	// ══ Public callbacks ═════════════════════════════════════
	public static void onLoginSuccess() {
		state = 0;
		// The reset and log happen only if an attempt was actually in progress, so a login made
		// without this class stays quiet.
		if (retryCount != 0 || loggingIn || credentialsSaved) {
			retryCount = 0;
			deadline = 0;
			loggingIn = false;
			lastAttempt=0;
			credentialsSaved = false;
			System.out.println("[Auto Login] Login thành công!");
		}
	}

	/**
	 * Schedules a return to server selection 25000 ms later; the raised retryCount forces
	 * disconnects before reconnecting and lengthens the pre-send delay to 2000 ms.
	 */
	private static void onLoginFailed() {
		disconnect();
		deadline = System.currentTimeMillis() + 25000;
		state = 6;
		retryCount++;
		credentialsSaved = false;
		System.out.println("[Auto Login] Login thất bại lần " + retryCount + ", retry sau 25s...");
	}

	// ══ Vòng lặp chính ═══════════════════════════════════════
	public static void tick() {
		if (!enabled)
			return;
		// Only states 1 to 4 are cut short by an existing login; retry (6) and switch (8) run
		// their own timers.
		if (state > 0 && state < 5 && isLoggedIn()) {
			onLoginSuccess();
			return;
		}
		switch (state) {
		case 0:
			detectDisconnect();
			break;
		case 1:
			handleSelectServer();
			break;
		case 2:
			handleWait();
			break;
		case 3:
			handleCountdown();
			break;
		case 4:
			handleLoginWait();
			break;
		case 6:
			handleRetryWait();
			break;
		case 8:
			handleSwitch();
			break;
		}
	}

	// ══ State handlers ═══════════════════════════════════════
	private static void detectDisconnect() {
		if (!hasCredentials())
			return;
		// Before any connect by this class, a blank player name means no session has existed yet,
		// so nothing counts as lost.
		if (!serverSelected && (PlayerState.getInstance() == null || PlayerState.getInstance().name == null || PlayerState.getInstance().name.equals("")))
			return;
		if (h.main.MainCanvas.currentScreen instanceof NpcRegistry)
			return;
		state = 1;
		retryCount = 0;
		loggingIn = false;
		credentialsSaved = false;
		System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
	}

	private static void handleSelectServer() {
		if (!ServerList.loaded)
			return;
		if (!hasCredentials()) {
			h.main.MainCanvas.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
			enabled = false;
			state = 0;
			return;
		}
		// For example, serverIndex 3 maps to array index 2; with only two servers listed, auto
		// login disables itself.
		if (serverIndex > 0) {
			int si = serverIndex - 1;
			if (si < 0 || ServerList.servers == null || si >= ServerList.servers.length) {
				h.main.MainCanvas.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
				enabled = false;
				state = 0;
				return;
			}
			if (ServerList.selectedIndex != si) {
				// The old connection is dropped before switching only if this class already
				// connected or a retry is under way.
				if (serverSelected || retryCount > 0)
					disconnect();
				if (!credentialsSaved)
					saveCredentials();
				ConfigReader.set("svselect", si);
				ServerList.selectedIndex = si;
				h.main.MainCanvas.sessionManager.clearPending();
				deadline = System.currentTimeMillis() + 1500;
				state = 8;
				return;
			}
		}
		// Already connected: no new connection, just a one-second countdown.
		if (NetworkManager.getConnection().isConnected()) {
			if (!credentialsSaved)
				saveCredentials();
			deadline = System.currentTimeMillis() + 1000;
			state = 3;
			return;
		}
		if (!credentialsSaved)
			saveCredentials();
		// If throttleOk refuses, the state stays 1 and the next tick tries again.
		if (throttleOk()) {
			serverSelected = true;
			if (retryCount > 0)
				disconnect();
			h.main.MainCanvas.sessionManager.clearPending();
			loggingIn = true;
			state = 2;
		}
	}

	private static void handleWait() {
		if (NetworkManager.getConnection().isConnected()) {
			// The first attempt waits 1000 ms before sending; retries wait 2000 ms.
			deadline = System.currentTimeMillis() + (retryCount == 0 ? 1000 : 2000);
			loggingIn = false;
			state = 3;
		} else if (!NetworkManager.getConnection().connecting && loggingIn) {
			// Idle and unconnected while loggingIn is set counts as a failure only after 30000 ms
			// since the last throttled attempt.
			if (System.currentTimeMillis() - lastAttempt > 30000) {
				onLoginFailed();
				loggingIn = false;
			}
		} else if (!NetworkManager.getConnection().connecting && ServerList.loaded)
			state = 1;
	}

	private static void handleCountdown() {
		long rem = deadline - System.currentTimeMillis();
		countdown = (int) (rem / 1000);
		// Losing the connection during the countdown fails at once instead of waiting for the
		// deadline.
		if (!NetworkManager.getConnection().isConnected()) {
			onLoginFailed();
		} else if (rem <= 0) {
			if (!credentialsSaved)
				saveCredentials();
			try {
				// Sends request 3 with no payload, resets loginStep, then allows 12000 ms for the
				// game screen to appear.
				h.main.MainCanvas.sessionManager.send(3, null);
				h.main.MainCanvas.loginStep = 0;
				deadline = System.currentTimeMillis() + 12000;
				state = 4;
			} catch (Exception e) {
				onLoginFailed();
				e.printStackTrace();
			}
		}
	}

	private static void handleLoginWait() {
		long rem = deadline - System.currentTimeMillis();
		countdown = (int) (rem / 1000);
		// Success is tested before the timeout, so a login that lands on the final tick still
		// counts.
		if (isLoggedIn())
			onLoginSuccess();
		else if (rem <= 0 || !NetworkManager.getConnection().isConnected())
			onLoginFailed();
	}

	private static void handleRetryWait() {
		long rem = deadline - System.currentTimeMillis();
		countdown = (int) (rem / 1000);
		// After the wait, selection restarts from the top, including the server-switch check.
		if (rem <= 0)
			state = 1;
	}

	private static void handleSwitch() {
		long rem = deadline - System.currentTimeMillis();
		if (rem > 0)
			return;
		if (!ServerList.loaded)
			return;
		if (throttleOk()) {
			serverSelected = true;
			if (retryCount > 0)
				disconnect();
			// Pending session data is cleared only when no connection is open or opening, unlike
			// the unconditional clear in handleSelectServer.
			if (!NetworkManager.getConnection().connecting && !NetworkManager.getConnection().isConnected())
				h.main.MainCanvas.sessionManager.clearPending();
			loggingIn = true;
			state = 2;
		}
	}

	// ══ Helpers ══════════════════════════════════════════════
	private static boolean isLoggedIn() {
		return h.main.MainCanvas.currentScreen instanceof NpcRegistry
				&& NetworkManager.getConnection().isConnected() && PlayerState.getInstance() != null && PlayerState.getInstance().name != null
				&& !PlayerState.getInstance().name.equals("");
	}

	private static boolean hasCredentials() {
		// Fields take precedence over stored values; whitespace-only strings count as empty.
		if (account != null && !account.trim().equals("") && password != null && !password.trim().equals(""))
			return true;
		String savedAcc = ConfigReader.get("acc");
		String savedPass = ConfigReader.get("pass");
		return savedAcc != null && !savedAcc.trim().equals("") && savedPass != null && !savedPass.trim().equals("");
	}

	private static void saveCredentials() {
		if (!hasCredentials())
			return;
		try {
			// Only non-blank fields overwrite stored values, so a blank field keeps the earlier
			// saved one.
			if (account != null && !account.trim().equals(""))
				ConfigReader.set("acc", account);
			if (password != null && !password.trim().equals(""))
				ConfigReader.set("pass", password);
			credentialsSaved = true;
		} catch (Exception e) {
			// On failure the flag stays false, so the next handler call tries to save again.
			credentialsSaved = false;
			e.printStackTrace();
		}
	}

	private static boolean throttleOk() {
		long now = System.currentTimeMillis();
		// Last attempt at 10000 and now 10600 is refused; at 11000 it passes and lastAttempt
		// becomes 11000.
		if (now - lastAttempt < 1000)
			return false;
		lastAttempt = now;
		return true;
	}

	private static void disconnect() {
		try {
			// Closes only a connection that is open or opening; loggingIn is cleared either way.
			if (NetworkManager.getConnection() != null
					&& (NetworkManager.getConnection().isConnected() || NetworkManager.getConnection().connecting)) {
				NetworkManager.getConnection().close();
				NetworkManager.getConnection().loggedIn = false;
				NetworkManager.getConnection().connecting = false;
			}
			loggingIn = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cinitclone() {
		enabled = true;
		state = 0;
		account = "";
		password = "";
		serverIndex = -1;
		retryCount = 0;
		deadline = 0;
		lastAttempt = 0;
		countdown = 0;
		loggingIn = false;
		credentialsSaved = false;
		serverSelected = false;
	}

	public static void clears() {
		// Unlike cinitclone, this leaves the feature disabled, nulls the credentials and sets
		// serverIndex to 0.
		enabled = false;
		state = 0;
		account = null;
		password = null;
		serverIndex = 0;
		retryCount = 0;
		deadline = 0;
		lastAttempt = 0;
		countdown = 0;
		loggingIn = false;
		credentialsSaved = false;
		serverSelected = false;
	}
}
