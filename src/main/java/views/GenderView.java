/*
 * Shows a two-button gender question, records the tapped choice on its GenderQuestion, and moves
 * the survey on to the next screen. The constructor restores the button highlights from any stored
 * answer and then wires the click listeners. Male and female taps save the answer and call
 * gotoNext. The shared don't-know button in DetailActivity runs its own copy of the same routing.
 * Routing relies on shared static state: Global.currentQuestion, DetailActivity.question and
 * Global.flagTagHost are updated before the next activity starts.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import datafield.src.DatafieldApplication;
import datafield.src.DetailActivity;
import datafield.src.EndViewActivity;
import datafield.src.R;

import object.inspection.Inspection;
import object.inspection.logic.Logic;
import object.inspection.questions.GenderQuestion;
import object.inspection.questions.Question;

import utils.Global;
import utils.SharedPref;

public class GenderView extends RelativeLayout {
	
	/**
	 * Read only in gotoNext, when the last question is reached, to choose between restarting the
	 * question list and ending the survey.
	 */
	private SharedPref _appPrefs;
	
	GenderQuestion question;
	ImageView imgMale,imgFemale;
	Context mcontext;
	/**
	 * Static, so every GenderView shares these two fields. Each constructor overwrites them, and
	 * the click listeners read the fields rather than locals, so they act on the buttons of the
	 * most recently built view.
	 */
	static Button btnMale,btnFemale;
	
	/**
	 * The question must be a GenderQuestion, or the cast throws ClassCastException. The context
	 * must be an Activity, because navigation casts it to finish the screen.
	 */
	public GenderView(final Context context, Question q) {
		super(context);
		
		_appPrefs = new SharedPref(context);

		question = (GenderQuestion)q;
		mcontext = context;
		
		View v = LayoutInflater.from(context).inflate(R.layout.view_gender, null);
		addView(v);
		
		btnMale 	= (Button)v.findViewById(R.id.gender_view_btnMale);
		btnFemale 	= (Button)v.findViewById(R.id.gender_view_btnFemale);
		imgMale 	= (ImageView)v.findViewById(R.id.gender_view_imgMale);
		imgFemale 	= (ImageView)v.findViewById(R.id.gender_view_imgFemale);
		
		try {

			// Restores the highlight from a saved answer, compared without case, so "female"
			// lights the female button. A null answer is replaced by Gender.Default so later reads
			// see a value.
			if(question.getAnswer() != null) {

			     if(question.getAnswer().equalsIgnoreCase("MALE")){
		  			btnMale.setBackgroundResource(R.drawable.btn_male_act);
	    			btnFemale.setBackgroundResource(R.drawable.btn_female);
				}
			     else if(question.getAnswer().equalsIgnoreCase("FEMALE")){
		  			btnMale.setBackgroundResource(R.drawable.btn_male);
		   			btnFemale.setBackgroundResource(R.drawable.btn_female_act);	
				}
		     else if(question.getAnswer().equalsIgnoreCase("DTK")) {
		    	 	btnMale.setBackgroundResource(R.drawable.btn_male);
		  			btnFemale.setBackgroundResource(R.drawable.btn_female);
	    			// DetailActivity.btndontknow is one button owned by the host screen and reused
	    			// by every question view, so a saved DTK answer is shown there.
	    			DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
		     }
		     else {
		    	 	btnMale.setBackgroundResource(R.drawable.btn_male);
		  			btnFemale.setBackgroundResource(R.drawable.btn_female);
		     }
			}
			else {
				btnMale.setBackgroundResource(R.drawable.btn_male);
				btnFemale.setBackgroundResource(R.drawable.btn_female);
				question.setAnswer(GenderQuestion.Gender.Default);
			}
		  		
            
		} catch (Exception e) {
		  	// Any exception while restoring drops both highlights and clears the answer to an
		  	// empty string.
		  	btnMale.setBackgroundResource(R.drawable.btn_male);
			btnFemale.setBackgroundResource(R.drawable.btn_female);
			question.setAnswer("");
		}
		
		onclick();
		
	}
	
	
	public void onclick(){

		btnMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
	   			btnMale.setBackgroundResource(R.drawable.btn_male_act);	
		  		btnFemale.setBackgroundResource(R.drawable.btn_female);	
		  		// The don't-know highlight has to be cleared by hand, because that button outlives
		  		// this view and may still show a previous choice.
		  		DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know);
				question.setAnswer(GenderQuestion.Gender.MALE);
				gotoNext();
				
			}
		});

		btnFemale.setOnClickListener(new OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				btnMale.setBackgroundResource(R.drawable.btn_male);
				btnFemale.setBackgroundResource(R.drawable.btn_female_act);
				  DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know);
				
				question.setAnswer(GenderQuestion.Gender.FEMALE);
				
				gotoNext();
				
			}
				
		});
		
		  // Visibility is only ever switched on here, never hidden, so a button shown for one
		  // question stays visible unless other code hides it.
		  if(question.getAllowDontKnow() == true) {
		       DetailActivity.btndontknow.setVisibility(View.VISIBLE);
		  }
		  
		  // setOnClickListener replaces any earlier listener, so the shared button answers for the
		  // view built last.
		  DetailActivity.btndontknow.setOnClickListener(new OnClickListener() {

			  @Override
			  public void onClick(View v) {

				   btnMale.setBackgroundResource(R.drawable.btn_male);
				   btnFemale.setBackgroundResource(R.drawable.btn_female);
				   DetailActivity.btndontknow.setBackgroundResource(R.drawable.btn_dont_know_act);
				   question.setAnswer(GenderQuestion.Gender.DTK);
			
				   // Unlike the male and female taps, this path does not call SaveAnswer. It
				   // starts DetailActivity.saveDataCurrentQuestion with an empty argument instead.
				   DetailActivity.saveDataCurrentQuestion savequest = new DetailActivity.saveDataCurrentQuestion();
				   savequest.execute("");
				   
		           DetailActivity.doLogic(Global.currentQuestion);
				   // Skips hidden successors. Each one is auto-answered, saved and run through
				   // doLogic, so Global.currentQuestion ends on the last hidden question. For
				   // example, if this question is followed by hidden Q6 and visible Q7, the loop
				   // stops on Q6 and the code below opens Q7.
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
						
						// Each non-null logic overwrites Logictest, and the scan stops at the
						// first null entry. With logics [A, B, null, C], only B's result is kept.
						for(Logic tempLogic:logics){
							if(tempLogic == null){
								break;
							}
							Logictest = DetailActivity.evalConditons(tempLogic.getConditions(), question);
	
						}
					}
			
					// Only the MULTIPLECHOICES type consults Logictest. Any other type simply
					// takes the next question.
					if(question.getType().equalsIgnoreCase("MULTIPLECHOICES")) {

						 if(Logictest) {
							if(Global.currentQuestion.getqNext() != null) {
								
								Global.currentQuestion = Global.currentQuestion.getqNext();
							
								DetailActivity.question = Global.currentQuestion;
							    Global.flagTagHost = true;

							    // DetailActivity is restarted with the new DetailActivity.question
							    // already set and flagTagHost raised. finish() is called before
							    // overridePendingTransition so the slide animation applies to this
							    // switch.
							    Intent gotoNext = new Intent(mcontext,DetailActivity.class);
								mcontext.startActivity(gotoNext);	
								((Activity)mcontext).finish();
								((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} 
							else{
								 // At the end of the list this path always opens EndViewActivity,
								 // without the loop-mode check that gotoNext makes.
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
		  		
	}
	/**
	 * Returns the string stored on the question, which may be a Gender value set by a tap or the
	 * constructor, or an empty string after a restore failure.
	 */
	public String getAnswer(){
		return question.getAnswer();
	}
	
	/**
	 * Saves this question, advances past hidden questions, then opens the next DetailActivity or
	 * finishes the survey. In loop mode it restarts the inspection instead of finishing.
	 */
	public void gotoNext() {
		
		
		// Saved before doLogic, so the logic runs against the answer just tapped.
		DetailActivity.SaveAnswer(question);
		
        DetailActivity.doLogic(Global.currentQuestion);
		while((Global.currentQuestion.getqNext() != null) && (Global.currentQuestion.getqNext().isHidden()))
		{
			Global.currentQuestion = Global.currentQuestion.getqNext();
			Global.currentQuestion.autoAnswer();
			DetailActivity.SaveAnswer(Global.currentQuestion);
			DetailActivity.doLogic(Global.currentQuestion);				    
		}
		
		boolean Logictest = false;
		
		if(question.getLogics() != null) {
			 
			Logic[] logics = question.getLogics();	
			
			 for(Logic tempLogic:logics){
				if(tempLogic == null)
					break;
					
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
			    // Non-MULTIPLECHOICES path: the next question, if any, is relative to the last
			    // hidden question reached by the loop above.
			    if(Global.currentQuestion.getqNext() != null) {
					Global.currentQuestion = Global.currentQuestion.getqNext();
					DetailActivity.question = Global.currentQuestion;
				    Global.flagTagHost = true;

				    Intent gotoNext = new Intent(mcontext,DetailActivity.class);
					mcontext.startActivity(gotoNext);	
					((Activity)mcontext).finish();
					((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			    } 

			    else {
				
			    	  // Loop mode at the end of the list keeps the current activity open instead
			    	  // of finishing it. The finished inspection answer gets send status 10, a new
			    	  // answer row is inserted under a fresh UID, and the same inspection object
			    	  // is reset to start again.
			    	  if(_appPrefs.getLoopModeActiv() == true) {
						
				    	// SYSTEMATIC LOOP Actions
						
				  		DatafieldApplication.getInstance().DBstore.updateSendstatusInspection_Answer(DatafieldApplication.getInstance().getgInspection().getUID(),10);
				       	
				  		// toLoop is the application's shared inspection, not a copy, so setUID and
				  		// initInspectionAnswer change what every later read of getgInspection
				  		// sees.
				  		Inspection toLoop = DatafieldApplication.getInstance().getgInspection();
				  		
				  		String uid = Global.generateUID();
						// The row is inserted before setUID runs, so at this call the inspection
						// object still carries the old UID while the new one is passed separately.
						DatafieldApplication.getInstance().DBstore.insertInspectionAnswer(DatafieldApplication.getInstance().getgInspection(), uid, 0);
								
				  		toLoop.setUID(uid);
				  		
				  		toLoop.initInspectionAnswer(false);
				  		// Restarts at index 0, so the question list must be non-empty after
				  		// initInspectionAnswer.
				  		DetailActivity.question = toLoop.getQuestionList().get(0);
				  		Global.currentQuestion = DetailActivity.question;
				  			
				   		Global.flagTagHost = true;
				   			
				   		// for next loop of questions
				   					
				   		DetailActivity.showPopupLOOP();
				   		// No activity is started on this path. The loop popup is shown and
				   		// popup_LOOP is started on the existing screen.
				   		DetailActivity.popup_LOOP.start();
			       }
			    	else {
			    		 Intent gotoNext = new Intent(mcontext,EndViewActivity.class);
						 mcontext.startActivity(gotoNext);	
						 ((Activity)mcontext).finish();
						 ((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			   	    }
				}
		}
	}	
}
