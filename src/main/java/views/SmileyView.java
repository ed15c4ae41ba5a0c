/*
 * Shows a five-smiley rating question and moves the survey on as soon as one is tapped. The
 * constructor inflates the layout, marks the button matching the stored answer and writes that
 * answer back to the question; event() then wires each smiley image to a handler that marks its
 * own button, stores its SMILEY value and calls gotoNext(). gotoNext() saves the answer through
 * DetailActivity, steps the shared Global.currentQuestion past hidden questions and either opens
 * the next question, opens the end screen, or starts a new inspection answer when loop mode is on.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import object.inspection.questions.Question;
import object.inspection.questions.SmileyQuestion;
import object.inspection.questions.SmileyQuestion.SMILEY;

import utils.Global;
import utils.SharedPref;

/**
 * The five ImageViews are the tap targets and the five Buttons act as selection markers; at any
 * time exactly one marker is visible.
 */
public class SmileyView extends RelativeLayout {
	SmileyQuestion question;
	Context mcontext;
	ImageView nervous,sad,smile,happy,heart;
	Button btnNervous,btnSad,btnSmile,btnHappy,btnHeart;
	/**
	 * Read only in gotoNext(), to decide whether the last question restarts the inspection.
	 */
	private SharedPref _appPrefs;
	public SmileyView(Context context, Question q) {
		super(context);

		_appPrefs = new SharedPref(context);
		this.question = (SmileyQuestion) q;
		this.mcontext = context;
		
		View v = LayoutInflater.from(context).inflate(R.layout.view_smiley, null);
		this.addView(v);
		
		 nervous = (ImageView) v.findViewById(R.id.smiley_view_img1);
		 sad = (ImageView) v.findViewById(R.id.smiley_view_img2);
		 smile = (ImageView) v.findViewById(R.id.smiley_view_img3);
		 happy = (ImageView) v.findViewById(R.id.smiley_view_img4);
		 heart = (ImageView) v.findViewById(R.id.smiley_view_img5);

		 btnNervous = (Button) v.findViewById(R.id.smiley_view_btn1);
		 btnSad = (Button) v.findViewById(R.id.smiley_view_btn2);
		 btnSmile = (Button) v.findViewById(R.id.smiley_view_btn3);
		 btnHappy = (Button) v.findViewById(R.id.smiley_view_btn4);
		 btnHeart = (Button) v.findViewById(R.id.smiley_view_btn5);

		 // Stored answers "1" to "5" select nervous, sad, smile, happy and heart in that order,
		 // compared without case; for example "3" shows only btnSmile and stores SMILEY.SMILE.
		 if(question.getAnswer().equalsIgnoreCase("1"))
		 {
			 btnNervous.setVisibility(View.VISIBLE);
			 btnSad.setVisibility(View.INVISIBLE);
			 btnSmile.setVisibility(View.INVISIBLE);
			 btnHappy.setVisibility(View.INVISIBLE);
			 btnHeart.setVisibility(View.INVISIBLE);
			 this.question.setAnswer(SMILEY.NERVOUS);
				Log.d("SMILEY view",this.question.getAnswer().toString());
		 }
		 else if (question.getAnswer().equalsIgnoreCase("2"))
		 {
			 
			 btnNervous.setVisibility(View.INVISIBLE);
			 btnSad.setVisibility(View.VISIBLE);
			 btnSmile.setVisibility(View.INVISIBLE);
			 btnHappy.setVisibility(View.INVISIBLE);
			 btnHeart.setVisibility(View.INVISIBLE);
			 this.question.setAnswer(SMILEY.SAD);
				Log.d("SMILEY view",this.question.getAnswer().toString());
		 }
		 else if (question.getAnswer().equalsIgnoreCase("3"))
		 {
			 	
			 btnNervous.setVisibility(View.INVISIBLE);
			 btnSad.setVisibility(View.INVISIBLE);
			 btnSmile.setVisibility(View.VISIBLE);
			 btnHappy.setVisibility(View.INVISIBLE);
			 btnHeart.setVisibility(View.INVISIBLE);
			 this.question.setAnswer(SMILEY.SMILE);
				Log.d("SMILEY view",this.question.getAnswer().toString());
		 }
		 else if (question.getAnswer().equalsIgnoreCase("4"))
		 {
			 
			 btnNervous.setVisibility(View.INVISIBLE);
			 btnSad.setVisibility(View.INVISIBLE);
			 btnSmile.setVisibility(View.INVISIBLE);
			 btnHappy.setVisibility(View.VISIBLE);
			 btnHeart.setVisibility(View.INVISIBLE);
			 this.question.setAnswer(SMILEY.HAPPY);
				Log.d("SMILEY view",this.question.getAnswer().toString());
		 }
		 else if (question.getAnswer().equalsIgnoreCase("5"))
		 {
			 
			 btnNervous.setVisibility(View.INVISIBLE);
			 btnSad.setVisibility(View.INVISIBLE);
			 btnSmile.setVisibility(View.INVISIBLE);
			 btnHappy.setVisibility(View.INVISIBLE);
			 btnHeart.setVisibility(View.VISIBLE);
			 this.question.setAnswer(SMILEY.HEARTH);
		 }
		 else
		 {
			 // Any other stored value shows the same marker as "3" but stores SMILEY.Default
			 // instead of SMILEY.SMILE.
			 btnNervous.setVisibility(View.INVISIBLE);
			 btnSad.setVisibility(View.INVISIBLE);
			 btnSmile.setVisibility(View.VISIBLE);
			 btnHappy.setVisibility(View.INVISIBLE);
			 btnHeart.setVisibility(View.INVISIBLE);
			 this.question.setAnswer(SMILEY.Default);
				Log.d("SMILEY view",this.question.getAnswer().toString());
		 }

		 // Listeners are attached only after the widget fields above are assigned, since each
		 // handler uses all five marker buttons.
		 event();
		
	}

