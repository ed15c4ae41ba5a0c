/*
 * Shows a five-point Likert question as a SeekBar with a floating value label, and stores the
 * chosen point as a 1-based answer. The constructor sets the end labels, restores any text answer
 * and wires the shared don't-know button and the slider listener. Placement of the floating label
 * needs the SeekBar's width, so the saved position is applied once in the first onMeasure pass.
 * The don't-know handler saves the question and routes to the next screen through
 * Global.currentQuestion and DetailActivity, in the same way as the other question views.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import datafield.src.DetailActivity;
import datafield.src.EndViewActivity;
import datafield.src.R;

import object.inspection.logic.Logic;
import object.inspection.questions.LikertQuestion;
import object.inspection.questions.Question;

import utils.Global;

public class LikertView extends RelativeLayout{
	
	/**
	 * Slider positions 0 to 4 map to answers 1 to 5 and to label indexes 0 to 4.
	 */
	public SeekBar seekBar;
	private TextView leftText,rightText, mValueText;
	private TextView labelMin,labelMax;
	
	private Context mcontext;
	private RelativeLayout rlTop;
	
	private LikertQuestion question;
	/**
	 * Lets onMeasure restore the slider only on the first measure, when a width exists to place
	 * the label with.
	 */
	private boolean first = true;
	
	@SuppressWarnings("deprecation")
	public LikertView(Context context, Question q) {
		super(context);
		
		question = (LikertQuestion) q;
		mcontext = context;
		
		// Fills the parent's width and is centred vertically within a RelativeLayout parent.
		LayoutParams rp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		setLayoutParams(rp);
		
		View v = LayoutInflater.from(context).inflate(R.layout.view_likert, null);
		addView(v);
		
		seekBar = (SeekBar) v.findViewById(R.id.view_likert_seekbar);
		leftText = (TextView) v.findViewById(R.id.view_likert_tv_min);
		rightText = (TextView) v.findViewById(R.id.view_likert_tv_max);
		labelMin = (TextView) v.findViewById(R.id.view_likert_label_min);
		labelMax = (TextView) v.findViewById(R.id.view_likert_label_max);
		mValueText = (TextView) v.findViewById(R.id.view_likert_tv_var);
		rlTop = (RelativeLayout) v.findViewById(R.id.view_likert_top);
		
		if(question.getAllowDontKnow() == true) {
		       DetailActivity.btndontknow.setVisibility(View.VISIBLE);
		}
		
		// Replaces whatever listener the shared button had, so the view built last handles
		// don't-know.
		DetailActivity.btndontknow.setOnClickListener(new OnClickListener() {
			
			 public void onClick(View v) {

				  // Don't-know is kept in a field separate from the numeric answer, so restore
				  // code checks answer_Dontknow for "DTK".
				  question.setAnswer_Dontknow("DTK");
				  DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
				  // setProgress fires onProgressChanged when the value changes, which writes
				  // answer 1. The next lines then undo that.
				  seekBar.setProgress(0);
				  // moving the slider back stored the lowest rating, which don't-know is not
				  question.setAnswer("");
				  mValueText.setText("");

		          DetailActivity.saveDataCurrentQuestion savequest = new DetailActivity.saveDataCurrentQuestion();
				  savequest.execute("");
				   
		          DetailActivity.doLogic(Global.currentQuestion);
				  // Auto-answers and saves each hidden successor, leaving Global.currentQuestion
				  // on the last hidden one. The next question opened is counted from there.
				  while((Global.currentQuestion.getqNext() != null) && (Global.currentQuestion.getqNext().isHidden()))
				  {
					  Global.currentQuestion = Global.currentQuestion.getqNext();
					  Global.currentQuestion.autoAnswer();
					  DetailActivity.SaveAnswer(Global.currentQuestion);
					  DetailActivity.doLogic(Global.currentQuestion);				    
				  }
				  
				    Logic[] logics = null;
					boolean Logictest = false;
					
					if(question.getLogics() != null) {
	 					logics = question.getLogics();
						
						// Only the last non-null logic before the first null entry decides
						// Logictest.
						for(Logic tempLogic:logics){
							if(tempLogic == null){
								break;
							}
							Logictest = DetailActivity.evalConditons(tempLogic.getConditions(), question);
	
						}
					}
			
					if(question.getType().equalsIgnoreCase("MULTIPLECHOICES")) {

						 if(Logictest) {
							if(Global.currentQuestion.getqNext() != null) {
								
								Global.currentQuestion = Global.currentQuestion.getqNext();
							
							    DetailActivity.question = Global.currentQuestion;
							    Global.flagTagHost = true;

							    Intent gotoNext = new Intent(mcontext,DetailActivity.class);
								mcontext.startActivity(gotoNext);	
								((Activity)mcontext).finish();
								((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} 
							else{
								 Intent gotoNext = new Intent(mcontext,EndViewActivity.class);
								 mcontext.startActivity(gotoNext);	
								 ((Activity)mcontext).finish();
								 ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						 }
						 else if(!Logictest) {
								 if(Global.currentQuestion.getNormalNext() != null) {
										

										 Global.currentQuestion = Global.currentQuestion.getqNext();
									     DetailActivity.question = Global.currentQuestion;
									     Global.flagTagHost = true;

									     Intent gotoNext = new Intent(mcontext,DetailActivity.class);
										 mcontext.startActivity(gotoNext);	
										 ((Activity)mcontext).finish();
									     ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								  }
								  else{
									  Intent gotoNext = new Intent(mcontext,EndViewActivity.class);
									  mcontext.startActivity(gotoNext);	
								      ((Activity)mcontext).finish();
									  ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							      }
						   }
					 }	
					 else  {
						    // For non-MULTIPLECHOICES types, the next question opens if there is
						    // one; otherwise EndViewActivity opens, with no loop-mode check.
						    if(Global.currentQuestion.getqNext() != null) {
								
								Global.currentQuestion = Global.currentQuestion.getqNext();	
							    DetailActivity.question = Global.currentQuestion;
							    Global.flagTagHost = true;

							    Intent gotoNext = new Intent(mcontext,DetailActivity.class);
							    mcontext.startActivity(gotoNext);	
							    ((Activity)mcontext).finish();
							    ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} 
							else{
								 Intent gotoNext = new Intent(mcontext,EndViewActivity.class);
								 mcontext.startActivity(gotoNext);	
								 ((Activity)mcontext).finish();
								 ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
					} 	
			} 
		});
		
		
		// The first and fifth labels are the fixed texts at the two ends of the scale.
		String lbLeft = question.getLabels().get(0);
		String lbRight = question.getLabels().get(4);
		
		// The background is sized to label length: up to 15 characters uses one line, 16 to 30 two
		// lines, and more three. A 20-character label gets the two-line background.
		if(lbLeft.length() <= 15) leftText.setBackgroundResource(R.drawable.bg_very_satisfied_1line);
		else if(lbLeft.length() > 15 && lbLeft.length() <= 30){
			leftText.setBackgroundResource(R.drawable.bg_very_satisfied_2line);
		}
		else{
			leftText.setBackgroundResource(R.drawable.bg_very_satisfied_3line);
		}
		
		if(lbRight.length() <= 15) rightText.setBackgroundResource(R.drawable.bg_very_unsatisfied_1line);
		else if(lbRight.length() > 15 && lbRight.length() <= 30)
			rightText.setBackgroundResource(R.drawable.bg_very_unsatisfied_2line);
		else
			rightText.setBackgroundResource(R.drawable.bg_very_unsatisfied_3line);
		
		labelMin.setText(lbLeft);
		labelMax.setText(lbRight);
		
		try {
			
			// A stored answer of "3" shows labels.get(2). A non-numeric answer throws, and the
			// catch shows the first label.
			if(question.getAnswer() != null) {
				mValueText.setText((CharSequence) question.getLabels().get(Integer.valueOf(question.getAnswer()) - 1));
				Log.d("Likert View ", "mvalue text 1");
			}
			else if(question.getAnswer_Dontknow().equals("DTK")) {
				 DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
				 mValueText.setText("");
				 seekBar.setProgress(0);
				 
			} 
			else {
			    // Reached only with a null answer, where Integer.valueOf throws
			    // NumberFormatException, so the catch shows the first label.
			    mValueText.setText((CharSequence) question.getLabels().get(Integer.valueOf(question.getAnswer())));
				Log.d("Likert View ", "mvalue text 2");
			}
			  
		} catch (Exception e) {
			  mValueText.setText((CharSequence) question.getLabels().get(0));
			  
		}
		
		
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			String label = null;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the slider cancels any don't-know choice. Failures here are ignored.
				try
				{
					  DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know);
					  question.setAnswer_Dontknow("");
					  
				}
				catch(Exception e){
 				}
			}
			
			// moves the value label along with the slider thumb
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				rlTop.setVisibility(View.VISIBLE);
				
				// Progress is an int, so each range holds a single step. At both ends (0 and 4)
				// the floating label is hidden, since labelMin and labelMax already show those
				// texts.
				if(progress < 1){
					label = question.getLabels().get(0);
					rlTop.setVisibility(View.INVISIBLE);
					mValueText.setText(label);
				} else if(progress >= 1 && progress < 2) {
					label = question.getLabels().get(1);
					mValueText.setText(label);
				} else if(progress >= 2 && progress < 3) {
					label = question.getLabels().get(2);
					mValueText.setText(label);
				} else if(progress >= 3 && progress < 4){
					label = question.getLabels().get(3);
					mValueText.setText(label);
				} else if(progress == 4){
					label = question.getLabels().get(4);
					rlTop.setVisibility(View.INVISIBLE);
					question.setIsEdit(true);
					mValueText.setText(label);
				} 
				
				// Stored as progress + 1, so step 2 stores 3. This runs for programmatic changes
				// too, not just user drags.
				question.setAnswer(seekBar.getProgress()+1);
				
				// The label is offset by (width − thumb size) / max per step. With width 500,
				// thumb 40 and max 4, each step is 115 px, so step 3 pads 345 px.
				if(seekBar.getMax() != 0){
					
					Float seekBarWidth = (float) (seekBar.getWidth() - getResources().getDimensionPixelSize(R.dimen.seekBarSize));
					float unit = seekBarWidth;
					unit = unit/seekBar.getMax();
					
					int movedPx = (int)(progress*unit); 
					Log.e("Likert","orhter movedPx = " + movedPx);
					rlTop.setPadding(movedPx, 0, 0, 0);
					question.setIsEdit(true);
				}
					
			}
		});

	}
	
	
