/*
 * Robolectric tests for sending: downloading and unzipping survey resources, reviewing and editing
 * answers on EndViewActivity, the mobile-data and mandatory-question dialogs, and posting the form
 * and its pictures to the test server through Global.sendThread. SendProcess.SLEEP_TIME is raised
 * for the class, so a sending round runs only when a test calls sendProcess and the order of
 * rounds is fixed. The static helpers chain activities through follow, and other test classes
 * reuse them. The assertions read a send status from DBstore of 0 before submitting, 10 after the
 * dialogs, 30 after the form round and 40 after the last picture. refuseOnce puts a proxy in front
 * of the picture endpoint to fail one upload.
 */
package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import services.SendProcess;
import utils.Global;

@RunWith(RobolectricTestRunner.class)
public class SendTest extends AppTest {

	@BeforeClass
	public static void sendOnlyWhenAsked() {
		// the app's sending thread does its first round at start, then waits for the test's calls
		SendProcess.SLEEP_TIME = Long.MAX_VALUE;
	}

	/** Signs in and waits until the second survey's resources are downloaded. */
	static ListSurveyActivity signInAndDownload() throws Exception {
		final ListSurveyActivity list = signIn();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The download counts as done only when instructions.txt from the zip exists and
				// downloadingPossition is back at -1; the file alone could appear while the list
				// still marks a download in progress.
				return new File(DatafieldApplication.getInstance().datafieldRoot, "instructions.txt").isFile()
						&& list.downloadingPossition == -1;
			}
		});
		return list;
	}

	/**
	 * Clicks the picture button and answers the camera request with a 40 by 30 bitmap in the
	 * "data" extra, the form a camera app uses to return a thumbnail.
	 */
	static void takePhoto(DetailActivity d) {
		click(d, R.id.btnPicture);
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	/** Answers yes and takes a photo: the review opens. */
	static EndViewActivity answerSecondSurvey(ListSurveyActivity list) throws Exception {
		DetailActivity d = AnswerTest.open(list, 1);
		click(d, R.id.yesno_view_btnYes);
		// The yes answer opens a new DetailActivity for the photo question, so d is replaced by
		// the followed activity before the photo is taken.
		d = follow(d, DetailActivity.class);
		takePhoto(d);
		click(d, R.id.btnNext);
		return follow(d, EndViewActivity.class);
	}

	/**
	 * Clicks a button of the newest dialog and then idles the main looper, so whatever the click
	 * posts has run before the next dialog is looked up.
	 */
	static void clickButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * survey_2.zip stays next to the unzipped instructions.txt, whose text must match exactly,
	 * final newline included.
	 */
	@Test
	public void zipResourcesLandUnzippedInTheDataFolder() throws Exception {
		signInAndDownload();
		File root = new File(DatafieldApplication.getInstance().datafieldRoot);
		assertTrue(new File(root, "survey_2.zip").isFile());
		assertEquals("Opening check: look at the door and the opening hours.\n",
				new String(java.nio.file.Files.readAllBytes(new File(root, "instructions.txt").toPath())));
	}

	@Test
	public void reviewedEditedAndSentInspectionReachesTheServer() throws Exception {
		ListSurveyActivity list = signInAndDownload();
		EndViewActivity end = answerSecondSurvey(list);
		ListView answers = (ListView) end.findViewById(R.id.endViewListAnswer);
		assertEquals(2, answers.getAdapter().getCount());

		// edit the first answer
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.endView_imgEdit).performClick();
		DetailActivity d = follow(end, DetailActivity.class);
		assertEquals("Is the shop open?", AnswerTest.title(d));
		click(d, R.id.yesno_view_btnNo);
		// After the no answer the photo question still follows with its picture kept, and btnNext
		// there opens the review again.
		d = follow(d, DetailActivity.class);
		click(d, R.id.btnNext);
		end = follow(d, EndViewActivity.class);

		// mobile data: the 3G question, then the send dialog
		click(end, R.id.btn_send_endview);
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		String uid = DatafieldApplication.getInstance().getgInspection().getUID();
		assertEquals(10, DatafieldApplication.getInstance().DBstore.getStatus(uid));
		list = follow(end, ListSurveyActivity.class);
		SignInTest.rowsOf(list, 2);

		assertTrue(Global.sendThread.sendProcess());
		assertEquals(30, DatafieldApplication.getInstance().DBstore.getStatus(uid));
		// The test server stores the form as uid.json and each picture as uid_line.jpg in the
		// received folder, so the files show what arrived.
		String form = new String(java.nio.file.Files.readAllBytes(new File(received, uid + ".json").toPath()));
		assertTrue(form, form.contains("{\"A\":\"NO\",\"L\":31}") && form.contains("{\"A\":\"PICTURE_PLACEHOLDER\",\"L\":32}"));

		assertTrue(Global.sendThread.sendProcess());
		assertTrue(new File(received, uid + "_32.jpg").length() > 0);
		SignInTest.waitForToast(list.getString(R.string.sent_msg));
		for (object.inspection.Inspection row : list.listAllInspections) {
			// Rows without a UID pass, so only a row of this inspection fails the check.
			assertTrue(row.getUID() == null || !row.getUID().equals(uid));
		}
	}

	/**
	 * Setting status 30 by hand and allowing 3G sends the round straight to the pictures. The
	 * server has no form for this UID and refuses the picture, so sendProcess returns false and
	 * the status stays 30 for a later round.
	 */
	@Test
	public void aRefusedPictureLeavesTheInspectionForALaterRound() throws Exception {
		ListSurveyActivity list = signInAndDownload();
		answerSecondSurvey(list);
		// the form is taken as sent, but the server never received it
		String uid = DatafieldApplication.getInstance().getgInspection().getUID();
		DatafieldApplication.getInstance().DBstore.updateSendstatusInspection_Answer(uid, 30);
		Global.allow3G = true;
		assertFalse(Global.sendThread.sendProcess());
		assertEquals(30, DatafieldApplication.getInstance().DBstore.getStatus(uid));
	}

	/**
	 * The review is opened from the top bar of the first question, with the mandatory questions
	 * unanswered; sending then shows the mandatory alert and the status stays 0.
	 */
	@Test
	public void sendIsRefusedWhileAMandatoryQuestionHasNoAnswer() throws Exception {
		ListSurveyActivity list = signInAndDownload();
		DetailActivity d = AnswerTest.open(list, 1);
		click(d, R.id.btn_send_topbar);
		EndViewActivity end = follow(d, EndViewActivity.class);
		click(end, R.id.btn_send_endview);
		assertEquals(end.getString(R.string.endview_mandatories_alert_content), AnswerTest.alertMessage());
		String uid = DatafieldApplication.getInstance().getgInspection().getUID();
		assertEquals(0, DatafieldApplication.getInstance().DBstore.getStatus(uid));
	}

	/** The review of the first sample survey, opened from its first question. */
	static EndViewActivity review(DetailActivity d) throws Exception {
		click(d, R.id.btn_send_topbar);
		return follow(d, EndViewActivity.class);
	}

	/** The review's row of a question, drawn in the given recycled row or a new one. */
	static View reviewRow(EndViewActivity end, String code, View recycled) {
		ListView answers = (ListView) end.findViewById(R.id.endViewListAnswer);
		// The row is found by the question's index in Global.arrQuestionsSreen; a non-null
		// recycled row is handed to getView to be drawn again.
		int position = Global.arrQuestionsSreen.indexOf(Global.questionsHashMap.get(code));
		return answers.getAdapter().getView(position, recycled, answers);
	}

	/** Whether a view of a row shows, as far as the row decides. */
	static boolean shows(View view) {
		// Climbs the parent chain while each parent is a View, so a row not attached to a list
		// stops at its own root and only the row's own visibility flags count.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Opens a question from its review row. */
	static DetailActivity edit(EndViewActivity end, String code) throws Exception {
		reviewRow(end, code, null).findViewById(R.id.endView_imgEdit).performClick();
		return follow(end, DetailActivity.class);
	}

	/**
	 * Saving for later goes back to the list, and by then the review's progress dialog must be
	 * closed.
	 */
	@Test
	public void savingForLaterLeavesNoDialogOnTheReview() throws Exception {
		EndViewActivity end = review(AnswerTest.open(signIn(), 0));
		click(end, R.id.btn_saveandsend_endview);
		follow(end, ListSurveyActivity.class);
		assertFalse(end.progressBar.isShowing());
	}

	/**
	 * Clearing the Wi-Fi network info leaves the device without Wi-Fi, so submit has to answer the
	 * mobile-data question before the send dialog; the survey served has one SHORTTEXT question.
	 */
	@Test
	public void aDeviceWithoutWifiAsksToSendOnMobileData() throws Exception {
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
		serveOwn("true", new String[][] { { "SHORTTEXT" } });
		DetailActivity d = AnswerTest.open(signIn(1), 0);
		type(d, R.id.shorttext_view_txtShort, "here");
		click(d, R.id.btnNext);
		submit(follow(d, EndViewActivity.class));
	}

	/**
	 * After the fourth smiley is picked, the review reopened from the next DetailActivity must
	 * show endView_btnSmiley4 and hide the other four.
	 */
	@Test
	public void theReviewShowsTheChosenSmileyAlone() throws Exception {
		EndViewActivity end = review(AnswerTest.open(signIn(), 0));
		DetailActivity d = edit(end, "Q000000009");
		click(d, R.id.smiley_view_img4);
		end = review(follow(d, DetailActivity.class));
		View row = reviewRow(end, "Q000000009", null);
		int[] smileys = { R.id.endView_btnSmiley1, R.id.endView_btnSmiley2, R.id.endView_btnSmiley3,
				R.id.endView_btnSmiley4, R.id.endView_btnSmiley5 };
		for (int smiley : smileys) {
			assertEquals(smiley == R.id.endView_btnSmiley4, shows(row.findViewById(smiley)));
		}
	}

	/**
	 * A fix gives the GPS question a map in getStrMapView, which the review row draws as its
	 * picture. Drawing a text question into the same row must hide the picture again, so a
	 * recycled row does not carry the map over.
	 */
	@Test
	public void theReviewShowsTheGpsMapAndNoPictureOfAnotherQuestion() throws Exception {
		EndViewActivity end = review(AnswerTest.open(signIn(), 0));
		DetailActivity d = edit(end, "Q000000013");
		locate(45.75, 4.85);
		assertTrue(DetailActivity.question.getStrMapView() != null);
		end = review(d);
		View row = reviewRow(end, "Q000000013", null);
		ImageView map = (ImageView) row.findViewById(R.id.endView_imgAnswerPicture);
		assertTrue(shows(map) && map.getDrawable() != null);
		// the same row drawn again for a text question shows no picture
		reviewRow(end, "Q000000001", row);
		assertFalse(shows(map));
	}

	/**
	 * Without any touch on the Likert question, the review shows the label Neutral and the stored
	 * answer is 3.
	 */
	@Test
	public void anUntouchedLikertKeepsTheAnswerOfTheLabelShown() throws Exception {
		EndViewActivity end = review(AnswerTest.open(signIn(), 0));
		View row = reviewRow(end, "Q000000010", null);
		assertEquals("Neutral", ((TextView) row.findViewById(R.id.endView_tvAnswerText)).getText().toString());
		assertEquals("3", Global.questionsHashMap.get("Q000000010").getAnswer());
	}

	/** A location fix, as the device reports it. */
	static void locate(double latitude, final double longitude) throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(longitude).equals(Global.longitude);
			}
		});
	}

	/** Submits the reviewed inspection on mobile data and sends its form: it waits for pictures. */
	static String submit(EndViewActivity end) throws Exception {
		// Two NEGATIVE clicks answer the mobile-data question and then the send dialog; one round
		// must post the form and reach status 30, which leaves the pictures for later rounds.
		click(end, R.id.btn_send_endview);
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		String uid = DatafieldApplication.getInstance().getgInspection().getUID();
		assertTrue(Global.sendThread.sendProcess());
		assertEquals(30, DatafieldApplication.getInstance().DBstore.getStatus(uid));
		return uid;
	}

	@Test
	public void aPictureRefusedAfterAnAcceptedOneIsSentInALaterRound() throws Exception {
		serveOwn("true", new String[][] { { "PICTURE" }, { "SIGNATURE" } });
		ListSurveyActivity list = signIn(1);
		DetailActivity d = AnswerTest.open(list, 0);
		takePhoto(d);
		d = AnswerTest.next(d);
		AnswerTest.sign(d);
		click(d, R.id.btnNext);
		EndViewActivity end = follow(d, EndViewActivity.class);
		String uid = submit(end);
		list = follow(end, ListSurveyActivity.class);
		SignInTest.rowsOf(list, 2);

		HttpServer refusing = refuseOnce("202");
		// The app is switched to the proxy only after the form was sent, so only picture uploads
		// go through it.
		System.setProperty("datafield.server", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
		assertFalse(Global.sendThread.sendProcess());
		assertTrue(new File(received, uid + "_201.jpg").isFile());
		assertFalse(new File(received, uid + "_202.jpg").isFile());
		assertTrue(Global.sendThread.sendProcess());
		refusing.stop(0);
		assertTrue(new File(received, uid + "_202.jpg").isFile());
		assertEquals(40, DatafieldApplication.getInstance().DBstore.getStatus(uid));
		SignInTest.waitForToast(list.getString(R.string.sent_msg));
		SignInTest.rowsOf(list, 1);
	}

	/**
	 * Stands between the app and the server replacement for pictures: passes each one on, but
	 * answers the first one of the given line with the server's refusal.
	 */
	HttpServer refuseOnce(final String line) throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through getAddress.
		final HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array lets the anonymous handler change the flag; it is set on the first
		// refusal and never reset, so only one upload is refused.
		final boolean[] refused = { false };
		proxy.createContext("/send_picture", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ex.getRequestBody().readAllBytes();
				byte[] reply = "FORM_NOT_FOUND".getBytes(StandardCharsets.UTF_8);
				if (refused[0] || !new String(body, StandardCharsets.UTF_8).contains("&line=" + line + "&")) {
					// Any other upload is forwarded with the same body to the test server's
					// send_picture, and that server's reply is returned unchanged.
					HttpURLConnection pass = (HttpURLConnection) new URL(server.url() + "send_picture").openConnection();
					pass.setDoOutput(true);
					pass.getOutputStream().write(body);
					reply = pass.getInputStream().readAllBytes();
				} else {
					refused[0] = true;
				}
				// The refusal and the forwarded replies both go back with status 200, so the
				// refusal is told only by the body.
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		proxy.start();
		return proxy;
	}

	/**
	 * The fix is taken before sign-in. The sent form must carry it as "latitude,longitude", and
	 * time_start must be a local time with seconds followed by a four-digit numeric offset such as
	 * +0100.
	 */
	@Test
	public void theInspectionsLocationAndStartTimeAreSent() throws Exception {
		serveOwn("true", new String[][] { { "SHORTTEXT" } });
		locate(48.8566, 2.3522);
		DetailActivity d = AnswerTest.open(signIn(1), 0);
		type(d, R.id.shorttext_view_txtShort, "here");
		click(d, R.id.btnNext);
		String uid = submit(follow(d, EndViewActivity.class));
		String form = new String(java.nio.file.Files.readAllBytes(new File(received, uid + ".json").toPath()));
		assertTrue(form, form.contains("\"location\":\"48.8566,2.3522\""));
		assertTrue(form, form.matches(".*\"time_start\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}\".*"));
	}
}
