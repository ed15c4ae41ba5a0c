/*
 * Holds one Gender value as the answer, starting at Default. getAnswer gives its text, but an
 * empty string for Default. getAnswersArray uses the enum name, so Default appears there as
 * "Default".
 */
package object.inspection.questions;

import java.util.ArrayList;

public class GenderQuestion extends Question {

	public enum Gender {
		MALE, FEMALE, DTK, Default
	}

	Gender Answer;
	Boolean allowDontKnow;

	public GenderQuestion() {
		super();
		Answer = Gender.Default;
	}

	public Boolean getAllowDontKnow() {
		return allowDontKnow;
	}

	public void setAllowDontKnow(Boolean allowDontKnow) {
		this.allowDontKnow = allowDontKnow;
	}

	@Override
	public String getAnswer() {
		String s = "";
		switch (Answer) {
		case MALE:
			s = "MALE";
			break;
		case FEMALE:
			s = "FEMALE";
			break;
		case DTK:
			s = "DTK";
			break;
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
			// An argument that is not a Gender fails the cast and is ignored.
			Answer = (Gender) answer;
		} catch (Exception E) {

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
