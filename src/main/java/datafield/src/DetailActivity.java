/*
 * Drives the answering of one question per screen: a caller sets the static question and starts
 * this activity, which builds the view for its type. Next validates the answer, saves it through
 * DBstore, runs the question's logic and restarts the activity on the next visible question.
 * Static fields carry state from the finishing instance to the one being started, and current lets
 * static helpers open dialogs on the newest screen. Hidden questions are never shown; they are
 * answered and saved while the code walks past them.
 */
package datafield.src;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import object.inspection.Inspection;
import object.inspection.logic.Action;
import object.inspection.logic.Condition;
import object.inspection.logic.Logic;
import object.inspection.questions.GPSQuestion;
import object.inspection.questions.Question;

import utils.Global;
import utils.SharedPref;

import views.DateView;
import views.EmailView;
import views.GPSView;
import views.GenderView;
import views.LikertView;
import views.MultichoicesView;
import views.NumberView;
import views.PictureView;
import views.ScaleView;
import views.ShorttextView;
import views.SignView;
import views.SinglechoiceView;
import views.SmileyView;
import views.TimeView;
import views.YesNoView;

/**
 * Screen of one question: shows the view of its type, checks and saves the answer, runs the
 * logic and moves along the question chain.
 */
public class DetailActivity extends Activity {

