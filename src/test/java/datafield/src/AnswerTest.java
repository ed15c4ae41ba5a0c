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
		// The row click makes the list start the question screen, which follow then yields.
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
		// Null when no alert has been shown yet.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search that returns the first match in child order, or null.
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
		// The row comes straight from the adapter, not from the visible list children.
		return choices.getAdapter().getView(position, null, choices);
	}

	static View typeView(Activity detail) {
		return detail.findViewById(R.id.Lineartypeview);
	}

	@Test
	public void everyTypeIsAnsweredThroughItsViewWithTheSamplesLogic() throws Exception {
		// A fixed location is set before signing in, so the GPS question later passes Next with no
		// input, and its answer holds the two coordinates joined by a comma.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		here.setTime(System.currentTimeMillis());
		Global.locationThread.setLastBestLocation(here);

		ListSurveyActivity list = signIn();
		DetailActivity d = open(list, 0);
		assertEquals("Your name", title(d));
		// The mandatory name question refuses an empty answer with the mandatory alert.
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.mandatory_validate_question_alert), alertMessage());
		((EditText) typeView(d).findViewById(R.id.shorttext_view_txtShort)).setText("Ann Smith");
		d = next(d);

		assertEquals("Your email", title(d));
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("ann@");
		// An address without a domain fails validation, so invalidMessage picks the email alert.
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.email_incorrect_alert), alertMessage());
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("ann@example.com");
		d = next(d);

		assertEquals("Your age", title(d));
		((EditText) typeView(d).findViewById(R.id.number_view_txtNumber)).setText("-");
		// Both - and then 200 bring the number alert; 42 then passes.
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.message_validate_number), alertMessage());
		((EditText) typeView(d).findViewById(R.id.number_view_txtNumber)).setText("200");
		click(d, R.id.btnNext);
		assertEquals(d.getString(R.string.message_validate_number), alertMessage());
		((EditText) typeView(d).findViewById(R.id.number_view_txtNumber)).setText("42");
		d = next(d);

		// the hidden DATE and TIME questions are answered on the way
		assertEquals("Gender", title(d));
		// Both hidden questions were answered and saved by the walk over hidden questions in next.
		assertTrue(Global.questionsHashMap.get("Q000000004").getAnswer().length() > 0);
		assertTrue(Global.questionsHashMap.get("Q000000005").getAnswer().length() > 0);
		// Gender, yes/no and single-choice answers move on without pressing Next.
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
		// Picking the first smiley shows this alert and still moves on.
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
		// This answer is already filled in when the screen opens.
		assertEquals("fruit lover", ((EditText) typeView(d).findViewById(R.id.shorttext_view_txtShort)).getText().toString());
		d = next(d);

		assertEquals("Photo of the shop", title(d));
		click(d, R.id.btnPicture);
		// Item 0 of the dialog takes a photo; the camera result then carries a 40 by 30 bitmap in
		// its data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		d = next(d);

		assertEquals("Your signature", title(d));
		sign(d);
		click(d, R.id.btnNext);
		// After the last question, with loop mode off, next opens the end screen.
		EndViewActivity end = follow(d, EndViewActivity.class);

		String uid = DatafieldApplication.getInstance().getgInspection().getUID();
		// The signature question is the last one saved, so its code is the last question.
		assertEquals("Q000000017", DatafieldApplication.getInstance().DBstore.getLastQuestion(uid));
		String answers = new com.google.gson.Gson().toJson(DatafieldApplication.getInstance().DBstore.getQuestions(uid));
		for (String kept : new String[] { "Ann Smith", "ann@example.com", "42", "FEMALE", "YES", "Peugeot", "1", "Apple",
				"48.8566,2.3522", "fruit lover", "PICTURE_PLACEHOLDER" }) {
			assertTrue(kept + " in " + answers, answers.contains(kept));
		}
		// Picture and signature answers are file paths, so the files themselves must be non-empty.
		assertTrue(new java.io.File(Global.questionsHashMap.get("Q000000016").getAnswer()).length() > 0);
		assertTrue(new java.io.File(Global.questionsHashMap.get("Q000000017").getAnswer()).length() > 0);
	}

	/** Draws a stroke on the signature pad. */
	static void sign(Activity detail) {
		ViewGroup wrapper = (ViewGroup) typeView(detail).findViewById(R.id.view_sign_wrapper);
		View pad = wrapper.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Down, move and up events at 10 ms steps draw one line from (10, 10) to (60, 40).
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
		// Previous works here because flagNOback is not set for this fresh inspection.
		click(d, R.id.btnPrevious);
		d = follow(d, DetailActivity.class);
		assertEquals("Your name", title(d));
		d = next(d);
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("ann@example.com");
		d = next(d);
		assertEquals("Your age", title(d));
		// Back and then OK also saves the shown age question, which makes it the last question, so
		// reopening resumes there rather than at the email.
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		SendTest.clickButton(android.content.DialogInterface.BUTTON_POSITIVE);
		list = follow(d, ListSurveyActivity.class);

		// The last row of the list is the inspection just left.
		d = open(list, SignInTest.rowsOf(list, 3).getAdapter().getCount() - 1);
		assertEquals("Your age", title(d));
		assertEquals("ann@example.com", Global.questionsHashMap.get("Q000000002").getAnswer());
		// the sample has logic, so a resumed inspection cannot go back
		click(d, R.id.btnPrevious);
		assertEquals(d.getString(R.string.cannot_go_back_alert_content), alertMessage());
		// The refusal starts no other screen.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	/** The answer stored for a line of the inspection being answered. */
	static String stored(int line) {
		return DatafieldApplication.getInstance().DBstore.getAnswerbyQuestionID(line,
				DatafieldApplication.getInstance().getgInspection().getUID());
	}

	@Test
	public void dontKnowIsSavedForTheQuestionWhoseButtonWasTapped() throws Exception {
		serveOwn("true", new String[][] { { "GENDER", "{\"allow_dontknow\":1}" },
				{ "LIKERT", "{\"allow_dontknow\":1,\"labels\":{\"1\":\"a\",\"2\":\"b\",\"3\":\"c\",\"4\":\"d\",\"5\":\"e\"}}" },
				{ "SCALE", "{\"allow_dontknow\":1,\"min_value\":0,\"max_value\":10,\"min_label\":\"a\",\"max_label\":\"b\"}" },
				{ "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		for (final int line : new int[] { 201, 202, 203 }) {
			// another background task is still busy when the button is tapped
			java.util.concurrent.CountDownLatch busy = busyBackground();
			click(d, R.id.btndontknow);
			d = follow(d, DetailActivity.class);
			busy.countDown();
			// The save may land only after the busy task is released, so the check polls until the
			// tapped line, not the newly shown one, has DTK stored.
			waitFor(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return "DTK".equals(stored(line));
				}
			});
		}
		assertEquals("SHORTTEXT 4", title(d));
	}

	/** Answers a number question "don't know", then goes back to it. */
	DetailActivity dontKnowNumberShownAgain() throws Exception {
		// Range 0 to 99 with don't know allowed, followed by a SHORTTEXT line.
		serveOwn("true", new String[][] { { "NUMBER", "{\"allow_dontknow\":1,\"min_value\":\"0\",\"max_value\":\"99\"}" },
				{ "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		click(d, R.id.btndontknow);
		d = follow(d, DetailActivity.class);
		click(d, R.id.btnPrevious);
		d = follow(d, DetailActivity.class);
		assertEquals("NUMBER 1", title(d));
		return d;
	}

	@Test
	public void aDontKnowNumberPassesNextWhenShownAgain() throws Exception {
		// The DTK answer shown again does not trip the number check.
		DetailActivity d = next(dontKnowNumberShownAgain());
		assertEquals("SHORTTEXT 2", title(d));
		assertEquals("DTK", stored(201));
	}

	@Test
	public void hiddenQuestionsAnsweredOnTheWayAreSaved() throws Exception {
		serveOwn("true", new String[][] { { "DATE", "{\"auto\":1}" }, { "YESNO" }, { "TIME", "{\"auto\":1}" },
				{ "SHORTTEXT" } });
		// the survey opens on a hidden question, answered by the list
		DetailActivity d = open(signIn(1), 0);
		assertEquals("YESNO 2", title(d));
		assertEquals(Global.questionsHashMap.get("R000000001").getAnswer(), stored(201));
		// the view moves on by itself past another one
		click(d, R.id.yesno_view_btnYes);
		d = follow(d, DetailActivity.class);
		assertEquals("SHORTTEXT 4", title(d));
		assertEquals(Global.questionsHashMap.get("R000000003").getAnswer(), stored(203));
	}

	@Test
	public void anEmailTypedWhileAnotherTaskRunsIsTheAnswer() throws Exception {
		serveOwn("true", new String[][] { { "EMAIL" }, { "SHORTTEXT" } });
		ListSurveyActivity list = signIn(1);
		// The busy task is started before the screen opens and released only after Next.
		java.util.concurrent.CountDownLatch busy = busyBackground();
		DetailActivity d = open(list, 0);
		((EditText) typeView(d).findViewById(R.id.email_view_txtEmail)).setText("buyer@pantry.test");
		d = next(d);
		busy.countDown();
		assertEquals("SHORTTEXT 2", title(d));
		assertEquals("buyer@pantry.test", stored(201));
	}

	@Test
	public void aLoopPassOpensOnTheFirstVisibleQuestion() throws Exception {
		serveOwn("true", new String[][] { { "DATE", "{\"auto\":1}" }, { "SHORTTEXT" }, { "YESNO" } });
		ListSurveyActivity list = signIn(1);
		click(list, R.id.dropdown_alt1);
		SendTest.clickButton(android.content.DialogInterface.BUTTON_NEUTRAL);
		// The first screen is SHORTTEXT 2 because DATE is hidden; Next goes to YESNO 3, and Yes
		// ends the chain.
		DetailActivity d = next(open(list, 0));
		click(d, R.id.yesno_view_btnYes);
		// Idling 3 s of main-looper time lets the 2 s popup_LOOP timer finish and open the new
		// pass.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		d = follow(d, DetailActivity.class);
		assertEquals("SHORTTEXT 2", title(d));
		assertNotNull(stored(201));
		assertEquals(Global.questionsHashMap.get("R000000001").getAnswer(), stored(201));
	}

	@Test
	public void twoSignaturesMadeOneAfterTheOtherAreKeptApart() throws Exception {
		serveOwn("true", new String[][] { { "SIGNATURE" }, { "SIGNATURE" }, { "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		sign(d);
		d = next(d);
		sign(d);
		d = next(d);
		assertEquals("SHORTTEXT 3", title(d));
		// Each signature goes to its own file, so the two stored paths differ and both files have
		// content.
		assertTrue(!stored(201).equals(stored(202)));
		assertTrue(new java.io.File(stored(201)).length() > 0 && new java.io.File(stored(202)).length() > 0);
	}

	@Test
	public void linesOfAnUnknownTypeOrWithBrokenOptionsAreLeftOut() throws Exception {
		serveOwn("true", new String[][] { { "RANKING" }, { "SHORTTEXT", "{\"max_length\":" }, { "YESNO" } });
		DetailActivity d = open(signIn(1), 0);
		assertEquals("YESNO 3", title(d));
	}

	@Test
	public void aChoicePickedFromTheSearchFieldIsAddedToTheSavedOnes() throws Exception {
		serveOwn("true", new String[][] { { "MULTIPLECHOICES", "{\"min_answers\":0,\"max_answers\":3,\"randomize\":0}", "",
				"Apple;Pear;Plum" }, { "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		row(d, 0).performClick();
		d = next(d);
		click(d, R.id.btnPrevious);
		d = follow(d, DetailActivity.class);
		for (int pick = 0; pick < 2; pick++) {
			// Position 2 of Apple;Pear;Plum is Plum; picked twice, it appears once after the Apple
			// ticked earlier.
			DetailActivity.textSearchMulti.getOnItemClickListener().onItemClick(null, null, 2, 2);
		}
		d = next(d);
		assertEquals("[\"Apple\",\"Plum\"]", stored(201));
	}

	@Test
	public void dontKnowOnAMovedLikertGivesNoRating() throws Exception {
		serveOwn("true", new String[][] {
				{ "LIKERT", "{\"allow_dontknow\":1,\"labels\":{\"1\":\"a\",\"2\":\"b\",\"3\":\"c\",\"4\":\"d\",\"5\":\"e\"}}",
						"[{\"cond\": [[\"$R000000001==\\\"1\"]], \"true\": [\"GOTOQR000000003\"], \"false\": []}]" },
				{ "SHORTTEXT" }, { "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		((SeekBar) typeView(d).findViewById(R.id.view_likert_seekbar)).setProgress(3);
		// The seek bar was moved to 3 before don't know is tapped.
		click(d, R.id.btndontknow);
		d = follow(d, DetailActivity.class);
		assertEquals("SHORTTEXT 2", title(d));
		assertEquals("DTK", stored(201));
	}

	@Test
	public void aScaleAnswerOfZeroIsKeptWhenShownAgain() throws Exception {
		serveOwn("true", new String[][] { { "SCALE", "{\"allow_dontknow\":0,\"min_value\":0,\"max_value\":10,\"min_label\":\"a\",\"max_label\":\"b\"}" },
				{ "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		((SeekBar) typeView(d).findViewById(R.id.view_scale_seekbar)).setProgress(0);
		// Progress 0 is the scale's lowest value, and it must survive both going back and
		// reopening.
		d = next(d);
		click(d, R.id.btnPrevious);
		d = follow(d, DetailActivity.class);
		assertEquals(0, ((SeekBar) typeView(d).findViewById(R.id.view_scale_seekbar)).getProgress());
		// and when the inspection is opened again from the list
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		SendTest.clickButton(android.content.DialogInterface.BUTTON_POSITIVE);
		ListSurveyActivity list = follow(d, ListSurveyActivity.class);
		d = open(list, SignInTest.rowsOf(list, 2).getAdapter().getCount() - 1);
		assertEquals("SCALE 1", title(d));
		assertEquals(0, ((SeekBar) typeView(d).findViewById(R.id.view_scale_seekbar)).getProgress());
		d = next(d);
		// The stored value is the text 0, not an empty answer.
		assertEquals("0", stored(201));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
	public void aDontKnowNumberStaysSoOnATabletInLandscape() throws Exception {
		// The qualifiers give a landscape tablet screen, which the application must detect as
		// tablet mode.
		assertTrue(DatafieldApplication.TABLET_MODE);
		dontKnowNumberShownAgain();
		assertEquals("DTK", Global.questionsHashMap.get("R000000001").getAnswer_Dontknow());
		// The don't know button keeps its active drawable when the question is shown again.
		assertEquals(R.drawable.btn_dont_know_act, shadowOf(DetailActivity.btndontknow.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anOptionalMultipleChoiceWithItsChoiceUntickedGoesOn() throws Exception {
		serveOwn("true", new String[][] { { "MULTIPLECHOICES", "{\"min_answers\":1,\"max_answers\":2,\"randomize\":0}", "", "Apple;Pear" },
				{ "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		row(d, 0).performClick();
		// Ticking and unticking the same row leaves no choice ticked, yet Next still reaches
		// SHORTTEXT 2.
		row(d, 0).performClick();
		d = next(d);
		assertEquals("SHORTTEXT 2", title(d));
	}

	@Test
	public void aRandomizedChoiceShownAgainTogglesTheRowOfItsAnswer() throws Exception {
		serveOwn("true", new String[][] { { "SINGLECHOICE", "{\"randomize\":1}", "", "A;B;C;D;E;F;G;H;I;J;K;L" },
				{ "SHORTTEXT" } });
		DetailActivity d = open(signIn(1), 0);
		// Picking row 5 of 12 shuffled choices moves on; the answer is read back as its choice
		// text.
		row(d, 5).performClick();
		d = follow(d, DetailActivity.class);
		String answer = Global.questionsHashMap.get("R000000001").getAnswer();
		// The home button leaves without a save of its own.
		click(d, R.id.btn_home_topbar);
		ListSurveyActivity list = follow(d, ListSurveyActivity.class);

		// resumed, the choices are shuffled again: tapping the row of the answer clears it
		d = open(list, SignInTest.rowsOf(list, 2).getAdapter().getCount() - 1);
		assertEquals("SINGLECHOICE 1", title(d));
		ListView choices = find(typeView(d), ListView.class);
		// The row is found by item text, because the new shuffle may put the answer at another
		// position.
		for (int p = 0; p < choices.getAdapter().getCount(); p++) {
			if (choices.getAdapter().getItem(p).equals(answer)) {
				row(d, p).performClick();
			}
		}
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		// Clearing the answer keeps the screen: nothing new is started and the answer is empty.
		assertEquals("", Global.questionsHashMap.get("R000000001").getAnswer());
	}
}
