/*
 * Holds a date answer as plain text. The text comes either from setAnswer, which takes any
 * object's string form, or from autoAnswer, which uses the device's current date. getAnswersArray
 * and getNumberOfAnswers expose it as a list of zero or one entry.
 */
package object.inspection.questions;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateQuestion extends Question {

	String Answer;

	Boolean autoToday;

	public Boolean getAutoToday() {
		return autoToday;
	}

	public void setAutoToday(Boolean autoToday) {
		this.autoToday = autoToday;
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

		try {
			// A null argument throws here and is swallowed, so the previous answer stays.
			Answer = answer.toString();
		} catch (Exception E) {

		}

	}

	@Override
	public ArrayList<String> getAnswersArray() {
		ArrayList<String> arrAns = new ArrayList<String>();
		if (Answer != null) {
			arrAns.add(Answer);
		}
		return arrAns;
	}

	@Override
	public int getNumberOfAnswers() {
		return getAnswersArray() == null ? 0 : getAnswersArray().size();

	}

	@Override
	public void autoAnswer() {
		Date date = new Date();
		// Formats the current time as a four-digit year, two-digit month and two-digit day joined
		// by dashes, replacing any earlier answer.
		Answer = DateFormat.format("yyyy-MM-dd",
				Calendar.getInstance().getTime().getTime()).toString();
	}

}
