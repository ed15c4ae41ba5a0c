/*
 * Time question whose answer is a string, either set directly or filled by autoAnswer from the
 * device clock as HH:mm:ss. Validation always passes, and answer lists and counts come from that
 * single string.
 */
package object.inspection.questions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeQuestion extends Question {

    Boolean autonow;

    public Boolean getAutonow() {
        return autonow;
    }

    public void setAutonow(Boolean autonow) {
        this.autonow = autonow;
    }

	String Answer;
    @Override
    public String getAnswer() {
        return Answer;
    }

    @Override
    public Boolean validateAnswer() {
        return true;
    }

    @Override
    public void setAnswer(Object answer) {
        // A null answer throws NullPointerException on toString, which is caught, so the previous
        // value stays.
        try{
            Answer = answer.toString();
        }catch(Exception x) {
        }
    }
    @Override
    public void autoAnswer(){

        // 24-hour pattern with an English locale, e.g. 2:05:09 in the afternoon becomes
        // "14:05:09".
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        Date dt = Calendar.getInstance().getTime();

        Answer = timeFormat.format(dt);


    }

    @Override
    public ArrayList<String> getAnswersArray() {
        // Answer starts null, so the list is empty and the count 0 until setAnswer or autoAnswer
        // stores a value.
        ArrayList<String> arrAns = new ArrayList<String>();
        if(Answer!=null){
            arrAns.add(Answer);
        }
        return arrAns;
    }

    @Override
    public int getNumberOfAnswers() {
        return getAnswersArray().size();
    }
}
