/*
 * Base type for questions that offer a fixed array of choice strings and can look up where a given
 * choice sits in that array.
 */
package object.inspection.questions.ChoiceQuestions;

import java.util.ArrayList;
import java.util.Arrays;

import object.inspection.questions.Question;

public abstract class ChoicesQuestion extends Question {

    String[] ChoicesList;

    public String[] getChoicesList() {
        return ChoicesList;
    }

    public void setChoicesList (String[] choicesList) {
        this.ChoicesList = choicesList;
    }

    /**
     * Returns the position of the first entry equal to choice, or -1 when none matches;
     * setChoicesList must have been called first.
     */
    public int indexOf(String choice){
        ArrayList<String> choicesCollection = new ArrayList<>(Arrays.asList(ChoicesList));
        return choicesCollection.indexOf(choice);
    }
}
