/*
 * Builds the input for a number question: it inflates a field and a clear image, and a single
 * TextWatcher writes each edit into the question. It also takes over DetailActivity's shared
 * don't-know button. On landscape tablets a layout listener switches between its own field and
 * DetailActivity.edit_text_Number, depending on whether the keyboard seems open, and moves the
 * watcher between them. The don't-know button stores "DTK", saves, runs the logic and auto-answers
 * hidden questions that follow. It then either restarts DetailActivity on the next question, opens
 * EndViewActivity, or in loop mode starts a new inspection answer record and shows the loop popup.
 * It relies on static state in DetailActivity and Global.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import datafield.src.DatafieldApplication;
import datafield.src.DetailActivity;
import datafield.src.EndViewActivity;
import datafield.src.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import object.inspection.Inspection;
import object.inspection.logic.Logic;
import object.inspection.questions.Question;
import object.inspection.questions.numberQuestion;

import utils.Global;
import utils.SharedPref;

public class NumberView extends RelativeLayout {

	EditText txtNumber;
	ImageView imgNumber;
	Context mcontext;
	/**
	 * Set by a cast in the constructor, so a question of another type throws ClassCastException.
	 */
	numberQuestion question;
	private SharedPref _appPrefs;
	AlertDialog.Builder dialogWait ;
	public NumberView(Context context, Question q) {
		super(context);

		this.question = (numberQuestion) q;
		mcontext=context;
		// Only read for the loop-mode flag when the last question is passed.
		_appPrefs = new SharedPref(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.view_number, null);
		this.addView(v);
				
				
				
				txtNumber = (EditText) v.findViewById(R.id.number_view_txtNumber);
				imgNumber = (ImageView) v.findViewById(R.id.number_view_imgNumber);
				
				// show the soft keyboard shortly after the view is built
				txtNumber.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager keyboard = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(txtNumber, 0);
					}
				}, 50);
				
				// This is the number field itself, and the listener runs on every layout pass of
				// its tree.
				final View activityRootView = findViewById(R.id.number_view_txtNumber);
				activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() {
				        Rect r = new Rect();
				        activityRootView.getWindowVisibleDisplayFrame(r);
				        // A root 1200 pixels high with a visible frame of 700 gives 500, so the
				        // keyboard is treated as shown. A frame of 1150 gives 50, so it is treated
				        // as hidden. A difference of exactly 100 matches neither branch and
				        // changes nothing.
				        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
				        // a height difference of more than 100 pixels is probably the keyboard
				        if (heightDiff < 100 && DatafieldApplication.TABLET_MODE && question.getType().equals("NUMBER") && (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
				        	DetailActivity.edit_text_Number.setVisibility(View.GONE);
				        	txtNumber.setVisibility(View.VISIBLE);
							imgNumber.setVisibility(View.VISIBLE);
							txtNumber.setFocusable(true); 
				        	
				        	// Refilled without the watcher, so it marks nothing edited.
				        	if(question.getAnswer() != null) {
								txtNumber.removeTextChangedListener(gettext);
								txtNumber.setText(question.getAnswer());
								txtNumber.addTextChangedListener(gettext);
							}
				        }
				        else if( heightDiff > 100 && DatafieldApplication.TABLET_MODE && question.getType().equals("NUMBER") && (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)){
				        	DetailActivity.edit_text_Number.setVisibility(View.VISIBLE);
				        	DetailActivity.edit_text_Number.setFocusable(true);
				        	txtNumber.setVisibility(View.GONE);
							imgNumber.setVisibility(View.GONE);
							DetailActivity.edit_text_Number.removeTextChangedListener(gettext);
							
							if(question.getAnswer() != null) {
								DetailActivity.edit_text_Number.setText(question.getAnswer());
							}
							DetailActivity.edit_text_Number.addTextChangedListener(gettext);
							
				        } 
				    }

				});
				
				// setText("") fires the watcher, which sets isEdit to true. The later
				// setIsEdit(false) must stay after it to leave the question unedited.
				imgNumber.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						txtNumber.setText("");
						question.setAnswer("");
						question.setAnswer_Dontknow("");
						question.setIsEdit(false);
					}
				});

				// "DTK" highlights the button and leaves the field empty, and "0" shows an empty
				// field. Any other text is shown as stored. A null answer throws on equals, and
				// the catch resets it to "".
				try{
					if(question.getAnswer().equals("DTK")){
						DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
					}else if(question.getAnswer().equals("0")){
						txtNumber.setText("");
					}else if(question.getAnswer().equals("") && question.getAnswer().equals("0")){
						txtNumber.setText("");
					}else{
						DecimalFormat df = new DecimalFormat("#.####");
						DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
						df.setDecimalFormatSymbols(dfs);
					txtNumber.setText(question.getAnswer());
					}
				}catch(Exception e){
					Log.e("Number view" , " error: " + e.toString());
					question.setAnswer("");
					txtNumber.setText("");
				}
				// Added only after the initial fill, so showing the stored answer does not count
				// as an edit.
				txtNumber.addTextChangedListener(gettext);
				if (question.getAllowDontKnow()) {
					DetailActivity.btndontknow.setVisibility(View.VISIBLE);
				}
				// The button is static and shared, so this replaces any listener set by an earlier
				// view.
				DetailActivity.btndontknow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// setText("") fires the watcher, which clears the don't-know value and
						// sets the answer to "". The two "DTK" lines must come after it to win.
						txtNumber.setText("");
						question.setAnswer_Dontknow("DTK");
						question.setAnswer("DTK");
						DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
						DetailActivity.SaveAnswer(question);
						DetailActivity.doLogic(Global.currentQuestion);
							// Auto-answers and saves each hidden question reached through
							// getqNext. It stops at the first visible one or at the end, so
							// currentQuestion ends at the last hidden one.
							while (Global.currentQuestion.getqNext() != null && Global.currentQuestion.getqNext().isHidden()) {
								Global.currentQuestion = Global.currentQuestion.getqNext();
								  Global.currentQuestion.autoAnswer();
								  DetailActivity.SaveAnswer(Global.currentQuestion);
									
								DetailActivity.doLogic(Global.currentQuestion);
							}
							// Holds the result of the last logic evaluated. A null entry stops the
							// loop with the value so far, and no logics leaves it false.
							boolean Logictest = false;
							if (question.getLogics() != null) {
								for (Logic logic : question.getLogics()) {
									if (logic == null)
										break;
									Logictest = DetailActivity.evalConditons(logic.getConditions(), question);
								}
							}
							// MULTIPLECHOICES follows getqNext when the logic is true and
							// getNormalNext when it is false. Every other type always follows
							// getqNext.
							if (question.getType().equalsIgnoreCase("MULTIPLECHOICES")) {
								if (Logictest) {
									if (Global.currentQuestion.getqNext() != null) {
										Global.currentQuestion = Global.currentQuestion.getqNext();
										DetailActivity.question = Global.currentQuestion;
										Global.flagTagHost = true;
										// Opens DetailActivity again for the new current question,
										// finishes this activity and slides in from the right.
										Intent intent = new Intent(mcontext, DetailActivity.class);
										mcontext.startActivity(intent);
										((Activity) mcontext).finish();
										((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

									} else {
										Intent intent = new Intent(mcontext, EndViewActivity.class);
										mcontext.startActivity(intent);
										((Activity) mcontext).finish();
										((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									}
								} else if (!Logictest) {
									if (Global.currentQuestion.getNormalNext() != null) {
										Global.currentQuestion = Global.currentQuestion.getNormalNext();
										DetailActivity.question = Global.currentQuestion;
										Global.flagTagHost = true;
										Intent intent = new Intent(mcontext, DetailActivity.class);
										mcontext.startActivity(intent);
										((Activity) mcontext).finish();
										((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

									} else {
										Intent intent = new Intent(mcontext, EndViewActivity.class);
										mcontext.startActivity(intent);
										((Activity) mcontext).finish();
										((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									}
								}
								
							} else {
								
								if (Global.currentQuestion.getqNext() != null) {
									Global.currentQuestion = Global.currentQuestion.getqNext();

									DetailActivity.question = Global.currentQuestion;

									Global.flagTagHost= true;
									Intent intent = new Intent(mcontext, DetailActivity.class);
									mcontext.startActivity(intent);
									((Activity) mcontext).finish();
									((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

								} else {
									// here loop popup can show 
									if(_appPrefs.getLoopModeActiv()) {
										DatafieldApplication.getInstance().DBstore.updateSendstatusInspection_Answer(DatafieldApplication.getInstance().getgInspection().getUID(), 10);
										
										Inspection toLoop = DatafieldApplication.getInstance().getgInspection();
										String uid = Global.generateUID();
										DatafieldApplication.getInstance().DBstore.insertInspectionAnswer(DatafieldApplication.getInstance().getgInspection(), uid, 0);
										toLoop.setUID(uid);
										toLoop.initInspectionAnswer(false);
										
										DetailActivity.question = toLoop.getQuestionList().get(0);
										Global.currentQuestion = DetailActivity.question;
										Global.flagTagHost = true;
										DetailActivity.showPopupLOOP();
										DetailActivity.popup_LOOP.start();
									} else {
									Intent intent = new Intent(mcontext, EndViewActivity.class);
									mcontext.startActivity(intent);
									((Activity) mcontext).finish();
									((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									}
								}
							}
					}
				});
		
	}

	public String getAnswer() {
		
		return question.getAnswer();
	}

	/**
	 * KEYCODE_CLEAR is consumed by returning true and does nothing else. All other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean returnVal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CLEAR:
			Log.d("Numberview ", "enter pressed");
			   returnVal = true;
			break;
		default:
			returnVal = super.onKeyDown(keyCode, event);
			break;
		}
		return returnVal;
	}
	
	/**
	 * Every change clears the don't-know value, resets the button image, marks the question edited
	 * and stores the trimmed text, so " 12 " is stored as "12".
	 */
	private TextWatcher gettext = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			question.setAnswer_Dontknow("");
			DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know);
			question.setIsEdit(true);
			question.setAnswer(s.toString().trim());

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
	};
	
	/**
	 * Returns Configuration.orientation, which is compared with ORIENTATION_LANDSCAPE in the
	 * layout listener.
	 */
	private int _getScreenOrientation() {

		return this.getResources().getConfiguration().orientation;
	}
}
