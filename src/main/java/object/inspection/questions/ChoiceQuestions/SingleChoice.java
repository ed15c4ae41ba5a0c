/*
 * Single-choice question that keeps the picked choice as a string, with a separately settable
 * index; every answer passes validation.
 */
package object.inspection.questions.ChoiceQuestions;

import java.util.ArrayList;

public class SingleChoice extends ChoicesQuestion {

    /**
     * Nothing here links this index to Answer: setAnswer leaves it as it was.
     */
    int indexAnswer;
    String Answer ="";

    public int getIndexAnswer() {
        return indexAnswer;
    }
    public void setIndexAnswer(int indexAnswer) {
        this.indexAnswer = indexAnswer;
    }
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
            Answer = (String)answer;
    }

    @Override
    public ArrayList<String> getAnswersArray() {
        // Answer starts as "", so this list holds one entry and the count is 1 even before any
        // choice is made.
        ArrayList<String> arrAns =  new ArrayList<String>();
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
