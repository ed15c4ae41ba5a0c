/*
 * Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt): holds the token of the
 * one signed-in Facebook account. No account is signed in until a test or the start command
 * grants one with signIn(token).
 */
package com.facebook;

import android.app.Activity;

public class Session {

	public interface StatusCallback {
		void call(Session session, Exception exception);
	}

	private static String grantedToken = "";
	private static Session activeSession = new Session();
	private String accessToken = "";

	public static void signIn(String token) {
		grantedToken = token;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		activeSession.accessToken = grantedToken;
		callback.call(activeSession, activeSession.isOpened() ? null
				: new Exception("Facebook sign-in refused"));
		return activeSession;
	}

	public boolean isOpened() {
		return !accessToken.equals("");
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = "";
		grantedToken = "";
	}
}
