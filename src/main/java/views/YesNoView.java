/*
 * Shows a yes/no question, with an optional "don't know" button, as three buttons, and records the
 * chosen answer. The constructor inflates the layout, highlights the button that matches the
 * answer already stored on the question, then calls event() to attach click listeners. Each
 * listener re-highlights the buttons, stores the answer and calls gotoNext(). gotoNext() saves
 * through static DetailActivity methods, moves the shared Global.currentQuestion forward, and then
 * opens the next question, opens the end screen or starts a new loop of the inspection. The
 * context passed in must be an Activity, because gotoNext() casts it to start and finish screens.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import datafield.src.DatafieldApplication;
import datafield.src.DetailActivity;
import datafield.src.EndViewActivity;
import datafield.src.R;

import object.inspection.Inspection;
import object.inspection.logic.Logic;
import object.inspection.questions.Question;
import object.inspection.questions.YesNoQuestion;

import utils.Global;
import utils.SharedPref;

public class YesNoView extends RelativeLayout {
    /**
     * The question cast to YesNoQuestion; the constructor, all listeners and gotoNext() read and
     * write its answer.
     */
    YesNoQuestion question;
    Button btnYes, btnNo, btnDTK;
    /**
     * Used to launch the next activity, and cast to Activity to finish the current screen and set
     * its transition.
     */
    Context mcontext;
    /**
     * Read only in gotoNext(), to decide whether the last question starts a new loop.
     */
    private SharedPref _appPrefs;

    public YesNoView(Context context, Question q) {
        super(context);
        _appPrefs = new SharedPref(context);
        question = (YesNoQuestion) q;
        mcontext = context;
        // The layout is inflated with no parent and then added as this view's only child, so the
        // buttons are looked up on v.
        View v = LayoutInflater.from(context).inflate(R.layout.view_yesno, null);
        addView(v);

        btnYes = (Button) v.findViewById(R.id.yesno_view_btnYes);
        btnNo = (Button) v.findViewById(R.id.yesno_view_btnNo);
        btnDTK = (Button) v.findViewById(R.id.yesno_view_btnUnknow);

        // When don't-know is allowed, No uses the btn_no drawables and the third button is made
        // visible; otherwise every branch below uses the btn_no_en drawables for No.
        if (question.getAllowDontKnow()) {
            btnNo.setBackgroundResource(R.drawable.btn_no);
            btnDTK.setVisibility(VISIBLE);
        }
        // If getAnswer() returns null, calling equalsIgnoreCase on it throws, and the catch block
        // shows no selection and clears the answer.
        try {


            // Matching ignores case, so a stored "yes" also selects Yes; the answer is then set
            // again from the YESNO constant.
            if (question.getAnswer().equalsIgnoreCase("YES")) {
                if (question.getAllowDontKnow() == false) {
                    btnYes.setBackgroundResource(R.drawable.btn_yes_act);
                    btnNo.setBackgroundResource(R.drawable.btn_no_en);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.YES);
                    Log.d("Yes/No view", " 1");
                } else {
                    btnYes.setBackgroundResource(R.drawable.btn_yes_act);
                    btnNo.setBackgroundResource(R.drawable.btn_no);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.YES);
                    Log.d("Yes/No view", " 2");
                }

            } else if (question.getAnswer().equalsIgnoreCase("NO")) {
                if (question.getAllowDontKnow() == false) {
                    btnYes.setBackgroundResource(R.drawable.btn_yes);
                    btnNo.setBackgroundResource(R.drawable.btn_no_en_act);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.NO);
                    Log.d("Yes/No view", " 3");
                } else {
                    btnYes.setBackgroundResource(R.drawable.btn_yes);
                    btnNo.setBackgroundResource(R.drawable.btn_no_act);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.NO);
                    Log.d("Yes/No view", " 4");
                }

            } else if (question.getAnswer().equalsIgnoreCase("DTK") && question.getAllowDontKnow()) {
                btnYes.setBackgroundResource(R.drawable.btn_yes);
                btnNo.setBackgroundResource(R.drawable.btn_no);
                btnDTK.setBackgroundResource(R.drawable.btn_unknow_act);
                question.setAnswer(YesNoQuestion.YESNO.DTK);
                Log.d("Yes/No view", " 5");
            } else if (question.getAllowDontKnow() == false && question != null) {
                btnYes.setBackgroundResource(R.drawable.btn_yes);
                btnNo.setBackgroundResource(R.drawable.btn_no_en);
                btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                question.setAnswer(YesNoQuestion.YESNO.Default);
                Log.d("Yes/No view", " 6");

            } else {
                // Don't-know allowed and the answer unrecognised: nothing is highlighted and the
                // answer is cleared to an empty string.
                btnYes.setBackgroundResource(R.drawable.btn_yes);
                btnNo.setBackgroundResource(R.drawable.btn_no);
                btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                question.setAnswer("");
                Log.d("Yes/No view", " 7");
            }
        } catch (Exception e) {
            // The same no-selection look as the branches above, chosen by whether don't-know is
            // allowed, with the answer cleared.
            if (question.getAllowDontKnow() == false) {
                btnYes.setBackgroundResource(R.drawable.btn_yes);
                btnNo.setBackgroundResource(R.drawable.btn_no_en);
                btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                question.setAnswer("");
            } else {
                btnYes.setBackgroundResource(R.drawable.btn_yes);
                btnNo.setBackgroundResource(R.drawable.btn_no);
                btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                question.setAnswer("");
            }
            Log.d("Yes/No view", " 8");
        }
        event();
    }

    /**
     * Attaches the three click handlers; it must run after the buttons are found, which the
     * constructor ensures by calling it last.
     */
    public void event() {

        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag picks the No drawable family (btn_no_en or btn_no), matching the
                // constructor's restore logic, before the answer is saved and the screen moves on.
                if (question.getAllowDontKnow() == false) {
                    btnYes.setBackgroundResource(R.drawable.btn_yes_act);
                    btnNo.setBackgroundResource(R.drawable.btn_no_en);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.YES);
                    Log.d("Yes/No view", " 12");

                    gotoNext();

                } else {
                    btnYes.setBackgroundResource(R.drawable.btn_yes_act);
                    btnNo.setBackgroundResource(R.drawable.btn_no);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.YES);
                    Log.d("Yes/No view", " 13");

                    gotoNext();

                }
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (question.getAllowDontKnow() == false) {
                    btnYes.setBackgroundResource(R.drawable.btn_yes);
                    btnNo.setBackgroundResource(R.drawable.btn_no_en_act);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.NO);
                    Log.d("Yes/No view", " 9");
                    gotoNext();

                } else {
                    btnYes.setBackgroundResource(R.drawable.btn_yes);
                    btnNo.setBackgroundResource(R.drawable.btn_no_act);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow);
                    question.setAnswer(YesNoQuestion.YESNO.NO);
                    Log.d("Yes/No view", " 10");
                    gotoNext();

                }

            }
        });

        // Only the don't-know handler is guarded, so a layout without that button still gets
        // working Yes and No buttons.
        if (btnDTK != null) {
            btnDTK.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Don't-know has a single drawable set because this button is shown only when
                    // don't-know is allowed.
                    btnYes.setBackgroundResource(R.drawable.btn_yes);
                    btnNo.setBackgroundResource(R.drawable.btn_no);
                    btnDTK.setBackgroundResource(R.drawable.btn_unknow_act);
                    question.setAnswer(YesNoQuestion.YESNO.DTK);
                    Log.d("Yes/No view", " 11");
                    gotoNext();

                }
            });
        }

    }

    /**
     * Returns the question's current answer string, which reflects the restore or the last click.
     */
    public String getAnswer() {
        return question.getAnswer();
    }

    /**
     * Saves this question, runs its logic, then moves on; control ends in a new DetailActivity,
     * the EndViewActivity, or the loop popup.
     */
    public void gotoNext() {
        DetailActivity.SaveAnswer(question);
        DetailActivity.doLogic(Global.currentQuestion);
        // skip over hidden questions, answering them automatically
        while (Global.currentQuestion.getqNext() != null && Global.currentQuestion.getqNext().isHidden()) {
            // Each hidden question becomes the current one in turn, so afterwards
            // Global.currentQuestion is the last hidden question in the run, or this question if
            // none follow.
            Global.currentQuestion = Global.currentQuestion.getqNext();
            Global.currentQuestion.autoAnswer();
            DetailActivity.SaveAnswer(Global.currentQuestion);
            DetailActivity.doLogic(Global.currentQuestion);
        }

        // Holds only the result of the last logic evaluated, and the loop stops at the first null
        // entry; with logics [true, false] the result is false.
        boolean Logictest = false;

        if (question.getLogics() != null) {
            for (Logic logic : question.getLogics()) {
                if (logic == null) break;
                Logictest = DetailActivity.evalConditons(logic.getConditions(), question);
            }
        }

        // Only MULTIPLECHOICES questions branch on the logic result; every other type simply
        // advances to getqNext().
        if (question.getType().equalsIgnoreCase("MULTIPLECHOICES")) {
            if (Logictest == true) {
                if (Global.currentQuestion.getqNext() != null) {
                    Global.currentQuestion = Global.currentQuestion.getqNext();
                    // DetailActivity.question is set before the new activity starts, so that
                    // activity opens on the advanced question.
                    DetailActivity.question = Global.currentQuestion;
                    Global.flagTagHost = true;

                    Intent intent = new Intent(mcontext, DetailActivity.class);
                    mcontext.startActivity(intent);
                    ((Activity) mcontext).finish();
                    ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(mcontext, EndViewActivity.class);
                    mcontext.startActivity(intent);
                    ((Activity) mcontext).finish();
                    ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }

            } else if (Logictest == false) {
                // When the logic fails, whether getNormalNext() exists decides between another
                // DetailActivity and the end screen.
                if (Global.currentQuestion.getNormalNext() != null) {
                    Global.currentQuestion = Global.currentQuestion.getqNext();
                    DetailActivity.question = Global.currentQuestion;
                    Global.flagTagHost = true;

                    Intent intent = new Intent(mcontext, DetailActivity.class);
                    mcontext.startActivity(intent);
                    ((Activity) mcontext).finish();
                    ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(mcontext, EndViewActivity.class);
                    mcontext.startActivity(intent);
                    ((Activity) mcontext).finish();
                    ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else {
            if (Global.currentQuestion.getqNext() != null) {
                Global.currentQuestion = Global.currentQuestion.getqNext();
                DetailActivity.question = Global.currentQuestion;
                Global.flagTagHost = true;

                Intent intent = new Intent(mcontext, DetailActivity.class);
                mcontext.startActivity(intent);
                ((Activity) mcontext).finish();
                ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                // On the last question, loop mode restarts the inspection on this screen instead
                // of opening the end screen.
                if (_appPrefs.getLoopModeActiv()) {
                    // This status update uses the inspection's old UID, so it must run before
                    // setUID replaces that UID below.
                    DatafieldApplication.getInstance().DBstore.updateSendstatusInspection_Answer(DatafieldApplication.getInstance().getgInspection().getUID(), 10);


                    Inspection toLoop = DatafieldApplication.getInstance().getgInspection();

                    // A fresh UID identifies the new answer record, which is inserted with status
                    // 0 and then attached to the inspection.
                    String uid = Global.generateUID();
                    DatafieldApplication.getInstance().DBstore.insertInspectionAnswer(DatafieldApplication.getInstance().getgInspection(), uid, 0);
                    toLoop.setUID(uid);
                    toLoop.initInspectionAnswer(false);
                    // Resets navigation to the first question; this needs a non-empty question
                    // list, or get(0) throws.
                    DetailActivity.question = toLoop.getQuestionList().get(0);
                    Global.currentQuestion = DetailActivity.question;
                    Global.flagTagHost = true;
                    DetailActivity.showPopupLOOP();
                    DetailActivity.popup_LOOP.start();
                } else {
                    Intent intent = new Intent(mcontext, EndViewActivity.class);
                    mcontext.startActivity(intent);
                    ((Activity) mcontext).finish();
                    ((Activity) mcontext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        }
    }
}
