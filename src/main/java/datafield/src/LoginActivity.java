/*
 * Signs a user in and opens the survey list. On launch, a saved session id or account code skips
 * the form unless the Facebook-login flag is set. Otherwise the button handlers pick a path and
 * run SignIn or FbLogin in the background, and their onPostExecute either opens the list or
 * reports an error. Each sign-in first clears the local inspection table.
 */
package datafield.src;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;

import connection.ManageConnect;
import connection.WebServiceException;

import java.io.IOException;

import utils.Global;
import utils.SharedPref;

/**
 * Launcher screen: sign in with email and password, with an account code (typed in the email
 * field with no password), with Facebook, create an account, or use the templates.
 */
public class LoginActivity extends Activity {
	private SharedPref _appPrefs;
	private EditText edtUserName;
	private EditText edtPassword;
	private ManageConnect mcn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		_appPrefs = new SharedPref(getApplicationContext());
		mcn = new ManageConnect(getApplicationContext());
		// Registers this screen with ManageConnect before any task uses mcn.
		mcn.setObsLogin(this);
		edtUserName = (EditText) findViewById(R.id.txtusername);
		edtPassword = (EditText) findViewById(R.id.txtpass);
		Global.sessionID = _appPrefs.getSessionID();
		if ((!Global.sessionID.equals("") || !_appPrefs.getCode().equals(""))
				&& !_appPrefs.getFlagLoginFB()) {
			openList();
			return;
		}

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the user field is trimmed; the password is taken as typed.
				String user = edtUserName.getText().toString().trim();
				String pass = edtPassword.getText().toString();
				if (user.equals("")) {
					displayError(getString(R.string.input_empty_alert_content));
				} else if (pass.equals("") && !user.contains("@")) {
					new SignIn().execute(user);
				} else if (!Global.validateEmail(user)) {
					displayError(getString(R.string.email_incorrect_alert));
				} else if (pass.equals("")) {
					displayError(getString(R.string.input_empty_alert_content));
				} else {
					new SignIn().execute(user, pass);
				}
			}
		});
		findViewById(R.id.authButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The token is saved locally before the server has accepted it.
				Session.openActiveSession(LoginActivity.this, true, new Session.StatusCallback() {
					public void call(Session session, Exception exception) {
						if (session.isOpened()) {
							_appPrefs.saveToken(session.getAccessToken());
							new FbLogin().execute(session.getAccessToken());
						} else {
							displayError(getString(R.string.Login_failed_Wrong_username_or_password));
						}
					}
				});
			}
		});
		findViewById(R.id.btnCreateAcc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// AccountForm is opened with the FB flag false here and with it true after a
				// refused Facebook token.
				_appPrefs.saveFlagFB(false);
				startActivity(new Intent(LoginActivity.this, AccountForm.class));
			}
		});
		findViewById(R.id.btnTemp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Global.login = 3;
				openList();
			}
		});
	}

	private void openList() {
		// Cleared here so that on the next launch a saved session or code skips the form again.
		_appPrefs.saveFlagLoginFB(false);
		startActivity(new Intent(this, ListSurveyActivity.class));
		finish();
	}

	/**
	 * Shows the message of a server code, or the code itself when no message is known.
	 */
	void showServerError(String code) {
		// getIdentifier returns 0 when no string resource carries the code as its name; the raw
		// code is shown then.
		int id = getResources().getIdentifier(code, "string", getPackageName());
		displayError(id != 0 ? getString(id) : code);
	}

	void displayError(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Signs in with an email and a password, or with an account code alone.
	 */
	private class SignIn extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// One parameter means an account-code sign-in; two mean email and password.
			boolean byCode = params.length == 1;
			try {
				// The local inspection table is emptied before the request, whatever its outcome.
				DatafieldApplication.getInstance().DBstore.deleteTableInspection();
				String reply = byCode ? mcn.tagLogin(params[0]) : mcn.newLogin(params[0], params[1]);
				if (!ListSurveyActivity.parsejson(reply)) {
					// no reply at all (server unreachable) leaves no code
					return ListSurveyActivity.Err_Code.equals("") ? "UNKNOWN_ERROR"
							: ListSurveyActivity.Err_Code;
				}
				if (!byCode) {
					_appPrefs.saveUserName(params[0]);
					_appPrefs.savePassWord(params[1]);
				}
				// An email sign-in clears any stored code and the tag-login flag; a code sign-in
				// stores the code and sets the flag.
				_appPrefs.saveCode(byCode ? params[0] : "");
				_appPrefs.saveFlagTagLogin(byCode);
				// An empty string is the success value that onPostExecute checks for.
				return "";
			} catch (WebServiceException e) {
				return e.getErrorMessage();
			} catch (IOException e) {
				return "UNKNOWN_ERROR";
			}
		}

		@Override
		protected void onPostExecute(String error) {
			if (error.equals("")) {
				Global.login = 0;
				openList();
			} else {
				showServerError(error);
			}
		}
	}

	private class FbLogin extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				DatafieldApplication.getInstance().DBstore.deleteTableInspection();
				// An IOException maps to null and a WebServiceException to false, so the two
				// failures lead to different screens.
				return mcn.fbLogin(params[0]);
			} catch (WebServiceException e) {
				return false;
			} catch (IOException e) {
				return null;
			}
		}

		/** null: the server was not reached; false: it refused the token. */
		@Override
		protected void onPostExecute(Boolean signedIn) {
			if (signedIn == null) {
				showServerError("UNKNOWN_ERROR");
			} else if (signedIn) {
				Global.login = 0;
				// Success only closes this screen; it opens no other.
				finish();
			} else {
				_appPrefs.saveFlagFB(true);
				startActivity(new Intent(LoginActivity.this, AccountForm.class));
			}
		}
	}
}
