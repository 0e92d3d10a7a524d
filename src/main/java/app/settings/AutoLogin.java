/*
 * Drives an automatic reconnect-and-login state machine that only advances when tick() is called
 * repeatedly. While enabled, state 0 waits for credentials plus a started login or a known player
 * name while the game screen is absent. States 1 to 4 then pick the server, open the connection,
 * count down and submit the login. A failure closes the connection and waits 25 s in state 6
 * before trying again. All progress lives in static fields shared by every method. Credentials
 * come from the username and password fields, or from the Storage keys "acc" and "pass" when the
 * fields are blank.
 */
package app.settings;

import d.main.Display;

public class AutoLogin {

	public static boolean enabled;
	// 0 idle, 1 select server, 2 wait for connection, 3 wait before login, 4 wait for game, 6 retry delay, 8 server switch delay
	public static int state;

	public static String username;
	public static String password;
	// 1-based server number; values <= 0 keep the current server
	public static int serverIndex;

	private static int retryCount;
	private static long deadline;
	private static long lastLoginAttempt;
	/**
	 * Remaining time truncated to whole seconds, recomputed in states 3, 4 and 6; 1999 ms left
	 * gives 1, and it can go negative once the deadline passes.
	 */
	public static int countdownSeconds;
	/**
	 * True after doLogin while the connection is still awaited; cleared on connect, success,
	 * failure or session reset.
	 */
	private static boolean loginPending;
	private static boolean credentialsSaved;
	private static boolean loginStarted;

	private static final long LOGIN_MAX_TIMEOUT = 30000;
	private static final long RETRY_DELAY = 25000;
	private static final long LOGIN_ATTEMPT_COOLDOWN = 1000;

	public static void setEnabled(boolean on) {
		enabled = on;
		if (!on) {
			// Disabling while already in game keeps the live connection; otherwise any half-open
			// connection is closed.
			if (!isInGameReady())
				resetLoginSession();
			state = 0;
			credentialsSaved = false;
		} else {
			state = 1;
			credentialsSaved = false;
		}
		retryCount = 0;
		if (GameScreen.infoPanel != null) {
			GameScreen.infoPanel.addInfo("Auto Login: " + (enabled ? "Bật" : "Tắt"), 0);
		}
	}

