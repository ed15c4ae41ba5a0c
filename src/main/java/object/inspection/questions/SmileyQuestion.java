/*
 * Holds one SMILEY value, starting at Default, and reports it as a score. NERVOUS through HEARTH
 * map to "1" through "5", and Default falls back to the middle "3". getAnswersArray lists the enum
 * name instead, such as HAPPY rather than "4".
 */
package object.inspection.questions;

import java.util.ArrayList;

public class SmileyQuestion extends Question {

	public enum SMILEY {
		NERVOUS, SAD, SMILE, HAPPY, HEARTH, Default
	}

	SMILEY Answer;

	public SmileyQuestion() {
		super();
		Answer = SMILEY.Default;

	}

	@Override
	public String getAnswer() {
		String s;
		switch (Answer) {
		case NERVOUS:
			s = "1";
			break;
		case SAD:
			s = "2";
			break;
		case SMILE:
			s = "3";
			break;
		case HAPPY:
			s = "4";
			break;
		case HEARTH:
			s = "5";
			break;
		default:
			s = "3";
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
			// An argument of the wrong kind prints its stack trace and keeps the earlier value.
			Answer = (SMILEY) answer;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public ArrayList<String> getAnswersArray() {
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