	/**
	 * Every handler follows the same order: update the markers, store the answer, then navigate,
	 * so the saved answer is always the one just tapped.
	 */
	public void event()
	{
		nervous.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				 btnNervous.setVisibility(View.VISIBLE);
				 btnSad.setVisibility(View.INVISIBLE);
				 btnSmile.setVisibility(View.INVISIBLE);
				 btnHappy.setVisibility(View.INVISIBLE);
				 btnHeart.setVisibility(View.INVISIBLE);

				 question.setAnswer(SMILEY.NERVOUS);
				 Log.d("SMILEY view"," btnNervous ");

				 gotoNext();
			}
			
		});
		
		sad.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				 btnNervous.setVisibility(View.INVISIBLE);
				 btnSad.setVisibility(View.VISIBLE);
				 btnSmile.setVisibility(View.INVISIBLE);
				 btnHappy.setVisibility(View.INVISIBLE);
				 btnHeart.setVisibility(View.INVISIBLE);

				 question.setAnswer(SMILEY.SAD);

				 Log.d("SMILEY view"," btnSad ");
				 
				gotoNext();
			}
		});

		smile.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				 btnNervous.setVisibility(View.INVISIBLE);
				 btnSad.setVisibility(View.INVISIBLE);
				 btnSmile.setVisibility(View.VISIBLE);
				 btnHappy.setVisibility(View.INVISIBLE);
				 btnHeart.setVisibility(View.INVISIBLE);

				 question.setAnswer(SMILEY.SMILE);
				 Log.d("SMILEY view"," btnSmile ");
				 
				gotoNext();
			}
		});
		
		happy.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				 btnNervous.setVisibility(View.INVISIBLE);
				 btnSad.setVisibility(View.INVISIBLE);
				 btnSmile.setVisibility(View.INVISIBLE);
				 btnHappy.setVisibility(View.VISIBLE);
				 btnHeart.setVisibility(View.INVISIBLE);

				 question.setAnswer(SMILEY.HAPPY);
				 Log.d("SMILEY view"," btnHappy ");
				 
				gotoNext();
			}
		});
		heart.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				 btnNervous.setVisibility(View.INVISIBLE);
				 btnSad.setVisibility(View.INVISIBLE);
				 btnSmile.setVisibility(View.INVISIBLE);
				 btnHappy.setVisibility(View.INVISIBLE);
				 btnHeart.setVisibility(View.VISIBLE);

				 question.setAnswer(SMILEY.HEARTH);
				 Log.d("SMILEY view"," btnHeart ");
				 
				gotoNext();
			}
		});
	}
	
	public String getAnswer()
	{
		return question.getAnswer();
	}
	/**
	 * The context passed to the constructor must be an Activity, because each navigation branch
	 * casts it to call finish() and overridePendingTransition().
	 */
	public void gotoNext()
	{
		DetailActivity.SaveAnswer(this.question);
		// Logic runs on Global.currentQuestion, the shared cursor, rather than on this.question.
		DetailActivity.doLogic(Global.currentQuestion);
		
		// skip hidden questions, answering them automatically
		while (Global.currentQuestion.getqNext() != null
				&& Global.currentQuestion.getqNext().isHidden())
		{
			// Each hidden successor becomes the current question, is answered automatically,
			// saved, and has its logic run, so the cursor ends on the last hidden question before
			// a visible one or the end of the list.
			Global.currentQuestion = Global.currentQuestion.getqNext();// den cau
																// hoi ke tiep
			Global.currentQuestion.autoAnswer();
			DetailActivity.SaveAnswer(Global.currentQuestion);
			DetailActivity.doLogic(Global.currentQuestion);

		}
		// Logictest ends as the result for the last logic evaluated; a null entry stops the loop
		// and keeps the value from the entry before it, or false if there was none.
		boolean Logictest = false;
		if (this.question.getLogics()!=null)
		{
			for (Logic logic : this.question.getLogics()) {
				if (logic == null)
					break;
				Logictest = DetailActivity.evalConditons(logic.getConditions(),
						this.question);
			}
		}
		// Only a MULTIPLECHOICES type uses Logictest; every other type moves straight to qNext.
		if (this.question.getType().equalsIgnoreCase(
				"MULTIPLECHOICES")) {
			Intent intent;
			if (Logictest) {
				if (Global.currentQuestion.getqNext() != null)
				{
					Global.currentQuestion = Global.currentQuestion.getqNext();// den
																		// cau
																		// hoi
																		// ke
																		// tiep
					DetailActivity.question = Global.currentQuestion;
					// Global.flagTagHost is set before each switch to a new DetailActivity,
					// together with DetailActivity.question, which that activity reads as its
					// question.
					Global.flagTagHost= true;
				    /* Create an Intent that will start the DetailActivity. */
			        intent = new Intent(mcontext, DetailActivity.class);
			        mcontext.startActivity(intent);
			        ((Activity)mcontext).finish();
					((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
			        intent = new Intent(mcontext, EndViewActivity.class);
			        mcontext.startActivity(intent);
			        ((Activity)mcontext).finish();
					((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			} else if (!Logictest) {
				if (Global.currentQuestion.getNormalNext() != null)
				{
					Global.currentQuestion = Global.currentQuestion.getqNext();// den
																	// cau hoi
																	// ke tiep
					DetailActivity.question = Global.currentQuestion;
					Global.flagTagHost= true;

				    /* Create an Intent that will start the DetailActivity. */
			        intent = new Intent(mcontext, DetailActivity.class);
			        mcontext.startActivity(intent);
			        ((Activity)mcontext).finish();

					((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					intent = new Intent(mcontext, EndViewActivity.class);
			        mcontext.startActivity(intent);
			        ((Activity)mcontext).finish();
					((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}

		} else {
			Intent intent;
			if (Global.currentQuestion.getqNext() != null)
			{
				Global.currentQuestion = Global.currentQuestion.getqNext();// den cau
															// hoi ke tiep
				DetailActivity.question = Global.currentQuestion;
				Global.flagTagHost= true;
			    /* Create an Intent that will start the DetailActivity. */
		        intent = new Intent(mcontext, DetailActivity.class);
		        mcontext.startActivity(intent);
		        ((Activity)mcontext).finish();

				((Activity)mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {

					// Loop mode applies only when there is no next question.
					if (_appPrefs.getLoopModeActiv()) {

						// loop mode: close the current answer and start a new one
						DatafieldApplication.getInstance().DBstore.updateSendstatusInspection_Answer(
								DatafieldApplication.getInstance().getgInspection().getUID(), 10);

						Inspection toLoop = DatafieldApplication.getInstance()
								.getgInspection();
						// A fresh UID keys a new answer record for the same inspection, inserted
						// with status 0.
						String UID = Global.generateUID();
						DatafieldApplication
								.getInstance()
								.DBstore.insertInspectionAnswer(
										DatafieldApplication.getInstance()
												.getgInspection(), UID, 0);
						toLoop.setUID(UID);
						// The inspection object is reused: it takes the new UID, its answers are
						// reinitialised, and the cursor goes back to its first question.
						toLoop.initInspectionAnswer(false);
						DetailActivity.question = toLoop.getQuestionList().get(0);
						Global.currentQuestion = DetailActivity.question;
						Global.flagTagHost= true;

						// In loop mode no activity is started or finished; DetailActivity shows a
						// popup instead.
						DetailActivity.showPopupLOOP();
							DetailActivity.popup_LOOP.start();
						} else {
				        intent = new Intent(mcontext, EndViewActivity.class);
				        mcontext.startActivity(intent);
				        ((Activity)mcontext).finish();
				        
						((Activity) mcontext).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
			   }					        
		 }
	}
}
