/*
 * Robolectric tests for jobs outside the survey flow: creating an account through AccountForm
 * against the test server, reporting an unreachable server, feeding GPS fixes into a GPS question,
 * handling the push registration broadcast and picking a picture from the library. The tests drive
 * activities with helpers inherited from AppTest such as launch, click, type, follow, waitFor and
 * signIn. State passes between steps through static fields such as Global.questionsHashMap,
 * Global.longitude and DetailActivity.question, which a test sets before it starts DetailActivity.
 * Background work is awaited by polling with waitFor, or drained with drainBackground before
 * asserting that no activity was started.
 */
package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.Global;
import utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest extends AppTest {

	/**
	 * Opens the account form from the login screen and returns it only once the tag field's
	 * adapter holds two entries, so no test types into the form before the tag fetch from the
	 * server has filled the suggestions.
	 */
	AccountForm form() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.btnCreateAcc);
		final AccountForm form = follow(login, AccountForm.class);
		// the tag list comes from the server
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				android.widget.ListAdapter tags = ((android.widget.AutoCompleteTextView) form
						.findViewById(R.id.autoCompleteTextView)).getAdapter();
				// A null adapter means no suggestions have been set yet, so the condition stays
				// false until the fetch completes.
				return tags != null && tags.getCount() == 2;
			}
		});
		return form;
	}

	/**
	 * Three submissions on one form: the password 12345 draws the password_incorect toast, while
	 * 123456 gets past that check; the tag acme then draws tag_is_exist; only the third attempt,
	 * with radio1 and a new tag, opens the survey list with the user name and tag stored in
	 * SharedPref.
	 */
	@Test
	public void accountFormFoundsAnOrganisationAndSignsIn() throws Exception {
		AccountForm form = form();
		type(form, R.id.Formusername, "bob@example.com");
		type(form, R.id.Formpass, "12345");
		click(form, R.id.radio1);
		type(form, R.id.autoCompleteTextView, "bobshop");
		click(form, R.id.btnCreate);
		assertEquals(form.getString(R.string.password_incorect),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(form, R.id.Formpass, "123456");
		type(form, R.id.autoCompleteTextView, "acme");
		click(form, R.id.btnCreate);
		assertEquals(form.getString(R.string.tag_is_exist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(form, R.id.autoCompleteTextView, "bobshop");
		click(form, R.id.btnCreate);
		ListSurveyActivity list = follow(form, ListSurveyActivity.class);
		assertEquals("bob@example.com", new SharedPref(list).getUserName());
		assertEquals("bobshop", new SharedPref(list).getTag());
	}

	/**
	 * With radio0, a tag that is already listed is joined; the server refuses the first e-mail,
	 * and because that toast appears after background work, waitForToast is used instead of
	 * reading the latest toast at once.
	 */
	@Test
	public void accountFormJoinsAListedTagAndShowsTheServersRefusal() throws Exception {
		AccountForm form = form();
		type(form, R.id.Formusername, "ann@example.com");
		type(form, R.id.Formpass, "secret1");
		click(form, R.id.radio0);
		type(form, R.id.autoCompleteTextView, "acme");
		click(form, R.id.btnCreate);
		SignInTest.waitForToast(form.getString(R.string.email_already_used));
		// the form stays open for the user to correct the field
		drainBackground();
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		// Only the e-mail changes; the password, the radio choice and the tag from the first
		// attempt are kept, and the list then shows two rows.
		type(form, R.id.Formusername, "carl@example.com");
		click(form, R.id.btnCreate);
		ListSurveyActivity list = follow(form, ListSurveyActivity.class);
		SignInTest.rowsOf(list, 2);
	}

	@Test
	public void theAccountFormTellsWhenTheServerIsOutOfReach() throws Exception {
		// The app is pointed at port 1 on the loopback address, where the test expects nothing to
		// listen, so both the tag fetch and the signup fail.
		System.setProperty("datafield.server", "http://127.0.0.1:1/");
		LoginActivity login = launch();
		click(login, R.id.btnCreateAcc);
		AccountForm form = follow(login, AccountForm.class);
		// the tag list could not be fetched
		SignInTest.waitForToast(form.getString(R.string.UNKNOWN_ERROR));
		// Counting the toasts before the create click lets the wait below detect a new toast even
		// though its text equals the one already shown.
		final int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
		type(form, R.id.Formusername, "bob@example.com");
		type(form, R.id.Formpass, "123456");
		click(form, R.id.radio1);
		type(form, R.id.autoCompleteTextView, "bobshop");
		click(form, R.id.btnCreate);
		// nor could the account be created, and the form stays open
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.shownToastCount() > shown;
			}
		});
		assertEquals(form.getString(R.string.UNKNOWN_ERROR), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		drainBackground();
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	/**
	 * A simulated GPS fix is stored as strings in Global.longitude and Global.lattitude and
	 * written as "latitude,longitude" into the open GPS question. autoAnswer copies the same value
	 * into Q000000014, and btnGps refills an answer that was cleared afterwards.
	 */
	@Test
	public void locationFixesFollowTheBestLocationAndFillTheGpsAnswer() throws Exception {
		ListSurveyActivity list = signIn();
		AnswerTest.open(list, 0);
		DetailActivity.question = Global.questionsHashMap.get("Q000000013");
		DetailActivity gps = start(DetailActivity.class, new Intent());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.75);
		fix.setLongitude(4.85);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4.85".equals(Global.longitude);
			}
		});
		assertEquals("45.75", Global.lattitude);
		assertEquals("45.75,4.85", DetailActivity.question.getAnswer());
		Global.questionsHashMap.get("Q000000014").autoAnswer();
		assertEquals("45.75,4.85", Global.questionsHashMap.get("Q000000014").getAnswer());
		assertTrue(gps.findViewById(R.id.btnGps).isShown());
		// With the answer cleared, only the button click can produce the value asserted next.
		DetailActivity.question.setAnswer(null);
		click(gps, R.id.btnGps);
		assertEquals("45.75,4.85", DetailActivity.question.getAnswer());
	}

	/**
	 * DetailActivity is only created, not started or resumed, so its views are not drawn; the fix
	 * must still land in the question's answer.
	 */
	@Test
	public void aFixBeforeTheGpsQuestionIsDrawnFillsItsAnswer() throws Exception {
		AnswerTest.open(signIn(), 0);
		DetailActivity.question = Global.questionsHashMap.get("Q000000013");
		org.robolectric.Robolectric.buildActivity(DetailActivity.class, new Intent()).create();
		SendTest.locate(45.75, 4.85);
		assertEquals("45.75,4.85", DetailActivity.question.getAnswer());
	}

	/**
	 * The registration broadcast carries the token under GCMReceiver.REGISTRATION_KEY. After the
	 * main looper is idled, the sign-in request must carry that token, which the test server
	 * records in lastDeviceToken.
	 */
	@Test
	public void pushRegistrationTokenGoesWithEveryRequest() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("datafield.src")
						.putExtra(GCMReceiver.REGISTRATION_KEY, "device-token-7"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Checking that a receiver exists for the action makes a missing registration fail here
		// rather than at the token check.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent("com.google.android.c2dm.intent.REGISTRATION")).isEmpty());
		signIn();
		assertEquals("device-token-7", server.lastDeviceToken);
	}

	/**
	 * Item 1 of the picture dialog starts an ACTION_PICK request. The result carries a content URI
	 * whose stream the shadow resolver serves as four bytes, and the answer becomes the path of a
	 * copy in datafieldPathImage that is four bytes long.
	 */
	@Test
	public void aPictureCanBePickedFromTheLibraryWhenAllowed() throws Exception {
		ListSurveyActivity list = signIn();
		AnswerTest.open(list, 0);
		DetailActivity.question = Global.questionsHashMap.get("Q000000016");
		DetailActivity d = start(DetailActivity.class, new Intent());
		click(d, R.id.btnPicture);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/7");
		shadowOf(d.getContentResolver()).registerInputStream(photo,
				new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		shadowOf(d).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
		java.io.File kept = new java.io.File(DetailActivity.question.getAnswer());
		assertEquals(DatafieldApplication.getInstance().datafieldPathImage, kept.getParent());
		assertEquals(4, kept.length());
	}
}