	/**
	 * Set before every start of this activity and read in onCreate, so it must not be null at that
	 * point.
	 */
	public static Question question;
	public static String surveyname = "";
	public static Button btndontknow, btnGps, btnSign;
	public static EditText edit_text_Shorttext, edit_text_Email, edit_text_Number;
	public static AutoCompleteTextView textSearchMulti;
	public static CountDownTimer popup_LOOP;
	/**
	 * Newest instance, set in onCreate; the static dialog helpers build on it.
	 */
	private static DetailActivity current;
	private SharedPref _appPrefs;
	private View typeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailview);
		current = this;
		_appPrefs = new SharedPref(getApplicationContext());
		Global.currentQuestion = question;

		btndontknow = (Button) findViewById(R.id.btndontknow);
		btnGps = (Button) findViewById(R.id.btnGps);
		btnSign = (Button) findViewById(R.id.btnSign);
		edit_text_Shorttext = (EditText) findViewById(R.id.text_view_txtShort);
		edit_text_Email = (EditText) findViewById(R.id.text_view_txtEmail);
		edit_text_Number = (EditText) findViewById(R.id.text_view_txtNumber);
		textSearchMulti = (AutoCompleteTextView) findViewById(R.id.editSearchMulti);
		View[] shared = { btndontknow, btnGps, btnSign, edit_text_Shorttext, edit_text_Email,
				edit_text_Number, textSearchMulti };
		for (View v : shared) {
			v.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.labelBarDetail)).setText(surveyname);
		((TextView) findViewById(R.id.labelblock)).setText(question.get_block().getTitle());
		((TextView) findViewById(R.id.labelId_question)).setText(String
				.valueOf(Global.arrQuestionsSreen.indexOf(question) + 1));
		((TextView) findViewById(R.id.labelquestion)).setText(question.getText());
		((TextView) findViewById(R.id.labelquestiondetail)).setText(question.getHelp());
		// Kept so onActivityResult can pass a camera or library result to it when it is a
		// PictureView.
		typeView = createView(question);
		((LinearLayout) findViewById(R.id.Lineartypeview)).addView(typeView);

		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previous();
			}
		});
		btnGps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((GPSQuestion) question).autoAnswer();
			}
		});
		findViewById(R.id.btn_home_topbar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(ListSurveyActivity.class);
			}
		});
		// Both save buttons store only the shown question's answer before leaving; the home button
		// leaves without saving.
		findViewById(R.id.btn_saveandsend_topbar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveAnswer(question);
				open(ListSurveyActivity.class);
			}
		});
		findViewById(R.id.btn_send_topbar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveAnswer(question);
				open(EndViewActivity.class);
			}
		});
	}

	private View createView(Question q) {
		// Matching uses the upper-cased type, and any type not listed falls through to SignView.
		String type = q.getType().toUpperCase();
		if (type.equals(Global.SHORTTEXT)) return new ShorttextView(this, q);
		if (type.equals(Global.EMAIL)) return new EmailView(this, q);
		if (type.equals(Global.NUMBER)) return new NumberView(this, q);
		if (type.equals(Global.DATE)) return new DateView(this, q);
		if (type.equals(Global.TIME)) return new TimeView(this, q);
		if (type.equals(Global.GENDER)) return new GenderView(this, q);
		if (type.equals(Global.YESNO)) return new YesNoView(this, q);
		if (type.equals(Global.SMILEY)) return new SmileyView(this, q);
		if (type.equals(Global.LIKERT)) return new LikertView(this, q);
		if (type.equals(Global.SCALE)) return new ScaleView(this, q);
		if (type.equals(Global.SINGLECHOICE)) return new SinglechoiceView(this, q);
		if (type.equals(Global.MULTIPLECHOICES)) return new MultichoicesView(this, q);
		if (type.equals(Global.GPSTYPE))
			return new GPSView(this, q, getResources().getDrawable(R.drawable.ic_gps));
		if (type.equals(Global.PICTURE)) return new PictureView(this, q);
		return new SignView(this, q);
	}

	/**
	 * Holds back a missing mandatory or invalid answer with its alert; otherwise saves it, runs
	 * the logic, answers the hidden questions that follow and opens the next screen.
	 */
	void next() {
		// A null or empty answer blocks only mandatory questions; an optional empty answer still
		// goes to validateAnswer.
		String answer = question.getAnswer();
		if (question.getMandatory() && (answer == null || answer.equals(""))) {
			alert(R.string.title_mandatory, getString(R.string.mandatory_validate_question_alert));
			return;
		}
		if (!question.validateAnswer()) {
			alert(R.string.sorry_title, getString(invalidMessage(question.getType())));
			return;
		}
		// The next link is read only after doLogic, so the link followed is the one left after the
		// actions ran.
		SaveAnswer(question);
		doLogic(question);
		Question next = question.getqNext();
		// Each hidden question is auto-answered, saved and run through its logic like a shown one;
		// the walk stops at the first visible question or at the end of the chain.
		while (next != null && next.isHidden()) {
			next.autoAnswer();
			SaveAnswer(next);
			doLogic(next);
			next = next.getqNext();
		}
		if (next != null) {
			show(next);
		} else if (_appPrefs.getLoopModeActiv()) {
			Inspection toLoop = DatafieldApplication.getInstance().getgInspection();
			// Runs before setUID below, while getUID still names the pass just finished.
			DatafieldApplication.getInstance().DBstore.updateSendstatusInspection_Answer(toLoop.getUID(), 10);
			String uid = Global.generateUID();
			DatafieldApplication.getInstance().DBstore.insertInspectionAnswer(toLoop, uid, 0);
			toLoop.setUID(uid);
			toLoop.initInspectionAnswer(false);
			question = toLoop.getQuestionList().get(0);
			Global.currentQuestion = question;
			// showPopupLOOP creates popup_LOOP, so it must run before start().
			showPopupLOOP();
			popup_LOOP.start();
		} else {
			open(EndViewActivity.class);
		}
	}

	private static int invalidMessage(String type) {
		if (type.equalsIgnoreCase(Global.NUMBER)) return R.string.message_validate_number;
		if (type.equalsIgnoreCase(Global.EMAIL)) return R.string.email_incorrect_alert;
		if (type.equalsIgnoreCase(Global.MULTIPLECHOICES)) return R.string.multichoiceinvalid;
		return R.string.alert_validate_queston;
	}

	void previous() {
		// When flagNOback is set, the alert is the only effect.
		if (Global.flagNOback) {
			alert(R.string.sorry_title, getString(R.string.cannot_go_back_alert_content));
		} else if (question.getqPrevious() != null) {
			Question previous = question.getqPrevious();
			// Stops at the head of the chain even when that question is hidden: with a hidden
			// first question and a visible second, Previous on the second shows the first.
			while (previous.isHidden() && previous.getqPrevious() != null) {
				previous = previous.getqPrevious();
			}
			show(previous);
		}
	}

	/**
	 * Hands q to a fresh DetailActivity through the static fields and finishes this one, so this
	 * screen leaves the back stack.
	 */
	private void show(Question q) {
		question = q;
		Global.currentQuestion = q;
		Global.flagTagHost = true;
		startActivity(new Intent(this, DetailActivity.class));
		finish();
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}

	private void alert(int title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.ok_btn_title, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; an IOException is printed and the answer stays as it was.
		if (resultCode == RESULT_OK && typeView instanceof PictureView) {
			try {
				((PictureView) typeView).onPictureResult(requestCode, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; only OK in the confirmation saves the shown answer and opens the list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(R.string.confirm_alert_title)
					.setMessage(R.string.confirm_exit_detail)
					.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SaveAnswer(question);
							open(ListSurveyActivity.class);
						}
					}).setNegativeButton(R.string.cancel_btn, null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the answer of q in the current inspection and keeps q as its last question.
	 */
	public static void SaveAnswer(Question q) {
		// Rows are keyed by the current inspection's UID; the code recorded second is where
		// reopening the inspection resumes.
		Inspection inspection = DatafieldApplication.getInstance().getgInspection();
		DatafieldApplication.getInstance().DBstore.updateOrCreateAnswerLine(inspection.getUID(),
				inspection.getInspectionID(), q);
		DatafieldApplication.getInstance().DBstore.updateLastQuestionIA(inspection.getUID(), q.getCode());
	}

	/**
	 * A logic holds when one of its inner arrays holds, and an inner array holds when all of its
	 * conditions hold.
	 */
	public static boolean evalConditons(Condition[][] conditions, Question source) {
		// Example: [[a, b], [c]] holds when a and b hold or when c holds; an empty outer array
		// gives false, and an empty inner one gives true.
		for (Condition[] all : conditions) {
			boolean holds = true;
			for (Condition condition : all) {
				// && short-circuits, so once one condition fails, the rest of that row is skipped.
				holds = holds && condition.eval(Global.questionsHashMap, source);
			}
			if (holds) {
				return true;
			}
		}
		return false;
	}

	public static void doLogic(Question source) {
		if (source.getLogics() == null) {
			return;
		}
		// Logics run in order, and each runs exactly one of its action lists: the true list when
		// its conditions hold, the false list otherwise.
		for (Logic logic : source.getLogics()) {
			Action[] actions = evalConditons(logic.getConditions(), source) ? logic
					.getActionsIfTrue() : logic.getActionsIfFalse();
			for (Action action : actions) {
				action.execute(Global.questionsHashMap, source);
			}
		}
	}

	public static void displayAlertLogic(String message, String button) {
		new AlertDialog.Builder(current).setMessage(message).setNeutralButton(button, null).show();
	}

	/**
	 * Tells that a new pass of the inspection starts; popup_LOOP then answers, saves and skips its
	 * leading hidden questions, as the list does, and opens the first visible one.
	 */
	public static void showPopupLOOP() {
		final AlertDialog notice = new AlertDialog.Builder(current).setTitle(R.string.loop_title)
				.setMessage(R.string.loop_content_enable).show();
		// 2000 ms with a single 2000 ms interval, so only onFinish does work.
		popup_LOOP = new CountDownTimer(2000, 2000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				notice.dismiss();
				// Answers and saves the leading hidden questions under the new UID set in next,
				// stopping at the last question even if it is hidden.
				while (question.isHidden() && question.getqNext() != null) {
					question.autoAnswer();
					SaveAnswer(question);
					question = question.getqNext();
				}
				current.show(question);
			}
		};
	}

	/**
	 * Saves, in the background, the question that was current when the task was created.
	 */
	public static class saveDataCurrentQuestion extends AsyncTask<String, Void, Void> {
		/**
		 * Captured at construction, so moving on before the task runs does not change what it
		 * saves; the parameters of execute are ignored.
		 */
		private final Question saved = question;

		@Override
		protected Void doInBackground(String... params) {
			SaveAnswer(saved);
			return null;
		}
	}
}
