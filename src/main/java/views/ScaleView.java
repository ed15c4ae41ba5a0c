/*
 * Shows a scale question as a seek bar whose progress is the answer minus the question's minimum,
 * with a value label that follows the thumb through left padding. The constructor fills in the end
 * labels and wires DetailActivity's static don't-know button. Clicking that button saves a "DTK"
 * answer, skips any hidden questions that follow, and opens the next question or the end screen.
 * onMeasure restores the starting position once, and the change listener writes each new value
 * back to the question, which holds the state that both paths share.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import datafield.src.DetailActivity;
import datafield.src.EndViewActivity;
import datafield.src.R;

import java.text.DecimalFormat;

import object.inspection.logic.Logic;
import object.inspection.questions.Question;
import object.inspection.questions.ScaleQuestion;

import utils.Global;

public class ScaleView extends RelativeLayout {
	private final String Tag = "ScaleView";

	ScaleQuestion question;
	public SeekBar seekBar;
	public TextView tvCurrentVar;
	public TextView tvMinVar;
	public TextView tvMaxVar;
	public TextView tvBgMin;
	public TextView tvBgMax;
	TextView labelMinVar, labelMaxVar;
	SeekBar bar;

	ScrollView scrMin, scrMax;
	Context mcontext;
	RelativeLayout rlTop;
	boolean isEdited = false;
	/**
	 * Cleared on the first onMeasure pass, so the starting position is applied once and not on
	 * every remeasure.
	 */
	Boolean first = true;

	public ScaleView(final Context context, Question q) {
		super(context);
		question = (ScaleQuestion) q;
		mcontext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.view_scale,
				null);
		addView(v);

		rlTop = (RelativeLayout) v.findViewById(R.id.view_scale_top);
		seekBar = (SeekBar) v.findViewById(R.id.view_scale_seekbar);
		tvCurrentVar = (TextView) v.findViewById(R.id.view_scale_tv_var);
		tvMinVar = (TextView) v.findViewById(R.id.view_scale_tv_min);
		tvMaxVar = (TextView) v.findViewById(R.id.view_scale_tv_max);
		tvBgMin = (TextView) v.findViewById(R.id.view_scale_bg_min);
		tvBgMax = (TextView) v.findViewById(R.id.view_scale_bg_max);

		labelMinVar = (TextView) v.findViewById(R.id.view_scale_label_min);
		labelMaxVar = (TextView) v.findViewById(R.id.view_scale_label_max);

		// The "#" pattern prints no fraction, so a minimum of 1.0 shows as 1.
		DecimalFormat df = new DecimalFormat("#");
		tvMinVar.setText(df.format(question.getMin()));
		tvMaxVar.setText(df.format(question.getMax()));

		String strLbMin, strLbMax;
		strLbMin = question.getLabel_min();
		strLbMax = question.getLabel_max();

		// pick a background tall enough for the label's length
		if (strLbMin.length() <= 15) {
			tvBgMin.setBackgroundResource(R.drawable.bg_very_satisfied_1line);
		} else if (strLbMin.length() > 15 && strLbMin.length() <= 30) {
			tvBgMin.setBackgroundResource(R.drawable.bg_very_satisfied_2line);
		} else {
			tvBgMin.setBackgroundResource(R.drawable.bg_very_satisfied_3line);
		}

		// The maximum label uses the same 15 and 30 character limits with its own set of
		// backgrounds.
		if (strLbMax.length() <= 15) {
			tvBgMax.setBackgroundResource(R.drawable.bg_very_unsatisfied_1line);
		} else if (strLbMax.length() > 15 && strLbMax.length() <= 30) {
			tvBgMax.setBackgroundResource(R.drawable.bg_very_unsatisfied_2line);
		} else {
			tvBgMax.setBackgroundResource(R.drawable.bg_very_unsatisfied_3line);
		}

		labelMinVar.setText(strLbMin);
		labelMaxVar.setText(strLbMax);
		// The numeric ends are hidden when neither label's text compares equal to the empty
		// string; otherwise both labels are hidden and the numbers stay.
		if (!labelMinVar.getText().equals("")
				&& !labelMaxVar.getText().equals("")) {
			tvMinVar.setVisibility(View.GONE);
			tvMaxVar.setVisibility(View.GONE);
		} else {
			labelMinVar.setVisibility(View.GONE);
			labelMaxVar.setVisibility(View.GONE);
		}
		// The listener is attached before onMeasure sets the progress, so a first setProgress that
		// moves the bar also runs onProgressChanged and writes that value into the question.
		seekBar.setOnSeekBarChangeListener(changevalue);
		// The button is only made visible when the question allows it, but its click handler is
		// installed for every scale question.
		if (question.getAllowDontKnow()) {
			DetailActivity.btndontknow.setVisibility(View.VISIBLE);
		}
		DetailActivity.btndontknow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				question.setAnswer_Dontknow("DTK");
				DetailActivity.btndontknow
						.setBackgroundResource(R.drawable.btn_dont_know_act);
				// When the bar is not already at 0, this reset runs onProgressChanged, which
				// stores the minimum as the answer and writes it into the label, so the label is
				// cleared afterwards.
				seekBar.setProgress(0);
				tvCurrentVar.setText("");
				DetailActivity.saveDataCurrentQuestion saveCurrent = new DetailActivity.saveDataCurrentQuestion();
				saveCurrent.execute("");
				DetailActivity.doLogic(Global.currentQuestion);
				// Moves Global.currentQuestion forward over each following hidden question,
				// auto-answering, saving and running logic for each one, so the navigation below
				// starts from the last hidden question.
				while (Global.currentQuestion.getqNext() != null
						&& Global.currentQuestion.getqNext().isHidden()) {
					Global.currentQuestion = Global.currentQuestion.getqNext();
					Global.currentQuestion.autoAnswer();
					DetailActivity.SaveAnswer(Global.currentQuestion);
					DetailActivity.doLogic(Global.currentQuestion);
				}
				// Each logic overwrites Logictest, so only the last one evaluated before the first
				// null entry decides the branch; with no logics it stays false.
				boolean Logictest = false;
				if (question.getLogics() != null) {
					for (Logic logic : question.getLogics()) {
						if (logic == null)
							break;
						Logictest = DetailActivity.evalConditons(
								logic.getConditions(), question);
					}
				}
				// Only multiple-choice questions branch on the logic result: true follows getqNext
				// and false follows getNormalNext, while any other type always follows getqNext.
				// When the chosen next question is null, EndViewActivity opens instead.
				if (question.getType().equalsIgnoreCase("MULTIPLECHOICES")) {
					if (Logictest == true) {
						if (Global.currentQuestion.getqNext() != null) {
							Global.currentQuestion = Global.currentQuestion.getqNext();
							DetailActivity.question = Global.currentQuestion;
							Global.flagTagHost = true;
							Intent intent = new Intent(mcontext,
									DetailActivity.class);
							mcontext.startActivity(intent);
							((Activity) mcontext).overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						} else {
							Intent intent = new Intent(mcontext,
									EndViewActivity.class);
							mcontext.startActivity(intent);
							((Activity) mcontext).overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					} else if (Logictest == false) {
						if (Global.currentQuestion.getNormalNext() != null) {
							Global.currentQuestion = Global.currentQuestion.getNormalNext();
							DetailActivity.question = Global.currentQuestion;
							Global.flagTagHost = true;
							Intent intent = new Intent(mcontext,
									DetailActivity.class);
							mcontext.startActivity(intent);
							((Activity) mcontext).overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						} else {
							Intent intent = new Intent(mcontext,
									EndViewActivity.class);
							mcontext.startActivity(intent);
							((Activity) mcontext).overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}
				}

				else {
					if (Global.currentQuestion.getqNext() != null) {
						Global.currentQuestion = Global.currentQuestion.getqNext();
						DetailActivity.question = Global.currentQuestion;
						Global.flagTagHost = true;
						Intent intent = new Intent(mcontext,
								DetailActivity.class);
						mcontext.startActivity(intent);
						((Activity) mcontext).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						Intent intent = new Intent(mcontext,
								EndViewActivity.class);
						mcontext.startActivity(intent);
						((Activity) mcontext).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
	}

	public String getAnswer() {
		return question.getAnswer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (first) {
			first = false;
			int progress;
			// A "DTK" answer puts the bar at 0 and shows the don't-know button as active;
			// getAnswer_Dontknow must not return null here.
			if (question.getAnswer_Dontknow().equals("DTK")) {
				DetailActivity.btndontknow
						.setBackgroundResource(R.drawable.btn_dont_know_act);
				progress = 0;
			} else {
				// A value_history of 0 on a question not edited means there is no earlier answer,
				// so the bar starts mid-range. For example, min 1 and max 10 give (int)9.0 / 2 = 4,
				// which shows as 5 and is saved as the answer.
				if (question.getValue_history() == 0 && !question.getIsEdit()) {
					progress = (int) (Double.valueOf(question.getMax()) - question
							.getMin()) / 2;
					question.setAnswer(progress + question.getMin());
				} else
					progress = (int) (Double.valueOf(question.getAnswer()) - question
							.getMin());
			}
			// An answer below the minimum starts the bar at the minimum.
			if (progress < 0) {
				progress = 0;
			}
			// The value the label shows; a saved answer of 7 with min 1 gives progress 6, and the
			// value comes back out as 7.
			int value = (int) (progress + question.getMin());
			// The max is set before the progress because SeekBar clamps progress to its current
			// max, and the default max of 100 would cut larger starting values.
			seekBar.setMax((int) (question.getMax() - question
					.getMin()));
			seekBar.setProgress(progress);

			// A zero range (min equal to max) skips placing the label and leaves its text unset.
			if (seekBar.getMax() != 0) {
				int movedPx;
				// Uses the measured width, which is known once super.onMeasure has run, minus the
				// thumb size. For example, 500 px with a 40 px thumb and max 9 gives about 51.1 px
				// per step, so progress 4 moves the label 204 px.
				float seekBarWidth = seekBar.getMeasuredWidth()
						- this.getResources().getDimensionPixelSize(
								R.dimen.seekBarSize);
				float unit = seekBarWidth;
				unit /= seekBar.getMax();
				movedPx = (int) (unit * progress);
				if (movedPx<0){
					movedPx=0;
				}
				Log.e(Tag, "first movedPx = " + movedPx);
				rlTop.setPadding(movedPx, 0, 0, 0);
				// The pixel offset is kept on the question as its history position.
				question.setHistoryPosition(movedPx);
				if (question.getAnswer_Dontknow().equals("DTK")){
					tvCurrentVar.setText("");
				}
				else
					tvCurrentVar.setText("" + value);
			}
		}
	}

	public SeekBar.OnSeekBarChangeListener changevalue = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Touching the bar withdraws a don't-know answer and first moves the bar back to the
			// saved answer. An answer that is not a whole number makes Integer.valueOf throw; the
			// exception is dropped and the bar keeps its position.
			try {
				if ((question.getAnswer()!= null)) {
					question.setAnswer_Dontknow("");
					DetailActivity.btndontknow
					.setBackgroundResource(R.drawable.btn_dont_know);
					seekBar.setProgress(Integer.valueOf(Integer.valueOf(question.getAnswer())) - (int) question.getMin());
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for programmatic changes as well as touches, since fromUser is not checked.
			int value = (int) (question.getMin() + progress);
			Log.e(Tag, "real progress = " + value);
			Log.e(Tag, "progress = " + progress);
			// Positions the label the same way as onMeasure but with the current width. It then
			// marks the question edited and stores the value as both history and answer; with a
			// zero range nothing is saved.
			if (seekBar.getMax() != 0) {
				int movedPx;
				float seekBarWidth = seekBar.getWidth()
						- getResources().getDimensionPixelSize(
								R.dimen.seekBarSize);
				float unit = seekBarWidth;
				unit /= seekBar.getMax();
				movedPx = (int) (unit * progress);
				Log.e(Tag, "othter movedPx = " + movedPx);
				rlTop.setPadding(movedPx, 0, 0, 0);
				question.setHistoryPosition(movedPx);
				tvCurrentVar.setText("" + value);
				question.setIsEdit(true);
				question.setValue_history(value);
				question.setAnswer(value);
			}
		}

	};
}
