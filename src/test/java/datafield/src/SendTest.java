package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

	/**
	 * Signs in and waits until the second survey's resources are downloaded; a download that
	 * failed is tried again by refreshing, as a user would.
	 */
	static ListSurveyActivity signInAndDownload() throws Exception {
		final ListSurveyActivity list = signIn();
		Callable<Boolean> downloaded = new Callable<Boolean>() {
			public Boolean call() {
				return new File(DatafieldApplication.getInstance().datafieldRoot, "instructions.txt").isFile()
						&& list.downloadingPossition == -1;
			}
		};
		for (int refresh = 0; !within(4000, downloaded) && refresh < 3; refresh++) {
			ListJobsTest.swipe(list);
		}
		waitFor(downloaded);
		return list;
	}

	static void takePhoto(DetailActivity d) {
		click(d, R.id.btnPicture);
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	/** Answers yes and takes a photo: the review opens. */
	static EndViewActivity answerSecondSurvey(ListSurveyActivity list) throws Exception {
		DetailActivity d = AnswerTest.open(list, 1);
		click(d, R.id.yesno_view_btnYes);
		d = follow(d, DetailActivity.class);
		takePhoto(d);
		click(d, R.id.btnNext);
		return follow(d, EndViewActivity.class);
	}

	static void clickButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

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
		String form = new String(java.nio.file.Files.readAllBytes(new File(received, uid + ".json").toPath()));
		assertTrue(form, form.contains("{\"A\":\"NO\",\"L\":31}") && form.contains("{\"A\":\"PICTURE_PLACEHOLDER\",\"L\":32}"));

		assertTrue(Global.sendThread.sendProcess());
		assertTrue(new File(received, uid + "_32.jpg").length() > 0);
		SignInTest.waitForToast(list.getString(R.string.sent_msg));
		for (object.inspection.Inspection row : list.listAllInspections) {
			assertTrue(row.getUID() == null || !row.getUID().equals(uid));
		}
	}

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
}
