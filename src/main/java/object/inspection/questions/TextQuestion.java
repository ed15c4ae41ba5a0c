/*
 * Free-text question whose string answer is checked against the inherited mandatory flag and an
 * optional length cap.
 */
package object.inspection.questions;

import java.util.ArrayList;

public class TextQuestion extends Question {
	int maxlenght;
    String Answer = "";

    public int getMaxlenght() {
        return maxlenght;
    }

    public void setMaxlenght(int maxlenght) {
        this.maxlenght = maxlenght;
    }

    @Override
    public Boolean validateAnswer() {
        // An empty answer fails only when mandatory; a maxlenght of 0 means no cap, e.g. with a
        // cap of 5, "abcdef" (length 6) fails.
        if(getMandatory()==true && Answer.equals("")){
            return false;
        }else if(Answer.length()>maxlenght && maxlenght != 0) {
            return false;
        }else {
            return true;
        }

    }

    @Override
    public void setAnswer(Object answer) {
        // A non-string answer throws ClassCastException, which is swallowed, so the previous
        // answer stays.
        try{
            Answer = (String)answer;
        }catch(Exception x){

        }
    }

    @Override
    public String getAnswer() {
        return Answer;
    }

    @Override
    public ArrayList<String> getAnswersArray() {
        // An empty answer still counts as one entry.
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
