/*
 * Yes/no question whose answer is an enum value, with Default standing for no answer yet.
 * getAnswer turns it into text, while getAnswersArray and getNumberOfAnswers list the enum name.
 */
package object.inspection.questions;

import android.util.Log;

import java.util.ArrayList;

public class YesNoQuestion extends Question {

    public enum YESNO {YES, NO, DTK,Default}

    ;

    Boolean allowDontKnow;

    /**
     * Starts as Default, which getAnswer reports as "".
     */
    YESNO Answer = YESNO.Default;





    public Boolean getAllowDontKnow() {
        return allowDontKnow;
    }

    public void setAllowDontKnow(Boolean allowDontKnow) {
        this.allowDontKnow = allowDontKnow;
    }

    @Override
    public String getAnswer() {

        String s;
        switch (Answer) {
            case  YES: s ="YES";  break;
            case  NO: s ="NO";  break;
            case DTK: s = "DTK";  break;
            // Only Default reaches here, since the other three constants have their own cases.
            default: s = ""; break;
        }
        return s;

    }

    @Override
    public Boolean validateAnswer() {
        return true;
    }

    @Override
    public void setAnswer(Object answer) {


        try {
            // A non-YESNO object raises ClassCastException, caught so the previous answer stays;
            // the log line runs only after a successful cast.
            Answer = (YESNO) answer;
            Log.e("checked", "YesNo: "+Answer.toString());

        } catch (Exception x) {

        }

    }

    @Override
    public ArrayList<String> getAnswersArray() {
        // Default is not filtered out: an unanswered question yields ["Default"] and a count of 1,
        // unlike getAnswer's "".
        ArrayList<String> arrAns = new ArrayList<String>();
        if (Answer != null) {
            arrAns.add(String.valueOf(Answer));
        }
        return arrAns;
    }

    @Override
    public int getNumberOfAnswers() {
        return getAnswersArray().size();
    }
}