/**
 * Returns the stored answer string, which may be empty after a don't-know choice.
 */
public String getAnswer(){
		
		return question.getAnswer();
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
	if(first){
		first = false;
		int progress;
		
		if(question.getAnswer_Dontknow().equals("DTK")) {
			 DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
			 progress = 0;
				
		} else {
			
			// The try below sets it whenever the answer parses; an empty answer starts at 0.
			progress = 0;
		}
		
		try {
			
			// Answer "4" becomes 4.0 − 1, giving step 3. An empty answer throws
			// NumberFormatException and leaves progress at 0.
			progress = (int)(Double.valueOf(question.getAnswer())-1);
			
		} catch (NumberFormatException e) {
			Log.e("likert", "error: "+ e.toString());
		}
		
		// Clamps answers below 1, so "0" gives −1 and is raised to step 0.
		if(progress < 0) {
			progress = 0;
		}
		
		// If the value changes, this calls onProgressChanged, which rewrites the answer as
		// progress + 1 and marks the question edited.
		seekBar.setProgress(progress);
		
		// Hides the floating label at both ends, as onProgressChanged does.
		if(progress == 0 || progress==seekBar.getMax()) {
			rlTop.setVisibility(View.INVISIBLE);
		}
		else{
			rlTop.setVisibility(View.VISIBLE);
		}
		
		if(seekBar.getMax() != 0) {
				
			// Uses getMeasuredWidth because layout has not run yet and getWidth may still be 0
			// during the first measure.
			Float seekBarWidth = (float) (seekBar.getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.seekBarSize));
			float unit = seekBarWidth;
			unit = unit/seekBar.getMax();
			
			int movedPx = (int)(progress*unit);
			Log.e("likert","first movedPx = " + movedPx);
			rlTop.setPadding(movedPx, 0, 0, 0);
			// Keeps the computed pixel offset on the question.
			question.setHistoryPosition(movedPx);
			if(seekBar.getProgress() < 0) {
				seekBar.setProgress(0);
			}
			
			 if(question.getAnswer_Dontknow().equals("DTK")) {
				 DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
				 mValueText.setText(""); 
					
			 } else {
			
				 // The label index equals the step, so step 2 shows labels.get(2).
				 mValueText.setText(String.valueOf(question.getLabels().get(Integer.valueOf(progress))));
			 }
		}
	}
}
	
	
}
