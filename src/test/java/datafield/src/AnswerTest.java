package datafield.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utils.Global;
import views.SignView;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest extends AppTest {

	static DetailActivity open(ListSurveyActivity list, int row) throws Exception {
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
		return follow(list, DetailActivity.class);
	}

	static String title(Activity detail) {
		return ((TextView) detail.findViewById(R.id.labelquestion)).getText().toString();
	}

	static DetailActivity next(DetailActivity detail) throws Exception {
		click(detail, R.id.btnNext);
		return follow(detail, DetailActivity.class);
	}

	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A row of the choice list of a choice question. */
	static View row(Activity detail, int position) {
		ListView choices = find(typeView(detail), ListView.class);
		return choices.getAdapter().getView(position, null, choices);
	}

	static View typeView(Activity detail) {
		return detail.findViewById(R.id.Lineartypeview);
	}

	@Test
	public void everyTypeIsAnsweredThroughItsViewWithTheSamplesLogic() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		here.setTime(System.currentTimeMillis());
		Global.locationThread.setLastBestLocation(here);

		ListSurveyActivity list = signIn();
		DetailActivity d = open(list, 0);
		assertEquals("Your name", title(d));
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.mandatory_validate_question_alert), alertMessage());
		((EditText) typeView(d).findViewById(R.id.shorttext_view_txtShort)).setText("Ann Smith");
		d = next(d);

		assertEquals("Your email", title(d));
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("ann@");
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.email_incorrect_alert), alertMessage());
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("ann@example.com");
		d = next(d);

		assertEquals("Your age", title(d));
		((EditText) typeView(d).findViewById(R.id.number_view_txtNumber)).setText("200");
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.message_validate_number), alertMessage());
		((EditText) typeView(d).findViewById(R.id.number_view_txtNumber)).setText("42");
		d = next(d);

		// the hidden DATE and TIME questions are answered on the way
		assertEquals("Gender", title(d));
		assertTrue(Global.questionsHashMap.get("Q000000004").getAnswer().length() > 0);
		assertTrue(Global.questionsHashMap.get("Q000000005").getAnswer().length() > 0);
		click(d, R.id.gender_view_btnFemale);
		d = follow(d, DetailActivity.class);

		assertEquals("Do you own a car?", title(d));
		click(d, R.id.yesno_view_btnYes);
		d = follow(d, DetailActivity.class);

		assertEquals("Which brand is your car?", title(d));
		row(d, 1).performClick();
		d = follow(d, DetailActivity.class);

		assertEquals("How do you feel today?", title(d));
		click(d, R.id.smiley_view_img1);
		assertEquals("Sorry to hear that", alertMessage());
		d = follow(d, DetailActivity.class);

		assertEquals("The service was good", title(d));
		((SeekBar) typeView(d).findViewById(R.id.view_likert_seekbar)).setProgress(3);
		d = next(d);

		assertEquals("Rate the shop", title(d));
		((SeekBar) typeView(d).findViewById(R.id.view_scale_seekbar)).setProgress(5);
		d = next(d);

		assertEquals("Which fruits do you buy?", title(d));
		row(d, 0).performClick();
		d = next(d);

		assertEquals("Where are you?", title(d));
		d = next(d);

		assertEquals("Comment", title(d));
		assertEquals("fruit lover", ((EditText) typeView(d).findViewById(R.id.shorttext_view_txtShort)).getText().toString());
		d = next(d);

		assertEquals("Photo of the shop", title(d));
		click(d, R.id.btnPicture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		d = next(d);

		assertEquals("Your signature", title(d));
		sign(d);
		click(d, R.id.btnNext);
		EndViewActivity end = follow(d, EndViewActivity.class);

		String uid = DatafieldApplication.getInstance().getgInspection().getUID();
		assertEquals("Q000000017", DatafieldApplication.getInstance().DBstore.getLastQuestion(uid));
		String answers = new com.google.gson.Gson().toJson(DatafieldApplication.getInstance().DBstore.getQuestions(uid));
		for (String kept : new String[] { "Ann Smith", "ann@example.com", "42", "FEMALE", "YES", "Peugeot", "1", "Apple",
				"48.8566,2.3522", "fruit lover", "PICTURE_PLACEHOLDER" }) {
			assertTrue(kept + " in " + answers, answers.contains(kept));
		}
		assertTrue(new java.io.File(Global.questionsHashMap.get("Q000000016").getAnswer()).length() > 0);
		assertTrue(new java.io.File(Global.questionsHashMap.get("Q000000017").getAnswer()).length() > 0);
	}

	/** Draws a stroke on the signature pad. */
	static void sign(Activity detail) {
		ViewGroup wrapper = (ViewGroup) typeView(detail).findViewById(R.id.view_sign_wrapper);
		View pad = wrapper.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	@Test
	public void leavingInTheMiddleThenReopeningResumesAtTheLastQuestion() throws Exception {
		ListSurveyActivity list = signIn();
		DetailActivity d = open(list, 0);
		((EditText) typeView(d).findViewById(R.id.shorttext_view_txtShort)).setText("Ann Smith");
		d = next(d);
		click(d, R.id.btnPrevious);
		d = follow(d, DetailActivity.class);
		assertEquals("Your name", title(d));
		d = next(d);
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("ann@example.com");
		d = next(d);
		assertEquals("Your age", title(d));
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		SendTest.clickButton(android.content.DialogInterface.BUTTON_POSITIVE);
		list = follow(d, ListSurveyActivity.class);

		d = open(list, SignInTest.rowsOf(list, 3).getAdapter().getCount() - 1);
		assertEquals("Your age", title(d));
		assertEquals("ann@example.com", Global.questionsHashMap.get("Q000000002").getAnswer());
		// the sample has logic, so a resumed inspection cannot go back
		click(d, R.id.btnPrevious);
		assertEquals(d.getString(R.string.cannot_go_back_alert_content), alertMessage());
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}
}
