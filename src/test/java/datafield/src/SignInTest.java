/*
 * Drives the sign-in screen under Robolectric: each test launches the login activity, fills fields
 * and presses buttons through helpers inherited from AppTest, then follows the next started
 * activity and checks the survey rows, the values kept in SharedPref, or the latest toast. Results
 * that arrive later are awaited, not read at once: rowsOf waits for a given row count and
 * waitForToast for a given toast text. Tests that stop the server call server.start(0) as their
 * last step.
 */
package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.facebook.Session;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	/**
	 * Waits until the adapter is set and reports exactly count rows; with == a list that ends with
	 * more rows never ends the wait. The ListView is returned so callers can read the adapter
	 * afterwards.
	 */
	static ListView rowsOf(ListSurveyActivity list, final int count) throws Exception {
		final ListView rows = (ListView) list.findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == count;
			}
		});
		return rows;
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The latest toast text is null before any toast, and text.equals(null) is false,
				// so the wait goes on instead of throwing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void emailSignInShowsTheAccountsSurveys() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.txtusername, "ann@example.com");
		type(login, R.id.txtpass, "secret1");
		click(login, R.id.btnLogin);
		ListSurveyActivity list = follow(login, ListSurveyActivity.class);
		assertEquals(2, rowsOf(list, 2).getAdapter().getCount());
		// Email sign-in keeps the typed address as the user name.
		assertEquals("ann@example.com", new SharedPref(list).getUserName());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() throws Exception {
		LoginActivity login = launch();
		type(login, R.id.txtusername, "ann@example.com");
		type(login, R.id.txtpass, "wrong-password");
		click(login, R.id.btnLogin);
		waitForToast(login.getString(R.string.LOGIN_FAILED));
		// A null next activity means the failed sign-in stays on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void malformedOrEmptyInputIsRefusedWithoutRequest() throws Exception {
		LoginActivity login = launch();
		// The server is down before the click, and no wait follows it, so each toast must already
		// be shown when click returns: both checks run without a request.
		server.stop();
		type(login, R.id.txtusername, "ann@example");
		type(login, R.id.txtpass, "secret1");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.email_incorrect_alert), ShadowToast.getTextOfLatestToast());
		// The user name is emptied while the password stays set, and the empty-input message
		// replaces the email one.
		type(login, R.id.txtusername, "");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.input_empty_alert_content), ShadowToast.getTextOfLatestToast());
		server.start(0);
	}

	@Test
	public void accountCodeSignInIsKeptForTheListsRefresh() throws Exception {
		ListSurveyActivity list = signInWithCode();
		// The two rows are awaited first, so the preferences are read only once the sign-in has
		// finished.
		rowsOf(list, 2);
		SharedPref prefs = new SharedPref(list);
		assertEquals("ACME1", prefs.getCode());
		assertTrue(prefs.getFlagTagLogin());
		assertEquals(View.VISIBLE, list.findViewById(R.id.imgloginKey).getVisibility());
	}

	@Test
	public void unknownAccountCodeShowsItsMessage() throws Exception {
		LoginActivity login = launch();
		// No password is typed; the expected ACCOUNT_CODE_NOT_FOUND toast shows the entry is
		// handled as an account code.
		type(login, R.id.txtusername, "NOPE42");
		click(login, R.id.btnLogin);
		waitForToast(login.getString(R.string.ACCOUNT_CODE_NOT_FOUND));
		// A refused code leaves the stored code empty.
		assertEquals("", new SharedPref(login).getCode());
	}

	@Test
	public void facebookSignInWithAKnownToken() throws Exception {
		// signIn runs before launch and the authButton click, so the session that the click opens
		// carries this token.
		Session.signIn("fb-token-ann");
		LoginActivity login = launch();
		click(login, R.id.authButton);
		ListSurveyActivity list = follow(login, ListSurveyActivity.class);
		rowsOf(list, 2);
		assertEquals("fb-token-ann", new SharedPref(list).getToken());
	}

	@Test
	public void unknownFacebookTokenSignsUpThroughTheAccountForm() throws Exception {
		// This token is matched by no account, so the flow ends on AccountForm instead of the
		// list.
		Session.signIn("fb-token-new");
		LoginActivity login = launch();
		click(login, R.id.authButton);
		AccountForm form = follow(login, AccountForm.class);
		assertTrue(new SharedPref(form).getFlagFB());
		// The FB flag set and the user-name field hidden show the form is in Facebook mode; once
		// the account is created a session id is stored and the flag is cleared.
		assertEquals(View.GONE, form.findViewById(R.id.Formusername).getVisibility());
		click(form, R.id.radio1);
		type(form, R.id.autoCompleteTextView, "newshop");
		click(form, R.id.btnCreate);
		ListSurveyActivity list = follow(form, ListSurveyActivity.class);
		assertFalse(new SharedPref(list).getSessionID().equals(""));
		assertFalse(new SharedPref(list).getFlagFB());
	}

	@Test
	public void templateModeListsTheBundledTemplates() throws Exception {
		// The server is stopped before launch, so the one row cannot come from a request.
		server.stop();
		LoginActivity login = launch();
		click(login, R.id.btnTemp);
		ListSurveyActivity list = follow(login, ListSurveyActivity.class);
		ListView rows = rowsOf(list, 1);
		assertEquals("Customer feedback template",
				((android.widget.TextView) rows.getAdapter().getView(0, null, rows)
						.findViewById(R.id.labelSurveyName)).getText().toString());
		// After the swipe the list still holds the one template while the server is down.
		ListJobsTest.swipe(list);
		rowsOf(list, 1);
		server.start(0);
	}

	@Test
	public void aStoredSessionGoesStraightToTheList() throws Exception {
		// A session id saved before launch makes the login activity finish at once, copy the id
		// into Global.sessionID and start the list.
		new SharedPref(org.robolectric.RuntimeEnvironment.getApplication()).saveSessionID("kept-session");
		LoginActivity login = launch();
		assertTrue(login.isFinishing());
		assertEquals("kept-session", utils.Global.sessionID);
		follow(login, ListSurveyActivity.class);
	}

	@Test
	public void accountCodeWithTheServerUnreachableShowsTheUnknownError() throws Exception {
		LoginActivity login = launch();
		// The server stops after launch, so the screen is up but the code request fails:
		// UNKNOWN_ERROR, no new activity, no code kept.
		server.stop();
		type(login, R.id.txtusername, "ACME1");
		click(login, R.id.btnLogin);
		waitForToast(login.getString(R.string.UNKNOWN_ERROR));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", new SharedPref(login).getCode());
		server.start(0);
	}

	@Test
	public void facebookWithTheServerUnreachableShowsTheUnknownError() throws Exception {
		Session.signIn("fb-token-ann");
		LoginActivity login = launch();
		server.stop();
		click(login, R.id.authButton);
		waitForToast(login.getString(R.string.UNKNOWN_ERROR));
		assertNull(shadowOf(login).getNextStartedActivity());
		server.start(0);
	}
}