	public static void toggle() {
		setEnabled(!enabled);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void onLoginSuccess() {
		// Back to the disconnect watch. Clears counters only when an attempt was in progress.
		state = 0;
		// Only clears the counters and logs when an attempt was actually in progress, so repeated
		// calls while in game stay silent.
		if (retryCount != 0 || loginPending || credentialsSaved)
		{
			retryCount = 0;
			deadline = 0;
			loginPending = false;
			lastLoginAttempt = 0;
			credentialsSaved = false;
			System.out.println("[Auto Login] Login thành công!");
		}
	}

	private static void onLoginFailed() {
		resetLoginSession();
		// Each failure closes the connection and schedules the next attempt 25 s later; retryCount
		// has no upper bound.
		deadline = System.currentTimeMillis() + RETRY_DELAY;
		state = 6;
		retryCount++;
		credentialsSaved = false;
		System.out.println("[Auto Login] Login thất bại lần " + retryCount + ", retry sau " + (RETRY_DELAY / 1000) + "s...");
	}

	public static void tick() {
		if (!enabled)
		{
			return;
		}
		// Only states 1 to 4 short-circuit to success, so the retry and server-switch delays
		// always run out before anything else happens.
		if (state > 0 && state < 5 && isInGameReady())
		{
			onLoginSuccess();
			return;
		}

		switch (state)
		{
		case 0:
			checkConnectionLost();
			break;
		case 1:
			handleServerSelect();
			break;
		case 2:
			handleConnectWait();
			break;
		case 3:
			handleLoginCountdown();
			break;
		case 4:
			handleLoginResult();
			break;
		case 6:
			handleRetryWait();
			break;
		case 8:
			handleServerSwitchWait();
			break;
		}
	}

	private static void checkConnectionLost() {
		if (hasCredentials() && (
			loginStarted
			|| (PlayerState.current() != null
			&& PlayerState.current().name != null
			&& !PlayerState.current().name.equals("")))
			&& !(Display.currentScreen instanceof GameScreen)
		) {
			state = 1;
			retryCount = 0;
			loginPending = false;
			credentialsSaved = false;
			System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
		}
	}

	private static void handleServerSelect() {
		if (!ServerList.ready)
		{
			return;
		}
		if (!hasCredentials())
		{
			Display.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
			enabled = false;
			state = 0;
			return;
		}

		if (serverIndex > 0)
		{
			// Converts to a 0-based index: serverIndex 3 becomes 2, which is valid only if at
			// least three servers are listed.
			int targetServer = serverIndex - 1;

			if (targetServer < 0
				|| ServerList.servers == null
				|| targetServer >= ServerList.servers.length)
			{
				Display.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
				enabled = false;
				state = 0;
				return;
			}

			if (ServerList.selectedIndex != targetServer)
			{
				// Drops any open session, stores the new selection and starts a login, then waits
				// 1.5 s in state 8, which starts another only if none is pending or made.
				if (loginStarted || retryCount > 0)
				{
					resetLoginSession();
				}
				if (!credentialsSaved)
				{
					saveCredentials();
				}
				Storage.saveInt("svselect", targetServer);
				ServerList.selectedIndex = targetServer;
				Display.loginScreen.doLogin();
				deadline = System.currentTimeMillis() + 1500;
				state = 8;
				return;
			}
		}

		// An already open connection skips doLogin and goes straight to a 1 s countdown.
		if (NetworkManager.getInstance().isConnected())
		{
			if (!credentialsSaved)
			{
				saveCredentials();
			}
			deadline = System.currentTimeMillis() + 1000;
			state = 3;
		}
		else
		{
			if (!credentialsSaved)
			{
				saveCredentials();
			}
			// If the one-second throttle refuses, the state stays 1 and the next tick tries again.
			if (shouldAttempt())
			{
				loginStarted = true;
				if (retryCount > 0)
				{
					resetLoginSession();
				}
				Display.loginScreen.doLogin();
				loginPending = true;
				state = 2;
			}
		}
	}

	private static void handleConnectWait() {
		if (NetworkManager.getInstance().isConnected())
		{
			// The pre-login pause is 1 s on the first attempt and 2 s after a failure.
			deadline = System.currentTimeMillis() + (retryCount == 0 ? 1000 : 2000);
			loginPending = false;
			state = 3;
		}
		else if ( !NetworkManager.getInstance().connecting && loginPending)
		{
			// Counted from the time recorded by shouldAttempt, so a login that never connects
			// fails after 30 s.
			if (System.currentTimeMillis() - lastLoginAttempt > LOGIN_MAX_TIMEOUT)
			{
				onLoginFailed();
				loginPending = false;
			}
		}
		else if (!NetworkManager.getInstance().connecting && ServerList.ready)
		{
			// With no pending login and no connection in progress, goes back to server selection.
			state = 1;
		}
	}

	private static void handleLoginCountdown() {
		long remaining = deadline - System.currentTimeMillis();
		countdownSeconds = (int)(remaining / 1000);

		if (!NetworkManager.getInstance().isConnected())
		{
			onLoginFailed();
		}
		else if (remaining <= 0)
		{
			if (!credentialsSaved)
			{
				saveCredentials();
			}

			try
			{
				// Fires login screen action 3, then allows 12 s in state 4 for the game screen to
				// appear.
				Display.loginScreen.perform(3, null);
				Display.loginStep = 0;
				deadline = System.currentTimeMillis() + 12000;
				state = 4;
			}
			catch (Exception e)
			{
				onLoginFailed();
				e.printStackTrace();
			}
		}
	}

	private static void handleLoginResult() {
		long remaining = deadline - System.currentTimeMillis();
		countdownSeconds = (int)(remaining / 1000);

		if (isInGameReady())
		{
			onLoginSuccess();
		}
		else if (remaining <= 0 || !NetworkManager.getInstance().isConnected())
		{
			onLoginFailed();
		}
	}

	private static void handleRetryWait() {
		long remaining = deadline - System.currentTimeMillis();
		countdownSeconds = (int)(remaining / 1000);

		if (remaining <= 0)
		{
			state = 1;
		}
	}

	private static void handleServerSwitchWait() {
		if (deadline - System.currentTimeMillis() <= 0)
		{
			if (ServerList.ready && shouldAttempt())
			{
				loginStarted = true;
				if (retryCount > 0)
				{
					resetLoginSession();
				}
				// doLogin is skipped when a connection is already open or opening, for example
				// from the call made when the server was switched.
				if (!NetworkManager.getInstance().connecting && !NetworkManager.getInstance().isConnected())
				{
					Display.loginScreen.doLogin();
				}
				loginPending = true;
				state = 2;
			}
		}
	}

	private static boolean isInGameReady() {
		return Display.currentScreen instanceof GameScreen
			&& NetworkManager.getInstance().isConnected()
			&& PlayerState.current() != null
			&& PlayerState.current().name != null
			&& !PlayerState.current().name.equals("");
	}

	/**
	 * The fields take priority; whitespace-only values count as missing, and then both stored
	 * values must be non-blank.
	 */
	private static boolean hasCredentials() {
		if (username != null && !username.trim().equals("")
			&& password != null && !password.trim().equals(""))
		{
			return true;
		}
		String savedAcc = Storage.loadString("acc");
		String savedPass = Storage.loadString("pass");
		return savedAcc != null && !savedAcc.trim().equals("")
			&& savedPass != null && !savedPass.trim().equals("");
	}

	private static void saveCredentials() {
		if (!hasCredentials())
		{
			return;
		}
		try
		{
			// Only non-blank fields are written, so stored values survive when a field is blank.
			if (username != null && !username.trim().equals(""))
			{
				Storage.saveString("acc", username);
			}
			if (password != null && !password.trim().equals(""))
			{
				Storage.saveString("pass", password);
			}
			credentialsSaved = true;
		}
		catch (Exception e)
		{
			credentialsSaved = false;
			e.printStackTrace();
		}
	}

	// Allows at most one login attempt per cooldown period
	private static boolean shouldAttempt() {
		// Records the attempt time as a side effect: calls at 5000 and 5400 ms give true then
		// false, and a call at 6001 ms gives true again.
		long now = System.currentTimeMillis();
		if (now - lastLoginAttempt < LOGIN_ATTEMPT_COOLDOWN)
		{
			return false;
		}
		lastLoginAttempt = now;
		return true;
	}

	private static void resetLoginSession() {
		try
		{
			if (NetworkManager.getInstance() != null)
			{
				if (NetworkManager.getInstance().isConnected() || NetworkManager.getInstance().connecting)
				{
					// The connected and connecting flags are forced false after close, so the next
					// isConnected check sees no connection.
					NetworkManager.getInstance().close();
					NetworkManager.getInstance().connected = false;
					NetworkManager.getInstance().connecting = false;
				}
			}
			// If close throws, this line is skipped and loginPending keeps its old value.
			loginPending = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void clears() {
		// Unlike the initial values, this leaves the feature disabled, with null credentials and
		// serverIndex 0.
		enabled = false;
		state = 0;
		username = null;
		password = null;
		serverIndex = 0;
		retryCount = 0;
		deadline = 0;
		lastLoginAttempt = 0;
		countdownSeconds = 0;
		loginPending = false;
		credentialsSaved = false;
		loginStarted = false;
	}

	static {Static.regClass(75);cinitclone();}
	public static void cinitclone(){
	// The feature starts enabled, with empty credentials and serverIndex -1, which keeps the
	// current server.
	enabled = true;
	state = 0;
	username = "";
	password = "";
	serverIndex = -1;
	retryCount = 0;
	deadline = 0;
	lastLoginAttempt = 0;
	countdownSeconds = 0;
	loginPending = false;
	credentialsSaved = false;
	loginStarted = false;
	}
}
