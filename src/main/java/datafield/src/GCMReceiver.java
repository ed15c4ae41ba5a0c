package datafield.src;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the push registration id that the host hands over, so that every request can send it as
 * df-device-token.
 */
public class GCMReceiver extends BroadcastReceiver {
	public static final String KEY = "gcm_registration";
	public static final String REGISTRATION_KEY = "registration_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(REGISTRATION_KEY);
		if (registrationId != null) {
			context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
					.putString(REGISTRATION_KEY, registrationId).commit();
		}
	}
}
