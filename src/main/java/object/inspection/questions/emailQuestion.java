/*
 * E-mail question whose string answer passes validation only when Global.validateEmail accepts it;
 * the mandatory flag is not consulted.
 */
package object.inspection.questions;

import java.util.ArrayList;

import utils.Global;

public class emailQuestion extends Question {
    String Answer ="";
    @Override
    public String getAnswer() {
        return Answer;
    }

    @Override
    public Boolean validateAnswer() {
        if(!Global.validateEmail(Answer)){
            return false;
        }
        return Global.validateEmail(Answer.toString());
    }

    @Override
    public void setAnswer(Object answer) {
        try{
            // A non-string answer throws ClassCastException, which is swallowed, leaving the
            // previous answer.
            Answer = (String)answer;
        }catch(Exception x){

        }
    }

    @Override
    public ArrayList<String> getAnswersArray() {
        // An empty answer still gives one entry, so the count is 1.
        ArrayList<String> arrAns  = new ArrayList<String>();
        if(Answer!=null){
            arrAns.add(Answer) ;
        }
        return arrAns;
    }

    @Override
    public int getNumberOfAnswers() {
        return getAnswersArray().size();
    }
}
